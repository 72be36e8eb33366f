package com.belritra.tictoz.view.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.belritra.tictoz.config.DataTrace;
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
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The Library: the downloaded files, newest first. A tap plays the list from that file; Select
 * starts batch mode, where taps select files to play together. Shows the download tasks of the
 * bound FileDownloadService, the unread badge and the library ad banner.
 */
public class LibraryLayoutViewNeo extends LinearLayout {
    private Activity mActivity;
    private boolean mHome;
    private boolean mBatch;
    private boolean mHideBanner;
    private int mPlayingId = -1;
    private OnBatchSelectListener mListener;
    private PlayerServicePlus mPlayerService;
    private FileDownloadService mDownloadService;
    private BannerEntity mBannerEntity;
    private BottomPlayListDialogPlus mBottomDialog;
    private final List<LibraryFileItem> mItems = new ArrayList<>();
    private final BaseQuickAdapter<LibraryFileItem, BaseViewHolder> mAdapter;
    private final TextView mUnread;
    private final TextView mBack;
    private final TextView mTask;
    private final TextView mSpeed;
    private final TextView mBanner;
    private final View mBatchBar;

    public interface OnBatchSelectListener {
        void onBatchSelect(boolean isBatch);
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener mSpeedUpListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if ("IS_MULTITHREADING".equals(key)) {
                updateSpeedUp();
            }
        }
    };

    public LibraryLayoutViewNeo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_library_view, this);
        mUnread = findViewById(R.id.tv_library_unread);
        mBack = findViewById(R.id.tv_library_back);
        mTask = findViewById(R.id.tv_library_task);
        mSpeed = findViewById(R.id.tv_library_speed);
        mBanner = findViewById(R.id.tv_library_banner);
        mBatchBar = findViewById(R.id.ll_library_batch);
        mAdapter = new BaseQuickAdapter<LibraryFileItem, BaseViewHolder>(R.layout.item_library_row, mItems) {
            @Override
            protected void convert(BaseViewHolder helper, LibraryFileItem item) {
                DataBaseManager.LibraryItem i = item.mItem;
                helper.setText(R.id.tv_row_title, (i.mFileId == mPlayingId ? "\u25B6 " : "") + i.mShowname)
                        .setText(R.id.tv_row_info, i.mFormat + " " + i.mQuality + "   " + i.mDuration + "   " + i.mDate)
                        .setGone(R.id.tv_row_add, !mBatch)
                        .addOnClickListener(R.id.tv_row_add);
                helper.itemView.setBackgroundColor(item.mSelected ? 0xFFBBDEFB : 0);
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = mItems.get(position);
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
                showBottomPlaylist(mItems.get(position), false);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_library);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_library_select || v.getId() == R.id.tv_library_done) {
                    setBatch(v.getId() == R.id.tv_library_select);
                } else if (v.getId() == R.id.tv_library_play) {
                    playSelected();
                } else if (v == mBack) {
                    mActivity.onBackPressed();
                } else if (mBannerEntity.getBroadcasts().get(0).getBehavior() != null) {
                    DataTrace.dataTrace(mActivity, "library_banner_click", null);
                    IntentHelper.toWeb(mActivity, mBannerEntity.getBroadcasts().get(0).getBehavior().getUrl());
                }
            }
        };
        for (int id : new int[]{R.id.tv_library_select, R.id.tv_library_done, R.id.tv_library_play, R.id.tv_library_back, R.id.tv_library_banner}) {
            findViewById(id).setOnClickListener(click);
        }
    }

    public void init(Activity activity) {
        mActivity = activity;
        getData();
        updateUnread();
        updateSpeedUp();
        getContext().getSharedPreferences("tictoz", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(mSpeedUpListener);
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

    /**
     * Reloads the downloaded files.
     */
    public void getData() {
        mItems.clear();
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
        DataBaseManager.Instance(getContext()).setAllLibraryRead();
        refreshAllLibrary();
    }

    /**
     * Plays the listed files from this one (the file first when it is not listed).
     */
    public void playFile(LibraryFileItem file) {
        if (mPlayerService == null) {
            return;
        }
        List<MusicContent.MusicItem> list = new ArrayList<>();
        boolean listed = false;
        for (LibraryFileItem item : mItems) {
            list.add(item.toMusicItem(0));
            listed |= item.mItem.mFileId == file.mItem.mFileId;
        }
        if (!listed) {
            list.add(0, file.toMusicItem(0));
        }
        play(list, file.mItem.mFileId);
    }

    /**
     * Leaves batch mode (true: the press is used); false when not in it.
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

    /**
     * The player is going away: stop using it.
     */
    public void removePlaylistener() {
        mPlayerService = null;
    }

    public void bindDownloadService(FileDownloadService service) {
        mDownloadService = service;
        service.setProgressListener(new FileDownloadService.OnProgressListener() {
            @Override
            public void onProgress(String title, int progress) {
                mTask.setText(getContext().getString(R.string.library_progress, title, progress));
            }
        });
        updateDownloadTaskNum();
    }

    public void removeDownloadListener() {
        if (mDownloadService != null) {
            mDownloadService.setProgressListener(null);
        }
    }

    public void updateDownloadTaskNum() {
        int tasks = mDownloadService == null ? 0 : mDownloadService.getTaskCount();
        mTask.setVisibility(tasks > 0 ? VISIBLE : GONE);
        mTask.setText(getContext().getString(R.string.library_tasks, tasks));
    }

    /**
     * Shows whether downloads run three at a time (IS_MULTITHREADING "1").
     */
    public void updateSpeedUp() {
        mSpeed.setVisibility("1".equals(SharedPreferencesUtils.getKey(getContext(), "IS_MULTITHREADING")) ? VISIBLE : GONE);
    }

    public void removeSpeedUpListener() {
        getContext().getSharedPreferences("tictoz", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(mSpeedUpListener);
    }

    public void showBottomPlaylist(Object obj, boolean fromDiscover) {
        DataTrace.dataTrace(getContext(), fromDiscover ? "discover_add_to_playlist" : "library_add_to_playlist", null);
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
     * Loads the library banner (bar "library_banner") for a user who is not pro.
     */
    public void refreshLibraryDownloadBannerAD() {
        if (LinkApplication.getApplication().isPro()) {
            mBannerEntity = null;
            showBanner();
            return;
        }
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
        if (mBannerEntity == null) {
            refreshLibraryDownloadBannerAD();
        } else {
            showBanner();
        }
    }

    private void showBanner() {
        mBanner.setVisibility(mBannerEntity != null && !mHideBanner ? VISIBLE : GONE);
        if (mBannerEntity != null) {
            mBanner.setText(mBannerEntity.getBroadcasts().get(0).getTitle());
        }
    }

    private void setBatch(boolean batch) {
        mBatch = batch;
        for (LibraryFileItem item : mItems) {
            item.mSelected = false;
        }
        mBatchBar.setVisibility(batch ? VISIBLE : GONE);
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onBatchSelect(batch);
        }
    }

    private void playSelected() {
        List<MusicContent.MusicItem> list = new ArrayList<>();
        for (LibraryFileItem item : mItems) {
            if (item.mSelected) {
                list.add(item.toMusicItem(0));
            }
        }
        if (mPlayerService != null && !list.isEmpty()) {
            play(list, list.get(0).getFileId());
        }
        setBatch(false);
    }

    private void play(List<MusicContent.MusicItem> list, int fileId) {
        mPlayerService.playList(list, fileId);
        MidLayoutViewPlus host = MidLayoutViewPlus.Instance();
        if (host != null && host.getLibraryView() == this) {
            host.refreshStatus(mPlayerService);
        } else {
            refreshStatus();
        }
        if (!mHome) {
            IntentHelper.showMusicPlayer(mActivity);
        }
    }

    private void updateUnread() {
        int unread = DataBaseManager.Instance(getContext()).countLibraryItem(0);
        MidLayoutViewPlus host = MidLayoutViewPlus.Instance();
        if (host != null && host.getLibraryView() == this) {
            host.showUnReadMsg(unread);
        } else {
            showUnReadMsg(unread);
        }
    }
}
