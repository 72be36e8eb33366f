/*
 * Renders the search list's four row types and runs one inline video preview inside the header
 * row. A tap on a result row calls startPreview, which shows the preview in a loading state and
 * asks the ParseListener to resolve the entity. The host later passes the playable address to
 * setVideoInfo, which starts the VideoView once the header has been bound. convertHeader caches
 * the header's views in fields, so preview calls that need them wait for it, while mVideoShow and
 * mVideoUrl carry the wanted state across rebinds.
 */
package com.belritra.tictoz.view.search.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.LoadingView;
import com.belritra.tictoz.R;
import com.belritra.tictoz.custom.ParabolaView;
import com.belritra.tictoz.entity.BannerEntity;
import com.belritra.tictoz.entity.BaseMultiEntity;
import com.belritra.tictoz.entity.BroadcastEntity;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.tictoz.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

/**
 * Search results: 1 a result, 2 the load-more footer, 3 the preview header, 4 an ad banner.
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

    /**
     * Held for the host through its getter and setter; initPlayer resets it to -1.
     */
    private int mParseId = -1;
    /**
     * Adapter position the preview scrolls to; while it is -1, startPreview scrolls to position 0.
     */
    private int mVideoIndex = -1;
    /**
     * True while the preview should show; it outlives header rebinds, so convertHeader can restore
     * the preview.
     */
    private boolean mVideoShow;
    private boolean mBatch;
    private boolean mSearchingMore;
    /**
     * Address of the resolved video; null while parsing or after stopVideo, and then playVideo and
     * seekTo do nothing.
     */
    private String mVideoUrl;
    private View mPreview;
    private VideoView mVideoView;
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

    @Override
    public void setOnItemChildClickListener(final OnItemChildClickListener listener) {
        // Wraps the host's listener: a tap on a result's download icon first starts the parabola
        // animation, unless the entity's getBit() is 4 or it is a special search, and every tap is
        // then forwarded.
        super.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_download_img) {
                    SearchResultEntity item = (SearchResultEntity) getData().get(position);
                    if (item.getBit() != 4 && !item.isSpecialSearch()) {
                        // The ParabolaView is looked up in the tapped icon's parent view.
                        mParabolaCallback.onParabola(view, (ParabolaView) ((View) view.getParent()).findViewById(R.id.iv_parabola), position, item);
                    }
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
                // setGone is given mSearchingMore, so the footer's progress bar follows
                // searchMore.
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
        // These child taps go to the host's listener, while a tap on the row itself starts the
        // preview.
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
        // Only the first broadcast is shown: an image tap goes to the OnBannerListener with index
        // 0, a title tap goes to the ad listener, and close goes out as a child click.
        final BroadcastEntity broadcast = banner.getBroadcasts().get(0);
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
                mAdItemClickListener.onSearchAdItemClick(banner);
            }
        });
    }

    private void convertHeader(BaseViewHolder helper) {
        // Stored on every bind, so these fields always point at the header bound last.
        mPreview = helper.getView(R.id.fl_preview);
        mPreviewLoading = helper.getView(R.id.preview_loading);
        mPreviewLoading.setListener(mLoadingListener);
        mPreview.setVisibility(mVideoShow ? View.VISIBLE : View.GONE);
        helper.getView(R.id.tv_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close resets the preview and tells the host which float menu to show: 0 in batch
                // mode, 1 otherwise.
                initPlayer();
                mFloatMenuShowListener.OnFloatMenuShow(mBatch ? 0 : 1);
            }
        });
        VideoView videoView = helper.getView(R.id.video_preview);
        // The same VideoView already has its listeners and its video, so nothing more is done; a
        // new one gets listeners and, if a preview with an address is waiting, starts playing.
        if (videoView == mVideoView) {
            return;
        }
        mVideoView = videoView;
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPreviewLoading.setVisibility(View.GONE);
                mVideoSuccessListener.OnVideoSuccessScrollShow(true);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPreviewLoading.setErrorTip(mActivity.getString(R.string.fail_to_load_video));
                mPreviewLoading.showFailed();
                mVideoSuccessListener.OnVideoSuccessScrollShow(false);
                // Returning true marks the error as handled, so VideoView shows none of its own
                // error handling beyond this loading view.
                return true;
            }
        });
        if (mVideoShow && mVideoUrl != null) {
            play();
        }
    }

    private void startPreview(SearchResultEntity entity) {
        mVideoShow = true;
        // Clearing the address first keeps an earlier video from playing while the new one
        // resolves; before the header is bound only the flags change.
        mVideoUrl = null;
        mFloatMenuShowListener.OnFloatMenuShow(1);
        if (mPreview != null) {
            mPreview.setVisibility(View.VISIBLE);
            mPreviewLoading.setVisibility(View.VISIBLE);
            mPreviewLoading.showLoading();
        }
        // Math.max turns the unset index -1 into 0, the top of the list.
        mRv.scrollToPosition(Math.max(mVideoIndex, 0));
        mParseListener.onParse(entity);
    }

    public void setVideoInfo(String url, String title, String thumbnail, boolean isMusic) {
        mVideoShow = true;
        mVideoUrl = url;
        // With no header bound yet, the address waits in mVideoUrl until convertHeader starts it.
        if (mVideoView != null) {
            play();
        }
    }

    private void play() {
        // Needs a bound header, since mPreview and mPreviewLoading come from convertHeader.
        mPreview.setVisibility(View.VISIBLE);
        mPreviewLoading.setVisibility(View.VISIBLE);
        mPreviewLoading.showLoading();
        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        mVideoView.start();
    }

    public void initPlayer() {
        // stopVideo clears the address and stops playback first; then the preview is flagged off
        // and hidden.
        stopVideo();
        mVideoShow = false;
        mParseId = -1;
        if (mPreview != null) {
            mPreview.setVisibility(View.GONE);
        }
    }

    public void stopVideo() {
        mVideoUrl = null;
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            // The loading view shows again after stopping, so the next video starts from the
            // loading state.
            mPreviewLoading.setVisibility(View.VISIBLE);
            mPreviewLoading.showLoading();
        }
    }

    public void playVideo(boolean play) {
        // Only acts once a video address is set and a VideoView is bound.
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
            // Seeking is followed by start, so a paused preview resumes from the new spot.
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

    public void searchMore(boolean searching) {
        mSearchingMore = searching;
        // All rows are redrawn so the footer picks up the new flag.
        notifyDataSetChanged();
    }

    public int getIndex(int itemType) {
        // Returns the first position with a matching type, or -1; getIndex(3), for example, finds
        // the header row.
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getItemType() == itemType) {
                return i;
            }
        }
        return -1;
    }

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
