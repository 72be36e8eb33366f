package com.belritra.tictoz.view.search.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.LoadingView;
import com.belritra.tictoz.R;
import com.belritra.tictoz.custom.ParabolaView;
import com.belritra.tictoz.entity.BannerEntity;
import com.belritra.tictoz.entity.BaseMultiEntity;
import com.belritra.tictoz.entity.BroadcastEntity;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.tictoz.music.player.MusicPlayerList;
import com.belritra.tictoz.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

/**
 * The search results: rows of type 1 (a result), 2 (the load-more footer), 3 (the header with the
 * inline preview player) and 4 (an ad banner). A tap on a result previews it in the header; its
 * download button downloads it at once with the default quality.
 */
public class SearchResultAdapter_New extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    public interface ParseListener {
        void onParse(SearchResultEntity resultEntity);
    }

    public interface parabolaCallback {
        void onParabola(View view, ParabolaView parabolaView, int position, BaseMultiEntity baseMultiEntity);
    }

    public interface OnFloatMenuShowListener {
        void OnFloatMenuShow(int type);
    }

    public interface OnVideoSuccessScrollShowListener {
        void OnVideoSuccessScrollShow(boolean success);
    }

    public interface OnSearchAdItemClickListener {
        void onSearchAdItemClick(BannerEntity bannerEntity);
    }

    private final RecyclerView mRv;
    private final Activity mActivity;
    private final OnBannerListener mBannerListener;
    private ParseListener mParseListener;
    private parabolaCallback mParabolaCallback;
    private OnFloatMenuShowListener mFloatMenuShowListener;
    private OnVideoSuccessScrollShowListener mVideoSuccessListener;
    private OnSearchAdItemClickListener mAdItemClickListener;
    private LoadingView.LoadingViewListener mLoadingListener;

    private int mParseId = -1;
    private int mVideoIndex = -1;
    private boolean mVideoShow;
    private boolean mBatch;
    private boolean mSearchingMore;
    private String mVideoUrl;
    private String mVideoThumbnail;
    private boolean mIsMusic;
    private View mPreview;
    private VideoView mVideoView;
    private ImageView mPreviewCover;
    private LoadingView mPreviewLoading;

    public SearchResultAdapter_New(RecyclerView rv, List<BaseMultiEntity> data, Activity activity, OnBannerListener bannerListener) {
        super(data);
        mRv = rv;
        mActivity = activity;
        mBannerListener = bannerListener;
        addItemType(1, R.layout.item_search_result);
        addItemType(2, R.layout.item_search_more);
        addItemType(3, R.layout.item_search_header);
        addItemType(4, R.layout.item_search_banner);
    }

    /**
     * A tap on a result's download button first downloads it at once (not for photo rows and
     * special-search rows, which the screen handles), then reaches the screen's listener.
     */
    @Override
    public void setOnItemChildClickListener(final OnItemChildClickListener listener) {
        super.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                BaseMultiEntity item = getData().get(position);
                if (view.getId() == R.id.iv_download_img && mParabolaCallback != null && item instanceof SearchResultEntity
                        && ((SearchResultEntity) item).getBit() != 4 && !((SearchResultEntity) item).isSpecialSearch()) {
                    ParabolaView parabolaView = ((View) view.getParent()).findViewById(R.id.iv_parabola);
                    mParabolaCallback.onParabola(view, parabolaView, position, item);
                }
                listener.onItemChildClick(adapter, view, position);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        switch (item.getItemType()) {
            case 1:
                convertResult(helper, (SearchResultEntity) item);
                break;
            case 2:
                helper.setGone(R.id.pb_more, mSearchingMore);
                break;
            case 3:
                convertHeader(helper);
                break;
            case 4:
                convertBanner(helper, (BannerEntity) item);
                break;
        }
    }

    private void convertResult(BaseViewHolder helper, final SearchResultEntity entity) {
        helper.setText(R.id.tv_title, entity.getTitle());
        helper.setText(R.id.tv_duration, entity.getDuration());
        PicassoUtils.loadImage(mActivity, entity.getThumbnail(), (ImageView) helper.getView(R.id.iv_cover), R.drawable.ic_search_cover, R.drawable.ic_search_cover);
        MusicPlayerList player = MusicPlayerList.getPlayer();
        boolean playing = entity.getFileId() > 0 && player.hasInit() && player.getCurrentMusic().getFileId() == entity.getFileId();
        ((TextView) helper.getView(R.id.tv_title)).setTextColor(playing ? 0xFF1E88E5 : 0xFF212121);
        helper.addOnClickListener(R.id.iv_cover, R.id.iv_download_img, R.id.iv_more, R.id.tv_title, R.id.tv_download);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPreview(entity);
            }
        });
    }

    private void convertBanner(BaseViewHolder helper, final BannerEntity banner) {
        helper.addOnClickListener(R.id.iv_close);
        if (banner.getBroadcasts() == null || banner.getBroadcasts().isEmpty()) {
            return;
        }
        final BroadcastEntity broadcast = (BroadcastEntity) banner.getBroadcasts().get(0);
        helper.setText(R.id.tv_ad_title, broadcast.getTitle());
        PicassoUtils.loadImage(mActivity, broadcast.getImage(), (ImageView) helper.getView(R.id.iv_banner), R.drawable.ic_search_cover, R.drawable.ic_search_cover);
        helper.getView(R.id.iv_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBannerListener.OnBannerClick(broadcast, 0);
            }
        });
        helper.getView(R.id.tv_ad_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdItemClickListener != null) {
                    mAdItemClickListener.onSearchAdItemClick(banner);
                }
            }
        });
    }

    private void convertHeader(BaseViewHolder helper) {
        mPreview = helper.getView(R.id.fl_preview);
        mPreviewCover = helper.getView(R.id.iv_preview_cover);
        mPreviewLoading = helper.getView(R.id.preview_loading);
        mPreviewLoading.setListener(mLoadingListener);
        mPreview.setVisibility(mVideoShow ? View.VISIBLE : View.GONE);
        helper.getView(R.id.tv_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPlayer();
                if (mFloatMenuShowListener != null) {
                    mFloatMenuShowListener.OnFloatMenuShow(mBatch ? 0 : 1);
                }
            }
        });
        VideoView videoView = helper.getView(R.id.video_preview);
        if (videoView == mVideoView) {
            return;
        }
        mVideoView = videoView;
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPreviewLoading.setVisibility(View.GONE);
                if (mVideoSuccessListener != null) {
                    mVideoSuccessListener.OnVideoSuccessScrollShow(true);
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPreviewLoading.setErrorTip(mActivity.getString(R.string.fail_to_load_video));
                mPreviewLoading.showFailed();
                if (mVideoSuccessListener != null) {
                    mVideoSuccessListener.OnVideoSuccessScrollShow(false);
                }
                return true;
            }
        });
        if (mVideoShow && mVideoUrl != null) {
            play();
        }
    }

    private void startPreview(SearchResultEntity entity) {
        if (mParseListener == null) {
            return;
        }
        mVideoShow = true;
        mVideoUrl = null;
        if (mFloatMenuShowListener != null) {
            mFloatMenuShowListener.OnFloatMenuShow(1);
        }
        if (mPreview != null) {
            mPreview.setVisibility(View.VISIBLE);
            mPreviewLoading.setVisibility(View.VISIBLE);
            mPreviewLoading.showLoading();
        }
        mRv.scrollToPosition(Math.max(mVideoIndex, 0));
        mParseListener.onParse(entity);
    }

    /**
     * Plays a media URL in the header (music with its cover over the player).
     */
    public void setVideoInfo(String url, String title, String thumbnail, boolean isMusic) {
        mVideoShow = true;
        mVideoUrl = url;
        mVideoThumbnail = thumbnail;
        mIsMusic = isMusic;
        if (mVideoView != null) {
            play();
        }
    }

    private void play() {
        mPreview.setVisibility(View.VISIBLE);
        mPreviewLoading.setVisibility(View.VISIBLE);
        mPreviewLoading.showLoading();
        mPreviewCover.setVisibility(mIsMusic ? View.VISIBLE : View.GONE);
        if (mIsMusic && !TextUtils.isEmpty(mVideoThumbnail)) {
            PicassoUtils.loadImage(mActivity, mVideoThumbnail, mPreviewCover, R.drawable.ic_search_cover, R.drawable.ic_search_cover);
        }
        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        mVideoView.start();
    }

    /**
     * Closes the preview and forgets a pending parse.
     */
    public void initPlayer() {
        stopVideo();
        mVideoShow = false;
        mParseId = -1;
        if (mPreview != null) {
            mPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Stops what plays; an open preview waits (loading) for the next media.
     */
    public void stopVideo() {
        mVideoUrl = null;
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mPreviewLoading.setVisibility(View.VISIBLE);
            mPreviewLoading.showLoading();
        }
    }

    public void playVideo(boolean play) {
        if (mVideoView == null || mVideoUrl == null) {
            return;
        }
        if (play) {
            mVideoView.start();
        } else {
            mVideoView.pause();
        }
    }

    public void intentBatchStopPlayer() {
        playVideo(false);
    }

    public void seekTo(int position) {
        if (mVideoView != null && mVideoUrl != null) {
            mVideoView.seekTo(position);
            mVideoView.start();
        }
    }

    public int getVideoCurrentPosition() {
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    public boolean isVideoShow() {
        return mVideoShow;
    }

    public LoadingView getLoadingView() {
        return mPreviewLoading;
    }

    public int getParseId() {
        return mParseId;
    }

    public void setParseId(int parseId) {
        mParseId = parseId;
    }

    public int getVideoIndex() {
        return mVideoIndex;
    }

    public void setVideoIndex(int videoIndex) {
        mVideoIndex = videoIndex;
    }

    /**
     * The footer's spinner on or off; the whole list is shown again (rows come with each page).
     */
    public void searchMore(boolean searching) {
        mSearchingMore = searching;
        notifyDataSetChanged();
    }

    /**
     * Position of the first row of a type, -1 when there is none.
     */
    public int getIndex(int itemType) {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getItemType() == itemType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the list offers a batch download (the ball then comes back when the preview closes).
     */
    public void setBatch(boolean batch) {
        mBatch = batch;
    }

    public void setParseListener(ParseListener listener) {
        mParseListener = listener;
    }

    public void setParabolaCallback(parabolaCallback callback) {
        mParabolaCallback = callback;
    }

    public void setFloatMenuShowListener(OnFloatMenuShowListener listener) {
        mFloatMenuShowListener = listener;
    }

    public void setOnVideoSuccessScrollShowListener(OnVideoSuccessScrollShowListener listener) {
        mVideoSuccessListener = listener;
    }

    public void setOnSearchAdItemClickListener(OnSearchAdItemClickListener listener) {
        mAdItemClickListener = listener;
    }

    public void setLoadingListener(LoadingView.LoadingViewListener listener) {
        mLoadingListener = listener;
    }
}
