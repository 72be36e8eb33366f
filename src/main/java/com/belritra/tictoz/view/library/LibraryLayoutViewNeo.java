/*
 * Shows the downloaded library rows from DataBaseManager in a RecyclerView and hands playback to a
 * PlayerServicePlus, marking the row whose file id matches the service's current music. The host
 * sets the activity, player service, download service and batch listener, then calls init, and
 * later pushes refreshes such as refreshAllLibrary, refreshStatus and updateDownloadTaskNum as
 * things change. A tap either plays the whole list or, in batch mode, flips
 * LibraryFileItem.mSelected, which playSelected later gathers. The unread count goes to
 * MidLayoutViewPlus, and a banner title shows unless the user is pro or the banner was hidden.
 */
package com.belritra.tictoz.view.library;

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
import com.belritra.tictoz.dialog.BottomPlayListDialogPlus;
import com.belritra.tictoz.download.FileDownloadService;
import com.belritra.tictoz.entity.BannerEntity;
import com.belritra.tictoz.entity.LibraryFileItem;
import com.belritra.tictoz.music.MusicContent;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.belritra.tictoz.presenter.advertise.AdvPresenter;
import com.belritra.tictoz.presenter.advertise.AdvView;
import com.belritra.tictoz.router.IntentHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The Library: the downloaded files, newest first. A tap plays the list from that file; Select
 * toggles batch mode, where taps select the files to play together.
 */
public class LibraryLayoutViewNeo extends LinearLayout {
    private Activity mActivity;
    private boolean mHome;
    /**
     * True while batch mode is on, where taps flip selection and the Play Selected button shows.
     */
    private boolean mBatch;
    /**
     * Set by hideBanner and cleared by recoveryBanner; while true the banner stays hidden even if
     * one is loaded.
     */
    private boolean mHideBanner;
    /**
     * File id of the row to mark as playing; -1 marks no row.
     */
    private int mPlayingId = -1;
    private OnBatchSelectListener mListener;
    private PlayerServicePlus mPlayerService;
    private FileDownloadService mDownloadService;
    private BannerEntity mBannerEntity;
    private BottomPlayListDialogPlus mBottomDialog;
    /**
     * Backing list the adapter holds; getData clears and refills it in place so the adapter keeps
     * seeing the same list.
     */
    private final List<LibraryFileItem> mItems = new ArrayList<>();
    private final BaseQuickAdapter<LibraryFileItem, BaseViewHolder> mAdapter;
    private final TextView mUnread;
    private final TextView mBack;
    private final TextView mTask;
    private final TextView mBanner;
    private final View mPlaySelected;

    public interface OnBatchSelectListener {
        void onBatchSelect(boolean isBatch);
    }

    public LibraryLayoutViewNeo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_library_view, this);
        mUnread = findViewById(R.id.tv_library_unread);
        mBack = findViewById(R.id.tv_library_back);
        mTask = findViewById(R.id.tv_library_task);
        mBanner = findViewById(R.id.tv_library_banner);
        mPlaySelected = findViewById(R.id.tv_library_play);
        mAdapter = new BaseQuickAdapter<LibraryFileItem, BaseViewHolder>(R.layout.item_library_row, mItems) {
            @Override
            protected void convert(BaseViewHolder helper, LibraryFileItem item) {
                DataBaseManager.LibraryItem i = item.mItem;
                // A play-triangle prefix marks the row whose file id equals mPlayingId; the add
                // button's visibility follows mBatch through setGone.
                helper.setText(R.id.tv_row_title, (i.mFileId == mPlayingId ? "\u25B6 " : "") + i.mShowname)
                        .setText(R.id.tv_row_info, i.mFormat + " " + i.mQuality + " " + i.mDuration)
                        .setGone(R.id.tv_row_add, !mBatch)
                        .addOnClickListener(R.id.tv_row_add);
                // Selected rows get a light blue background and others get 0, which matters
                // because a recycled view would otherwise keep the color of the row it showed
                // before.
                helper.itemView.setBackgroundColor(item.mSelected ? 0xFFBBDEFB : 0);
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = mItems.get(position);
                // In batch mode a tap only flips that row's selection and redraws it; outside
                // batch mode the whole list plays from the tapped file.
                if (mBatch) {
                    item.mSelected = !item.mSelected;
                    mAdapter.notifyItemChanged(position);
                } else {
                    playFile(item);
                }
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's add button opens the bottom playlist dialog for that item.
                showBottomPlaylist(mItems.get(position), false);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_library);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves three buttons: back, play selected, and otherwise the Select
                // button, which toggles batch mode.
                if (v == mBack) {
                    mActivity.onBackPressed();
                } else if (v == mPlaySelected) {
                    playSelected();
                } else {
                    setBatch(!mBatch);
                }
            }
        };
        mBack.setOnClickListener(click);
        mPlaySelected.setOnClickListener(click);
        findViewById(R.id.tv_library_select).setOnClickListener(click);
    }

    /**
     * mActivity must be set before any tap, because back, playing and the playlist dialog all use
     * it.
     */
    public void init(Activity activity) {
        mActivity = activity;
        getData();
        updateUnread();
        refreshLibraryDownloadBannerAD();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * On the home screen the title bar shows what plays; elsewhere playing opens the player.
     */
    public void setHome(boolean home) {
        mHome = home;
    }

    public void setBack(boolean back) {
        mBack.setVisibility(back ? VISIBLE : GONE);
    }

    public void setListener(OnBatchSelectListener listener) {
        mListener = listener;
    }

    public void getData() {
        mItems.clear();
        // Only items in DataBaseManager.STATE_ONLINE are loaded, in the order the database returns
        // them; each is wrapped anew, so the old wrappers and their selection flags are dropped.
        for (DataBaseManager.LibraryItem item : DataBaseManager.Instance(getContext()).getAllLibraryItems(DataBaseManager.STATE_ONLINE, false)) {
            mItems.add(new LibraryFileItem(item));
        }
        mAdapter.notifyDataSetChanged();
    }

    public void refreshAllLibrary() {
        getData();
        updateUnread();
        updateDownloadTaskNum();
    }

    /**
     * The user came to the Library: what was downloaded is seen now.
     */
    public void changeCurrentTab() {
        // The database is marked read first, so the unread count pushed by the refresh after it
        // already reflects the change.
        DataBaseManager.Instance(getContext()).setAllLibraryRead();
        refreshAllLibrary();
    }

    /**
     * Queues every row in displayed order and starts at the tapped file; with rows A, B, C and a
     * tap on B, all three are queued and playback begins at B.
     */
    public void playFile(LibraryFileItem file) {
        List<MusicContent.MusicItem> list = new ArrayList<>();
        for (LibraryFileItem item : mItems) {
            list.add(item.toMusicItem());
        }
        play(list, file.mItem.mFileId);
    }

    /**
     * Leaves batch mode (true: the press is used).
     */
    public boolean backPressed() {
        if (mBatch) {
            setBatch(false);
            return true;
        }
        return false;
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        mPlayerService = playerService;
    }

    public void initPlayer() {
        refreshStatus();
    }

    /**
     * Marks the file that plays now.
     */
    public void refreshStatus() {
        // Without a player service, or with nothing playing, no row is marked; the whole list
        // redraws because the previously marked row is not tracked.
        MusicContent.MusicItem current = mPlayerService == null ? null : mPlayerService.getCurrentMusic();
        mPlayingId = current == null ? -1 : current.getFileId();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPlayCache() {
        getData();
        refreshStatus();
    }

    public void clearPlay() {
        mPlayingId = -1;
        mAdapter.notifyDataSetChanged();
    }

    public void onLastMusicDelete() {
        clearPlay();
    }

    public void removePlaylistener() {
        mPlayerService = null;
    }

    public void bindDownloadService(FileDownloadService service) {
        mDownloadService = service;
        updateDownloadTaskNum();
    }

    public void removeDownloadListener() {
        mDownloadService = null;
    }

    public void updateDownloadTaskNum() {
        // Without a bound download service the count is 0 and the task line hides.
        int tasks = mDownloadService == null ? 0 : mDownloadService.getTaskCount();
        mTask.setVisibility(tasks > 0 ? VISIBLE : GONE);
        mTask.setText(getContext().getString(R.string.library_tasks, tasks));
    }

    /**
     * Downloads run one at a time, so speed-up changes only the task line.
     */
    public void updateSpeedUp() {
        updateDownloadTaskNum();
    }

    /**
     * No speed-up listener is kept.
     */
    public void removeSpeedUpListener() {
    }

    public void showBottomPlaylist(Object obj, boolean fromDiscover) {
        // The dialog is built once, on first use, with mActivity and reused after that; a call
        // while it is already showing does nothing.
        if (mBottomDialog == null) {
            mBottomDialog = new BottomPlayListDialogPlus(mActivity);
            mBottomDialog.init();
        }
        if (!mBottomDialog.isShowing()) {
            mBottomDialog.showDialog(obj);
        }
    }

    public void showUnReadMsg(int num) {
        mUnread.setVisibility(num > 0 ? VISIBLE : GONE);
        mUnread.setText(String.valueOf(num));
    }

    /**
     * Loads the library banner for a user who is not pro.
     */
    public void refreshLibraryDownloadBannerAD() {
        // Pro users get no banner: the entity is cleared and hidden at once, with no request made.
        if (LinkApplication.getApplication().isPro()) {
            mBannerEntity = null;
            showBanner();
            return;
        }
        // The response arrives later through the callback; whatever LinkConfig.getBanner picks
        // under "library_banner" replaces the current entity and is shown.
        new AdvPresenter(new AdvView() {
            @Override
            public void onAdvResponse(Object result) {
                mBannerEntity = LinkConfig.getBanner(result, "library_banner");
                showBanner();
            }
        }).getAdvertisements(getContext(), BannerEntity.class);
    }

    public BannerEntity getBannerEntity() {
        return mBannerEntity;
    }

    public void hideBanner() {
        mHideBanner = true;
        showBanner();
    }

    public void recoveryBanner() {
        mHideBanner = false;
        // With no banner cached a new request is made; otherwise the cached one is shown again.
        if (mBannerEntity == null) {
            refreshLibraryDownloadBannerAD();
        } else {
            showBanner();
        }
    }

    private void showBanner() {
        // Visible only with an entity and not hidden; the text is still set while hidden, so it is
        // ready when shown, and it always comes from the first broadcast.
        mBanner.setVisibility(mBannerEntity != null && !mHideBanner ? VISIBLE : GONE);
        if (mBannerEntity != null) {
            mBanner.setText(mBannerEntity.getBroadcasts().get(0).getTitle());
        }
    }

    private void setBatch(boolean batch) {
        // Every toggle clears all selections, so entering or leaving batch mode always starts with
        // nothing selected, and the listener is told the new mode.
        mBatch = batch;
        for (LibraryFileItem item : mItems) {
            item.mSelected = false;
        }
        mPlaySelected.setVisibility(batch ? VISIBLE : GONE);
        mAdapter.notifyDataSetChanged();
        mListener.onBatchSelect(batch);
    }

    /**
     * Selected files play in list order from the first selected one; with rows A, B, C and C and A
     * selected, the queue is A, C starting at A. With none selected nothing plays, but batch mode
     * still ends.
     */
    private void playSelected() {
        List<MusicContent.MusicItem> list = new ArrayList<>();
        for (LibraryFileItem item : mItems) {
            if (item.mSelected) {
                list.add(item.toMusicItem());
            }
        }
        if (!list.isEmpty()) {
            play(list, list.get(0).getFileId());
        }
        setBatch(false);
    }

    private void play(List<MusicContent.MusicItem> list, int fileId) {
        mPlayerService.playList(list, fileId);
        // On the home screen the player screen is not opened.
        if (!mHome) {
            IntentHelper.showMusicPlayer(mActivity);
        }
    }

    private void updateUnread() {
        // The count goes to the shared MidLayoutViewPlus instance, not directly to this view's own
        // badge.
        MidLayoutViewPlus.Instance().showUnReadMsg(DataBaseManager.Instance(getContext()).countLibraryItem(0));
    }
}
