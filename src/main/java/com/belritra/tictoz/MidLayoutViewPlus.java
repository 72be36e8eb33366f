/*
 * A RelativeLayout that inflates one layout holding four content views (discover, library,
 * playlist, me) and a player title bar, and passes each call from the host activity on to the
 * views it concerns. mCurrentView holds bit flags: switchShowView sets it and shows only the views
 * whose bits are set, while isDark, showPresent, onBackPressed and the title listener read it to
 * choose their behaviour. setActivity must run before logout, hideAllPresent, showLoadingDialog or
 * dimissDialog, because activity and dialog stay null until then. Each constructor call stores the
 * new view in a static field that Instance() hands out.
 */
package com.belritra.tictoz;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.tictoz.config.DataTrace;
import com.belritra.tictoz.custom.CustomToast;
import com.belritra.tictoz.custom.title.CustomTitleSkinView;
import com.belritra.tictoz.custom.title.PlayerTitleView;
import com.belritra.tictoz.dialog.LoadingDialog;
import com.belritra.tictoz.download.FileDownloadService;
import com.belritra.tictoz.entity.BannerEntity;
import com.belritra.tictoz.entity.BehaviorBean;
import com.belritra.tictoz.entity.BroadcastEntity;
import com.belritra.tictoz.entity.LibraryFileItem;
import com.belritra.tictoz.entity.user.UserEntity;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.belritra.tictoz.router.IntentHelper;
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.belritra.tictoz.view.base.KyoBaseActivity;
import com.belritra.tictoz.view.library.LibraryLayoutViewNeo;
import com.belritra.tictoz.view.playlist.PlaylistLayoutView;
import com.belritra.tictoz.view.user.MeLayoutNeoView;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.http.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MidLayoutViewPlus extends RelativeLayout {

    /**
     * Each flag is a distinct power of two, so views can be combined and tested with bitwise AND;
     * switchShowView ties no child view's visibility to fDownlaod_view.
     */
    public static final int fDownlaod_view = 1;
    public static final int fDiscover_view = 2;
    public static final int fLibrary_view = 4;
    public static final int fPlaylist_view = 8;
    public static final int fMe_view = 16;

    private Activity activity;
    /**
     * The start value sets no content-view bit, so isDark returns true until setActivity switches
     * to fDiscover_view.
     */
    private int mCurrentView = fDownlaod_view;
    private int mBackPressedTimes = 0;

    private LibraryLayoutViewNeo mLibraryView;
    public PlaylistLayoutView mPlaylistView;
    private DiscoverViewPlus mDiscoverView;
    private MeLayoutNeoView mMeLayout;
    private PlayerTitleView mPlayerTitle;

    /**
     * Set on the first setActivity call so the status-bar padding is applied to the title bar at
     * most once per instance.
     */
    private  boolean flagPlayerTitle = false;

    private int login_type = -1;

    private LoadingDialog dialog;
    /**
     * Exit banner that onBackPressed checks; it stays null until setExitApp is called.
     */
    private BannerEntity exitApp = null;
    private static MidLayoutViewPlus MidLayoutViewInstance = null;
    private String coupon = "";
    private String event;
    private BannerEntity bannerEntity;
    private long firstExitTime;

    /**
     * Returns the most recently constructed instance, or null if none has been built yet.
     */
    public static MidLayoutViewPlus Instance() {
        return MidLayoutViewInstance;
    }
    public MidLayoutViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the children, which the findViewById calls
        // below need.
        LayoutInflater.from(context).inflate(R.layout.layout_midview_plus, this);

        mDiscoverView = findViewById(R.id.mid_discover_vew);
        mLibraryView = findViewById(R.id.mid_library_vew);
        mPlaylistView = findViewById(R.id.mid_playlist_vew);
        mMeLayout = findViewById(R.id.mid_me_vew);
        mPlayerTitle = findViewById(R.id.player_title);

       // A later construction replaces this reference, so Instance() always points at the newest
       // view.
       MidLayoutViewInstance = this;
    }

    public void addAdvertiseCound(Context context, String coupon){
        mDiscoverView.addAdvertiseCound(context, coupon);
    }
    public void appReload() {
        mMeLayout.initData(false);
    }
    public void autoRefreshPlaylist() {
        mPlaylistView.autoRefresh();
    }

    /**
     * This overload only reloads the library data; the one taking a FileDownloadService does the
     * binding.
     */
    public void bindDownloadService() {
        mLibraryView.getData();
    }

    public void bindDownloadService(FileDownloadService service) {
        mLibraryView.bindDownloadService(service);
    }

    public void clearPlay() {
        // Passing isDark keeps the cleared title in the colour that the current view uses.
        mPlayerTitle.clearPlay(isDark());
        mLibraryView.clearPlay();
    }
    public void closeAppDialogToBuy(String coupon) {
        // Relies on MainActivity.Instance() being set, and forwards whatever exit banner
        // setExitApp last stored.
        MainActivity.Instance().closeAppDialogToBuy(coupon, exitApp);
    }
    public void dark(boolean isDark) {
        mPlayerTitle.dark(isDark);
    }
    public void dimissDialog() {
        // post queues the check on the UI thread, so callers on other threads can use it; dialog
        // must already exist from setActivity.
        post(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            });
    }
    public int getCurrentView() {
        return mCurrentView;
    }
    public LibraryLayoutViewNeo getLibraryView() {
        return mLibraryView;
    }

    public void hideAllBanner() {
        mDiscoverView.hideAdvData();
        mLibraryView.hideBanner();
        mPlaylistView.hideBanner();
    }
    public void hideAllPresent() {
        // Storing this key makes showPresent hide the present from now on and makes onBackPressed
        // skip the exit banner and go straight to pressAgain.
        SharedPreferencesUtils.setKey(activity, "CLOSE_ACTIVITY", "CLOSE_ACTIVITY");
        mDiscoverView.hidePresentData();
        mPlaylistView.recoveryBanner();
        hidePresent();
    }
    public void hidePresent() {
        mPlayerTitle.hidePresent();
    }

    public void initPlayer(PlayerServicePlus playService) {
        mDiscoverView.setPlayerService(playService);
        mLibraryView.setPlayerService(playService);
        mLibraryView.initPlayer();
        mPlaylistView.setPlayerService(playService);
        mPlayerTitle.initPlayer(playService, false);
    }
    public boolean isDark() {
       // True only when the discover bit is clear and either the playlist bit is clear or the
       // playlist is on page 1. Examples: 2 gives false, 8 on page 0 gives false, 8 on page 1
       // gives true, 16 gives true.
       return (mCurrentView & fDiscover_view) == 0 && ((mCurrentView & fPlaylist_view) == 0 || mPlaylistView.getCurrentPage() == 1);
    }
    public void loadHomeData() {
        mDiscoverView.loadHomeData();
    }
    public void loadPlaylist(Activity activity) {
        mPlaylistView.init(activity);
    }

    /**
     * Clears the stored token and pro flag, sets multithreading to "0", removes cloud playlist
     * data, turns playlist refresh back on, resets remote notifications and restores every banner.
     */
    public void logout() {
        SharedPreferencesUtils.setKey(activity, "SECURITY_TOKEN", "");
        SharedPreferencesUtils.setKey(activity, "USER_PRO", "");
        SharedPreferencesUtils.setKey(activity, "IS_MULTITHREADING", "0");
        clearPlaylist();
        mPlaylistView.enableRefresh(true);
        DataBaseManager.Instance(activity).initRemoteItemIdNotify();
        recoveryAllBanner();
    }

    /**
     * Returns true when the press is consumed. A visible child view gets the first chance; if it
     * does not consume it, non-pro users who closed the activity, or who have no exit banner, get
     * the double-press toast, while those with a banner get the exit dialog.
     */
    public boolean onBackPressed() {
        boolean bRet = false;
        if ((mCurrentView & fPlaylist_view) != 0) {
            bRet = mPlaylistView.backPressed();
        }
        boolean handled;
        // When the library bit is set, its result replaces the playlist result; if neither bit is
        // set, handled is false.
        if ((mCurrentView & fLibrary_view) != 0) {
            handled = mLibraryView.backPressed();
        } else {
            handled = bRet;
        }
        if (!handled) {
            if (!LinkApplication.getApplication().isPro()){
                if (SharedPreferencesUtils.getKey(activity, "CLOSE_ACTIVITY").equals("CLOSE_ACTIVITY")){
                    return pressAgain();
                }
                if (exitApp != null){
                    if (exitApp.getBroadcasts() != null && !exitApp.getBroadcasts().isEmpty()){
                        MainActivity.Instance().showExitAppBottomDialog();
                        return true;
                    }
                    // An exit banner without broadcasts returns false with no toast, so the host
                    // handles back at once.
                    return false;
                }
                return pressAgain();
            } else {
                return LinkApplication.getApplication().isPro() && pressAgain();
            }
        }
        // Reached only when a child view consumed the press.
        mBackPressedTimes++;
        return true;
    }

    public void onDownloadLimitAdsWatched(final Object obj, final boolean fromAd) {
        mDiscoverView.onDownloadLimitAdsWatched(obj, fromAd);
    }

    public void onLastMusicDelete() {
        if (mLibraryView != null) {
            mLibraryView.onLastMusicDelete();
        }
        clearPlay();
    }

    public void playFile(LibraryFileItem fileItem) {
        mLibraryView.playFile(fileItem);
    }

    /**
     * The first press, or any press more than 1500 ms after the last toast, shows the toast and
     * returns true. A second press within 1500 ms returns false so the back press goes through.
     * For example, presses at 10000 and 11200 give true then false, while presses at 10000 and
     * 12000 give true twice. Because firstExitTime starts at 0, the first press always shows the
     * toast.
     */
    public boolean pressAgain() {
        if (System.currentTimeMillis() - firstExitTime > 1500) {
            firstExitTime = System.currentTimeMillis();
            CustomToast.showToast(getContext(), getResources().getString(R.string.press_exit), R.drawable.ic_toast_fail);
            return true;
        } else {
            return false;
        }
    }

    public void recoveryAllBanner() {
        // Reverses hideAllBanner for the same three views.
        mDiscoverView.addAdvData();
        mLibraryView.recoveryBanner();
        mPlaylistView.recoveryBanner();
    }
    public void refreshAllLibrary() {
        if (mLibraryView != null) {
            mLibraryView.refreshAllLibrary();
        }
    }
    public void refreshLibraryDownloadAd() {
        if (mLibraryView != null) {
            mLibraryView.refreshLibraryDownloadBannerAD();
        }
    }

    public void refreshMe(boolean clearUserInfo) {
        mMeLayout.initData(clearUserInfo);
    }

    public void refreshPlaylistCache() {
        if (mLibraryView != null) {
            mLibraryView.refreshPlayCache();
        }
        if (mPlaylistView != null) {
            mPlaylistView.updateCache();
        }
    }
    /**
     * Both refreshes are skipped when their view is null; the title uses the current darkness so
     * its colours match the visible view.
     */
    public void refreshStatus(PlayerServicePlus playService) {
        if (mLibraryView != null) {
            mLibraryView.refreshStatus();
        }
        if (mPlayerTitle != null) {
            mPlayerTitle.refreshPlayState(playService, isDark());
        }
    }

    public void removeDownloadService() {
        mLibraryView.removeDownloadListener();
    }

    public void removePlaylistener(){
        mLibraryView.removePlaylistener();
        mPlaylistView.removePlayListener();
    }

    public void removeSpeedUpListener() {
        mLibraryView.removeSpeedUpListener();
    }

    /**
     * Wires every child to the activity, starts the library (after fixing zero timestamps if any
     * exist), switches to the discover view, creates the loading dialog and sets the title-bar
     * click handling.
     */
    public void setActivity(final Activity activity) {
        this.activity = activity;
        mDiscoverView.setActivity(activity);
        // Keeps only online library items whose timestamp is still 0; when there are none, the
        // library starts at once below.
        List<DataBaseManager.LibraryItem> items = getZeroData(DataBaseManager.Instance(getContext()).getAllLibraryItems(DataBaseManager.STATE_ONLINE, false));
        if(items.size() > 0){
            DataBaseManager.Instance(getContext()).updateTimeStamp(items, new DataBaseManager.VersionAdaptListener() {
                @Override
                public void onVersionAdapt() {
                    // post puts the library init on the UI thread queue, so it runs only after
                    // updateTimeStamp reports through onVersionAdapt.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mLibraryView.init(activity);
                        }
                    });
                }
            });
        }else {
            mLibraryView.init(activity);
        }
        mLibraryView.setActivity(activity);
        mLibraryView.setHome(true);
        mLibraryView.setBack(false);
        mLibraryView.setListener(new LibraryLayoutViewNeo.OnBatchSelectListener() {
            @Override
            public void onBatchSelect(boolean isBatch) {
                // Entering batch selection hides every platter on the title bar; leaving it shows
                // the left platter again.
                if (!isBatch)
                    mPlayerTitle.hidePlatterLeft(false);
                else
                    mPlayerTitle.hideAllPlatter();
            }
        });
        mPlayerTitle.setVisibility(View.VISIBLE);
        // Discover is the first visible view after setup.
        switchShowView(fDiscover_view);
        mMeLayout.setActivity(activity);
        // The dialog created here is the one that showLoadingDialog and dimissDialog use.
        dialog = new LoadingDialog(activity, true);
        mPlayerTitle.setTitleListener(new CustomTitleSkinView.TitleListener() {
            @Override
            public void onTitleLeft() {
            }
            @Override
            public void onTitleRight(int index) {
                // Index 4 opens the player, 6 shows the download guide, and 5 opens the top
                // banner's first broadcast as a web dialog; every other index does nothing.
                if (index == 4) {
                    IntentHelper.showMusicPlayer(activity);
                } else if (index == 6) {
                    MainActivity.Instance().showHow2DownloadGuard();
                } else {
                    if (index == 5){
                        if (bannerEntity != null) {
                            if (!bannerEntity.getBroadcasts().isEmpty()){
                                BroadcastEntity broadcastEntity = bannerEntity.getBroadcasts().get(0);
                                if (broadcastEntity != null){
                                    BehaviorBean behaviorBean = broadcastEntity.getBehavior();
                                    // Only behaviour data that is a JSON object goes on;
                                    // optBoolean gives false when "data1" is missing.
                                    boolean isJson = JsonUtils.isJSONObject(behaviorBean.getData());
                                    if (isJson) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(behaviorBean.getData());
                                            boolean isBuyNow = jsonObject.optBoolean("data1");
                                            String clickEvent = "";
                                            String showEvent  = "";
                                            String buyNowEvent = "";
                                            // Event names are filled only for the discover and
                                            // playlist views; in any other view they stay empty
                                            // strings.
                                            switch (mCurrentView){
                                                case MidLayoutViewPlus.fDiscover_view:
                                                    buyNowEvent = "home_activity_click_upgrade";
                                                    clickEvent = "home_activity_click";
                                                    showEvent  = "home_activity_show";
                                                    break;
                                                case MidLayoutViewPlus.fPlaylist_view:
                                                    buyNowEvent = "playlist_activity_click_upgrade";
                                                    clickEvent = "playlist_activity_click";
                                                    showEvent  = "playlist_activity_show";
                                                    break;
                                            }
                                            MainActivity.Instance().loadWebDialog(behaviorBean.getUrl(), isBuyNow, buyNowEvent, clickEvent);
                                            DataTrace.dataTrace(activity, showEvent,null);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else {
                            return;
                        }
                    }
                }
            }
        });
        if (!flagPlayerTitle){
            flagPlayerTitle = true;
            // The cast requires the activity to be a KyoBaseActivity, or it throws
            // ClassCastException.
            if (((KyoBaseActivity)activity).showImmersion()){
                StatusBarUtils.setHeightAndPadding(activity, mPlayerTitle.getTitleBar());
            }
        }
    }

    public void setExitApp(BannerEntity exitApp) {
        this.exitApp = exitApp;
        // Forwards the same banner to MainActivity so that its exit dialog can use it.
        MainActivity.Instance().setExitAppBanner(this.exitApp);
    }
    public void setPlayerService(PlayerServicePlus playerService) {
        mLibraryView.setPlayerService(playerService);
        mPlaylistView.setPlayerService(playerService);
    }
    public void setPlayerTitleBg(int id) {
        mPlayerTitle.setTitleBg(id);
    }

    public void setTopBannerEntity(BannerEntity topBannerEntity) {
        bannerEntity = topBannerEntity;
        // Storing the banner first lets showPresent reconsider the present icon straight away.
        showPresent();
    }

    public void showBottomPlaylist(Object obj, boolean fromDiscover) {
        mLibraryView.showBottomPlaylist(obj, fromDiscover);
    }

    public void showLoadingDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                // The isShowing check stops a second call from opening the dialog twice.
                if (!dialog.isShowing()){
                    dialog.showDialog(true);
                }
            }
        });
    }
    public void showPresent() {
        // Hidden on the me or library view, for pro users, or once CLOSE_ACTIVITY is stored;
        // otherwise shown only when a top banner is set, and with no banner the icon is left as it
        // was.
        if ((mCurrentView & fMe_view) != 0 || (mCurrentView & fLibrary_view) != 0) {
            mPlayerTitle.hidePresent();
        } else {
            UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
            if (userEntity != null && userEntity.isPro()){
                mPlayerTitle.hidePresent();
            } else {
                if (!SharedPreferencesUtils.getKey(activity, "CLOSE_ACTIVITY").equals("CLOSE_ACTIVITY")) {
                    if (bannerEntity != null) {
                        mPlayerTitle.showPresent();
                    }
                } else {
                    mPlayerTitle.hidePresent();
                }
            }
        }
    }
    public void showUnReadMsg(int num) {
        mLibraryView.showUnReadMsg(num);
        mPlaylistView.showUnReadMsg(num);
    }
    public void sniffer(String url) {
        mDiscoverView.startParseUrl(url);
    }

    public void switch2Library() {
        // The present is hidden before the tab changes; the library pop-up opens only when the
        // library holds a banner.
        hidePresent();
        mLibraryView.changeCurrentTab();
        if (mLibraryView.getBannerEntity() != null) {
            MainActivity.Instance().loadImageDialog(mLibraryView.getBannerEntity(), "library_pop_click_upgrade", "library_pop_click", "library_pop_show");
        }
    }

    public void switchShowView(int view) {
        // For example, switchShowView(fPlaylist_view) shows only the playlist, hides the help,
        // keeps the title visible and calls hidePlatterLeft(true).
        mBackPressedTimes = 0;
        mCurrentView = view;
        mDiscoverView.setVisibility((view & fDiscover_view) != 0 ? View.VISIBLE : View.GONE);
        mLibraryView.setVisibility((view & fLibrary_view) != 0 ? View.VISIBLE : View.GONE);
        mPlaylistView.setVisibility((view & fPlaylist_view) != 0 ? View.VISIBLE : View.GONE);
        mMeLayout.setVisibility((view & fMe_view) != 0 ? View.VISIBLE : View.GONE);
        dark(isDark());
        if ((view & fMe_view) != 0) {
            // Opening the me view asks MainActivity to fetch fresh user info.
            MainActivity.Instance().getUserInfoByGuid();
        }
        mPlayerTitle.showHelp((view & fDiscover_view) != 0);
        // The title bar is hidden only when the library bit is set, since the library shows
        // without it.
        mPlayerTitle.setVisibility((view & fLibrary_view) == 0 ? View.VISIBLE : View.GONE);
        if ((view & fDiscover_view) != 0) {
            mDiscoverView.setPlayTitleBg();
        }
        if ((view & fDiscover_view) != 0 || (view & fPlaylist_view) != 0 || (view & fMe_view) != 0) {
            // With the library bit combined with one of these views, the argument is false, so the
            // left platter is shown.
            mPlayerTitle.hidePlatterLeft((view & fLibrary_view) == 0);
        }
    }

    public void updateDownloadTask() {
        mLibraryView.updateDownloadTaskNum();
    }

    public void updateSpeedUp() {
        mLibraryView.updateSpeedUp();
    }

    //清空播放列表云端相关的数据
    private void clearPlaylist() {
        // A remark whose items were all uploaded is removed together with its items; otherwise
        // only its items are removed and the remark stays.
        List<DataBaseManager.Remark> remarks = DataBaseManager.Instance(activity).getAsynRemarks();
        for (DataBaseManager.Remark remark : remarks) {
            if(DataBaseManager.Instance(activity).allRemarkItemsHasUpload(remark.getRemarkId())) {
                DataBaseManager.Instance(activity).removeRemarkAndItems(remark.getRemarkId());
            } else {
                DataBaseManager.Instance(activity).removeRemarkItems(remark.getRemarkId());
            }
        }
        DataBaseManager.Instance(activity).addFavorate("");
    }
    /**
     * Builds a new list of the items whose mTimeStamp is 0, in their input order; the input list
     * is not changed, and empty input gives an empty list.
     */
    private List<DataBaseManager.LibraryItem> getZeroData(List<DataBaseManager.LibraryItem> libraryItems) {
        List<DataBaseManager.LibraryItem> list = new ArrayList<DataBaseManager.LibraryItem>();
        for(int i = 0; i < libraryItems.size(); i++) {
            DataBaseManager.LibraryItem libraryItem = libraryItems.get(i);
            if(libraryItem.mTimeStamp == 0) {
                list.add(libraryItem);
            }
        }
        return list;
    }
}
