/*
 * Runs a two-page list over one RecyclerView: page 0 lists playlist remarks from DataBaseManager
 * and page 1 the items of the chosen remark. openPage swaps the header and adapter between them,
 * and mPage together with mRemark decides what updateCache reloads. Tapping an item on page 1
 * sends all of that playlist's items to PlayerServicePlus, starting at the tapped one. For users
 * who are not pro, a banner title is requested once in init.
 */
package com.belritra.tictoz.view.playlist;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.DataBaseManager;
import com.belritra.tictoz.LinkApplication;
import com.belritra.tictoz.MidLayoutViewPlus;
import com.belritra.tictoz.R;
import com.belritra.tictoz.config.LinkConfig;
import com.belritra.tictoz.entity.BannerEntity;
import com.belritra.tictoz.music.MusicContent;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.belritra.tictoz.presenter.advertise.AdvPresenter;
import com.belritra.tictoz.presenter.advertise.AdvView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlists (page 0) and the items of one of them (page 1, where a tap plays the playlist
 * from that item).
 */
public class PlaylistLayoutView extends LinearLayout {
    /**
     * 0 for the playlists and 1 for one playlist's items; only openPage changes it.
     */
    private int mPage;
    /**
     * When false, autoRefresh does nothing, though a direct updateCache call still reloads.
     */
    private boolean mRefreshEnabled = true;
    private boolean mHideBanner;
    /**
     * The open playlist; null on page 0 and set whenever mPage is 1, which updateCache relies on.
     */
    private DataBaseManager.Remark mRemark;
    private BannerEntity mBannerEntity;
    private PlayerServicePlus mPlayerService;
    private final List<DataBaseManager.Remark> mRemarks = new ArrayList<>();
    private final List<DataBaseManager.PlaylistItem> mItems = new ArrayList<>();
    private final BaseQuickAdapter<DataBaseManager.Remark, BaseViewHolder> mRemarkAdapter;
    private final BaseQuickAdapter<DataBaseManager.PlaylistItem, BaseViewHolder> mItemAdapter;
    private final RecyclerView mRv;
    private final TextView mHeader;
    private final TextView mUnread;
    private final TextView mBanner;

    public PlaylistLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_playlist_view, this);
        mHeader = findViewById(R.id.tv_pl_header);
        mUnread = findViewById(R.id.tv_pl_unread);
        mBanner = findViewById(R.id.tv_pl_banner);
        mRv = findViewById(R.id.rv_playlist);
        mRv.setLayoutManager(new LinearLayoutManager(context));
        // Both adapters reuse the library row layout with its add button hidden through
        // setGone(..., false).
        mRemarkAdapter = new BaseQuickAdapter<DataBaseManager.Remark, BaseViewHolder>(R.layout.item_library_row, mRemarks) {
            @Override
            protected void convert(BaseViewHolder helper, DataBaseManager.Remark item) {
                helper.setText(R.id.tv_row_title, item.mName).setGone(R.id.tv_row_add, false);
            }
        };
        mRemarkAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPage(mRemarks.get(position));
            }
        });
        mItemAdapter = new BaseQuickAdapter<DataBaseManager.PlaylistItem, BaseViewHolder>(R.layout.item_library_row, mItems) {
            @Override
            protected void convert(BaseViewHolder helper, DataBaseManager.PlaylistItem item) {
                helper.setText(R.id.tv_row_title, item.mShowname)
                        .setText(R.id.tv_row_info, item.mDuration)
                        .setGone(R.id.tv_row_add, false);
            }
        };
        mItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                play(mItems.get(position).mFileId);
            }
        });
        mRv.setAdapter(mRemarkAdapter);
    }

    public void init(Activity activity) {
        updateCache();
        // The banner is requested only here; recoveryBanner just shows again what this loaded, so
        // for pro users mBannerEntity stays null and the banner stays hidden.
        if (!LinkApplication.getApplication().isPro()) {
            new AdvPresenter(new AdvView() {
                @Override
                public void onAdvResponse(Object result) {
                    mBannerEntity = LinkConfig.getBanner(result, "home_banner_ads");
                    showBanner();
                }
            }).getAdvertisements(getContext(), BannerEntity.class);
        }
    }

    public int getCurrentPage() {
        return mPage;
    }

    /**
     * Page 1 goes back to the playlists (true: the press is used).
     */
    public boolean backPressed() {
        // On page 1 the press returns to the playlists and reloads them.
        if (mPage == 1) {
            openPage(null);
            return true;
        }
        return false;
    }

    public void enableRefresh(boolean enable) {
        mRefreshEnabled = enable;
    }

    public void autoRefresh() {
        if (mRefreshEnabled) {
            updateCache();
        }
    }

    /**
     * Reloads what the page shows.
     */
    public void updateCache() {
        // Page 1 reloads the open playlist by mRemark.mRemarkId and page 0 reloads all remarks;
        // each list is cleared and refilled in place because its adapter holds it.
        if (mPage == 1) {
            mItems.clear();
            mItems.addAll(DataBaseManager.Instance(getContext()).getPlaylistItems(mRemark.mRemarkId));
            mItemAdapter.notifyDataSetChanged();
        } else {
            mRemarks.clear();
            mRemarks.addAll(DataBaseManager.Instance(getContext()).getRemarks());
            mRemarkAdapter.notifyDataSetChanged();
        }
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        mPlayerService = playerService;
    }

    public void removePlayListener() {
        mPlayerService = null;
    }

    public void showUnReadMsg(int num) {
        mUnread.setVisibility(num > 0 ? VISIBLE : GONE);
        mUnread.setText(String.valueOf(num));
    }

    public void hideBanner() {
        mHideBanner = true;
        showBanner();
    }

    public void recoveryBanner() {
        mHideBanner = false;
        showBanner();
    }

    private void showBanner() {
        mBanner.setVisibility(mBannerEntity != null && !mHideBanner ? VISIBLE : GONE);
        if (mBannerEntity != null) {
            mBanner.setText(mBannerEntity.getBroadcasts().get(0).getTitle());
        }
    }

    /**
     * A playlist opens page 1 with its items; null goes back to page 0. The home title follows.
     */
    private void openPage(DataBaseManager.Remark remark) {
        mRemark = remark;
        mPage = remark == null ? 0 : 1;
        mHeader.setText(remark == null ? getContext().getString(R.string.home_tab_playlist) : remark.mName);
        // Swapping the adapter before updateCache means the reload fills the list that is now on
        // screen.
        mRv.setAdapter(remark == null ? mRemarkAdapter : mItemAdapter);
        updateCache();
        MidLayoutViewPlus host = MidLayoutViewPlus.Instance();
        // Applies the host's current dark setting again, with its own value, after the page
        // changes.
        host.dark(host.isDark());
    }

    private void play(int fileId) {
        List<MusicContent.MusicItem> list = new ArrayList<>();
        for (DataBaseManager.PlaylistItem i : mItems) {
            // One MusicItem is built per item of the open playlist in list order; with items X, Y,
            // Z and a tap on Z, all three are queued and playback starts at Z.
            list.add(new MusicContent.MusicItem(i.mPlaylistId, i.mFileId, i.mCoverUrl, i.mShowname, i.mArtist, i.mDuration, i.getAbsolutePath(), i.mSourceUrl, i.mVideoUrl, i.mMediaUrl, i.mMediaLocation, i.mFormat, i.mState, i.mDate, i.mLive));
        }
        mPlayerService.playList(list, fileId);
    }
}
