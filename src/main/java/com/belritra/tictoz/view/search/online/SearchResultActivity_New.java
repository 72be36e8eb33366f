/*
 * Takes a keyword or link, sends it to LinkMobileUtil as a search and shows the results in a paged
 * list with inline preview, single and batch download and playlist actions. Input from the intent,
 * the edit box, the channel labels or a popup goes through enterKeyWord2Search and initAndSearch.
 * Those sort it into one of four result types, build the request URL in mSearchContent and call
 * startSearch. The async onSearchResponse callback passes the JSON to showData, which fills the
 * shared mList behind the adapter. Per-item parses start in parse, and onParseRemoteResponse
 * matches each reply to its item by callback id and feeds either the inline player or the download
 * dialog. Callback ids, type, loadMore and clear are shared state that decide which responses are
 * accepted and whether the list is replaced or extended.
 */
package com.belritra.tictoz.view.search.online;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.tictoz.DataBaseManager;
import com.belritra.tictoz.LinkApplication;
import com.belritra.tictoz.LoadingView;
import com.belritra.tictoz.MidLayoutViewPlus;
import com.belritra.tictoz.R;
import com.belritra.tictoz.business.DownloadLimit;
import com.belritra.tictoz.config.DataTrace;
import com.belritra.tictoz.config.LinkConfig;
import com.belritra.tictoz.custom.CustomToast;
import com.belritra.tictoz.custom.FloatMenu;
import com.belritra.tictoz.custom.LabelsView;
import com.belritra.tictoz.custom.ParabolaView;
import com.belritra.tictoz.custom.SearchGuardView;
import com.belritra.tictoz.custom.SearchGuardViewNew;
import com.belritra.tictoz.custom.manager.CustomLinearLayoutManager;
import com.belritra.tictoz.custom.text.CustomTextSkinView;
import com.belritra.tictoz.custom.title.CustomTitleSkinView;
import com.belritra.tictoz.db.search.RecordsDao;
import com.belritra.tictoz.dialog.BottomPlayListDialogPlus;
import com.belritra.tictoz.dialog.KeywordLimitDialog;
import com.belritra.tictoz.dialog.SingleDownloadDialog;
import com.belritra.tictoz.dialog.TimeLimitProDialog;
import com.belritra.tictoz.dialog.resource.FixScriptDialog;
import com.belritra.tictoz.entity.BannerEntity;
import com.belritra.tictoz.entity.BaseMultiEntity;
import com.belritra.tictoz.entity.BroadcastEntity;
import com.belritra.tictoz.entity.LibraryFileItem;
import com.belritra.tictoz.entity.OriginDownloadData;
import com.belritra.tictoz.entity.OriginParseData;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.tictoz.entity.SearchResults;
import com.belritra.tictoz.music.MusicContent;
import com.belritra.tictoz.music.player.MusicPlayerList;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.belritra.tictoz.net.CookiesManagerUtils;
import com.belritra.tictoz.picasso.PicassoUtils;
import com.belritra.tictoz.pop.CustomPopMenu;
import com.belritra.tictoz.pop.bean.PopMenuItem;
import com.belritra.tictoz.pop.menu.base.BasePoppuWindow;
import com.belritra.tictoz.presenter.advertise.AdvPresenter;
import com.belritra.tictoz.presenter.advertise.AdvView;
import com.belritra.tictoz.router.IntentHelper;
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.belritra.tictoz.utils.KeyBoardHelper;
import com.belritra.tictoz.utils.Platform;
import com.belritra.tictoz.utils.TikTokChannelPlaylistUtil;
import com.belritra.tictoz.utils.TimeLimitMoreThan60;
import com.belritra.tictoz.utils.YouTubeChannelPlaylistUtil;
import com.belritra.tictoz.view.browser.DiscoverActivity;
import com.belritra.tictoz.view.browser.WebLoginDiscoverActivity;
import com.belritra.tictoz.view.search.adapter.SearchResultAdapter_New;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.NetWorkUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;
import com.kcode.lib.utils.http.HttpEntity;
import com.kcode.lib.utils.permission.PermissionUtils;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.PosterHandler;
import com.yolanda.nohttp.download.DownloadListener;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Acts as the single search and parse listener of LinkMobileUtil, and also as the player,
 * playlist, loading-view, parabola, folder-location and advert callback target. Every callback
 * runs against the same activity fields, so a search, a preview parse and a dialog parse can all
 * be in flight at once and are kept apart only by the stored callback ids.
 */
public class SearchResultActivity_New extends BaseSearchActivity implements CustomTitleSkinView.TitleListener , OnSearchListener, OnParseRemoteUrlListener, ParabolaView.ParabolaStateListener, LocalFolderUpgrade.UpdateLocationListener, LoadingView.LoadingViewListener, PlayerServicePlus.PlayMusicChangeListener, DataBaseManager.PlaylistListener, AdvView {

    /**
     * Values stored in type. initAndSearch sets them from the input, or autoSearch sets keyword
     * for a preloaded detail response. showLoading, showDataComplete, showNoData and the click
     * handlers read them to pick header cards, float-menu visibility and the download path. type
     * stays -1 until the first search is classified.
     */
    public static final int SEARCH_RESULT_TYPE_CHANNEL = 3;
    public static final int SEARCH_RESULT_TYPE_KEYWORD = 2;
    public static final int SEARCH_RESULT_TYPE_PLAYLIST = 4;
    public static final int SEARCH_RESULT_TYPE_URL = 1;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected. playSingleMusic,
     * onNextPlaylistItem and onNewPlaylistItem use it without a null check, so they need the bound
     * service to be connected.
     */
    private PlayerServicePlus playerService;
    private ServiceConnection mPlayerServiceConnection;

    /**
     * Set by every initAndSearch call. The next showData that carries data empties the list once
     * and then resets this flag, so a new search replaces the rows while later pages are appended
     * to them.
     */
    private boolean clear;
    /**
     * Built by showData when a response holds data.info, which is a single parsed link, and set
     * back to null by any list response. The tv_download click reuses this entity and
     * singleOriginDownloadData to open the dialog without a new parse.
     */
    private SearchResultEntity mSingleSearchResultEntity;
    private OriginDownloadData singleOriginDownloadData;
    private boolean autoSearch;
    /**
     * All three keys start from EXTRA_KEYWORD and are reset together by enterKeyWord2Search.
     * keyWord later becomes the raw typed text for keyword searches. The tab key is what
     * channel-label changes rebuild from. initAndSearch overwrites the batch key with the full tab
     * URL for the channel batch button.
     */
    private String keyWord;
    private String keySearchWordTab;
    private String keySearchWordBatch;
    /**
     * The current request URL. initAndSearch, startSearch and the paging code rewrite it.
     * onSearchResponse drops a non-TikTok response when the URL actually sent, mSearchUrl, no
     * longer equals this value.
     */
    private String mSearchContent;
    /**
     * Format string whose %s takes the URL-encoded keyword. It gets a fresh "&t=" timestamp at
     * startup and on each enterKeyWord2Search. getMoreUrl can rebuild it with a TikTok token, and
     * showData switches it to the SoundCloud format for the error 10002 fallback.
     */
    private String mFormatUrl;
    private int currentSite;
    /**
     * Page counter. showData increments it each time it appends the "more" marker, and getMoreUrl
     * sends it as &page= for SoundCloud, 4Shared and Jamendo. Example: after the first page
     * currentPage is 1, so the second request asks for &page=1. enterKeyWord2Search resets it to
     * 0.
     */
    private int currentPage = 0;
    /**
     * Mirrors every result row that showData appends and is emptied by clearData, together with
     * mList.
     */
    private List<SearchResultEntity> batchDownloadList;
    private List<SearchResultEntity> selectDownloadList;

    /**
     * Running sum of the vertical scroll deltas, reset to 0 by initAndSearch together with the
     * scroll to the top.
     */
    private int mScrollHeight = 0;
    private int type = -1;
    /**
     * Holds the id of the latest parse request. While it is -1 no parse has started and
     * onParseRemoteResponse ignores every reply.
     */
    private int mParseCallbackId = -1;
    /**
     * Id of the latest search request. Only a response with this id is shown, so a late reply to
     * an older search is dropped.
     */
    private int mSearchCallbackId = -1;
    private int mAssociateCallbackId = -1;
    /**
     * True only while the first tab of a channel is loaded. On error 10002 showData passes it to
     * showNoData, which then hides the channel header card.
     */
    private boolean isAllChannelNoData;
    /**
     * The last list page parsed from a response. loadMore and getMoreUrl read nextPage and
     * nextPageToken from it, and showNoData copies its fit list.
     */
    private SearchResults searchResults;
    private SearchResultAdapter_New searchResultAdapter;
    /**
     * True while the list is being dragged or is settling, false once the list is idle.
     */
    private boolean scrolling;
    /**
     * The last row picked in the download dialog's list. Event 40002 replays it through
     * setSelectData.
     */
    private int selectPosition;
    private Object selectObj;
    /**
     * The entity whose inline preview was requested last. The loading view's retry parses this
     * entity again.
     */
    private SearchResultEntity mCurParseEntity;
    private BottomPlayListDialogPlus bottomPlayListDialog;
    private SingleDownloadDialog singleDownloadDialog;
    protected FixScriptDialog mFixScriptDialog;

    /**
     * Injected by xUtils from the layout. The labels view holds the Videos, Shorts/Live style tabs
     * whose selected index chooses the channel URL suffix in initAndSearch.
     */
    @ViewInject(R.id.ct_search_tab_channel)
    private CommonTabLayout mCtSearchTabChannel;
    @ViewInject(R.id.label_channel)
    private LabelsView mLabelChannel;
    private ArrayList<String> mChannelTitles = new ArrayList<>();
    private ArrayList<String> mLabelChannelList = new ArrayList<>();

    @ViewInject(R.id.cs_search_result_url_channel)
    private ConstraintLayout csSearchResultUrlChannel;
    @ViewInject(R.id.cs_search_result_url_playlist)
    private ConstraintLayout csSearchResultUrlPlaylist;
    @ViewInject(R.id.tv_channel_download)
    private CustomTextSkinView tvChannelDownload;
    @ViewInject(R.id.tv_channel_num)
    private TextView tvChannelNum;
    @ViewInject(R.id.tv_channel_name)
    private TextView tvChannelName;
    @ViewInject(R.id.tv_playlist_download)
    private CustomTextSkinView tvPlaylistDownload;
    @ViewInject(R.id.tv_playlist_num)
    private TextView tvPlaylistNum;
    @ViewInject(R.id.tv_playlist_creat)
    private TextView tvPlaylistCreate;
    @ViewInject(R.id.tv_playlist_title)
    private TextView tvPlaylistTitle;
    @ViewInject(R.id.if_channel_img)
    private ImageFilterView ifChannelImg;
    @ViewInject(R.id.if_playlist_img)
    private ImageFilterView ifPlaylistImg;
    /**
     * Used only by onDownloadLimitAdsWatched to animate a queued download toward the title bar's
     * download icon.
     */
    @ViewInject(R.id.iv_parabola2)
    private ParabolaView mParabolaBottom;
    @ViewInject(R.id.loading_view)
    private LoadingView mLoading;
    /**
     * Shown once as a download hint. The SEARCH_RESULT_DOWNLOAD_GUARD preference key decides
     * whether it may appear.
     */
    @ViewInject(R.id.search_guard)
    private SearchGuardViewNew mGuard;

    private FloatMenu floatMenu;
    /**
     * True when a parse comes from the inline preview, false after a tv_download tap.
     * onParseRemoteResponse opens the login page for error 10003 only while it is true.
     */
    private boolean isSearchPreview = true;
    /**
     * Stays false until showData receives data. While it is false, onSearchResponse requests
     * adverts for non-pro users. enterKeyWord2Search and label changes reset it.
     */
    private boolean isLoadAdData = false;
    /**
     * floatShow is true after the show-float broadcast and is cleared when the float player
     * closes. closeByUser is set by event 8002 and keeps scrolling from reopening the float player
     * until the preview row is back on screen.
     */
    private boolean floatShow;
    private boolean isActivityVisible;
    private boolean closeByUser;
    /**
     * Keeps page requests from overlapping. loadMore() sets it before it requests a page, and the
     * end of showData clears it. The early-return paths in showData leave it unchanged.
     */
    private boolean loadMore;
    /**
     * Set when the last search response carries error 10003. While it is true, onResume runs the
     * search again, so coming back from a login page retries it.
     */
    private boolean isPrivateLogin;
    /**
     * Read again from EXTRA_AUTO_PARSE_DOWNLOAD on every initAndSearch call. autoParseDownload
     * consumes it after the first results arrive, and a typed search clears it.
     */
    private boolean parseDownload;
    /**
     * Set false when a preview parse fails, and set back by the adapter callback or a new typed
     * search. The scroll listener opens the float player only while it is true.
     */
    private boolean isVideoShowLoadSuccess = true;
    @ViewInject(R.id.ll_youtube_login)
    private LinearLayout mLlYoutube;
    @ViewInject(R.id.ll_youtube_private)
    private LinearLayout mLlYoutubePrivate;
    /**
     * The URL actually sent, after the TikTok rewrite and the marker parameters. mSearchContent is
     * the URL as the screen tracks it.
     */
    private String mSearchUrl = "";
    private String mError = "";
    @ViewInject(R.id.tv_login_tip)
    private CustomTextSkinView tvLoginTip;
    @ViewInject(R.id.tv_tip_introduce)
    private CustomTextSkinView tvTipIntroduce;
    @ViewInject(R.id.ll_data)
    private LinearLayout mLlData;
    @ViewInject(R.id.tv_youtube_login)
    private CustomTextSkinView tvYoutubeLogin;
    /**
     * Fit entries copied from the last response that had any. A later response with none leaves
     * this list as it was.
     */
    private List<SearchResults.FitBean> searchFitList = new ArrayList<>();
    /**
     * Set when a search returns 20002. While it is set, the loading view's retry opens
     * mFixScriptDialog instead of searching again. showLoading and a submit in that dialog clear
     * it.
     */
    private boolean searchScriptError;
    private boolean isLoadBannerView = false;
    private boolean setVideoInfo;
    private TimeLimitProDialog upgradeProDialog;
    /**
     * The same flag for parse requests. It is read only when the retry happens while the download
     * dialog is showing, and startParseUrl clears it.
     */
    private boolean parseScriptError;
    /**
     * Issues local ids for special-search entities that skip a remote parse. incrementAndGet
     * starts at 1, so those ids pass the getCallbackId() > 0 checks used for cached data.
     */
    private AtomicInteger callbackIdCounter;
    private BannerEntity exitApp;



    private AdvPresenter mAdvPresenter = new AdvPresenter(this);


    /**
     * Set in onDestroy so that the delayed loadMore runnables posted by the scroll listener return
     * without touching the list.
     */
    private boolean isSearchDestroyed = false;



    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_result_new;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        // No presenters are registered through the base class. The advert presenter is created
        // directly in the field above.
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean searchAndSetText() {
        // Tells the base class whether to search and fill the text box. autoSearch reads the value
        // from EXTRA_AUTO_SEARCH.
        return autoSearch;
    }

    @Override
    protected void initAutoSearchFlag() {
        // Clears the flag after the base setup. autoSearch sets it again from the intent during
        // initEvent.
        super.initAutoSearchFlag();
        autoSearch = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scroll listener opens the float player only while this screen is visible.
        isActivityVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Order matters: dismiss the pro dialog, mark the screen destroyed so queued loadMore
        // runnables stop, detach the player listener, then unbind the connection created in
        // bindPlayerService.
        super.onDestroy();
        if (upgradeProDialog != null) {
            upgradeProDialog.dismiss();
            upgradeProDialog = null;
        }
        isSearchDestroyed = true;
        if (playerService != null) {
            playerService.removeListener(this);
        }
        unbindService(mPlayerServiceConnection);
    }


    @Override
    protected int getMaxWidth() {
        return (int) getResources().getDimension(R.dimen.dp216);
    }

    @Override
    protected void initFixScriptDialog() {
        // Submitting this dialog clears searchScriptError, so the next retry from the loading view
        // runs a real search again.
        mFixScriptDialog = new FixScriptDialog(this);
        mFixScriptDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... values) {
                searchScriptError = false;
            }
        });
    }

    @Override
    protected void showFixScriptDialog() {
        // Starts the script routine only if the dialog is not already showing, so repeated retry
        // taps do not restart it.
        if (!mFixScriptDialog.isShowing()) {
            mFixScriptDialog.startFixScript();
        }
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Order of steps matters. The adapter must exist before autoSearch, which calls initPlayer
        // on it. initTab reads keyWord, so the intent extras are read first. The search and parse
        // listeners are registered before any request so the replies reach this screen. mFormatUrl
        // and the callback counter are built before autoSearch and the first clicks that use them.
        super.initEvent(savedInstanceState);
        //上沉浸代码
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mGuard.getTitle());
        }
        floatMenu = new FloatMenu(this);

        if (getIntent() != null) {
            // All four keys start from the same EXTRA_KEYWORD text. Later code moves them apart:
            // the tab and batch keys follow channel URLs and keyWord follows the raw keyword.
            mSearchContent = getIntent().getStringExtra("EXTRA_KEYWORD");
            keyWord = getIntent().getStringExtra("EXTRA_KEYWORD");
            keySearchWordTab = getIntent().getStringExtra("EXTRA_KEYWORD");
            keySearchWordBatch = getIntent().getStringExtra("EXTRA_KEYWORD");
        }
        initTab();

        // Makes this activity the parse and search listener of the shared LinkMobileUtil. Replies
        // from every request therefore come here and are filtered by callback id.
        LinkMobileUtil.get().setParseListener(this);
        LinkMobileUtil.get().setSearchListener(this);
        initAdapter();
        initListener();
        getDownloadCount();
        initBottomDialog(this);
        initSingleDialog();
        initUnity();
        initAdsAndPro();
        LocalFolderUpgrade.Instance().setListener(this);
        initCallbackIdCounter();
        // The "&t=" millisecond timestamp makes each session's search URL different.
        mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&t=" + System.currentTimeMillis();
        autoSearch();
        bindPlayerService();
        initFixScriptDialog();
    }

    private void initCallbackIdCounter() {
        // Ids count from 1 per screen instance. See DownloadInstagram for how they are used.
        callbackIdCounter = new AtomicInteger();
    }

    /**
     * There are two start paths. EXTRA_SEARCH_DETAIL carries a ready response JSON that is shown
     * at once as a keyword result without a network request. Otherwise EXTRA_AUTO_SEARCH starts a
     * normal search with the intent text. Both paths first fill the title box with the text.
     */
    private void autoSearch() {
        autoSearch = getIntent().getBooleanExtra("EXTRA_AUTO_SEARCH", false);
        String searchDetail = getIntent().getStringExtra("EXTRA_SEARCH_DETAIL");
        // Reads the stored APP_EXIT banner JSON from preferences into exitApp.
        exitApp=(BannerEntity) GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(this,"APP_EXIT"), BannerEntity.class);
        currentSite = 0;
        if (!TextUtils.isEmpty(mSearchContent)) {
            mTitle.setText(mSearchContent);
            mTitle.setTextSelection(mSearchContent);
        }

        if (!TextUtils.isEmpty(searchDetail)) {
            searchResultAdapter.initPlayer();
            type = SEARCH_RESULT_TYPE_KEYWORD;
            // Builds the same URL a live keyword search would use, so later paging starts from the
            // right request.
            mSearchContent = String.format(mFormatUrl, keyWord);
            showData(searchDetail);
            return;
        }

        if (autoSearch) {
            searchResultAdapter.initPlayer();
            initAndSearch(mFormatUrl, mSearchContent, true);
        }
    }

    /**
     * Runs once per flag value after showData fills the list. Index 1 is the first result because
     * showData keeps a header entity of item type 3 at index 0. The dialog opens in loading state
     * only when that result has no cached parse. A list with only the header just consumes the
     * flag.
     */
    private void autoParseDownload() {
        if (parseDownload) {
            parseDownload = false;
            if (searchResultAdapter.getData().size() <= 1) {
                return;
            }
            SearchResultEntity resultEntity = (SearchResultEntity) searchResultAdapter.getData().get(1);
            if (resultEntity.getCallbackId() <= 0 || resultEntity.getDownloadData() == null) {
                // Download data built from the entity itself lets the dialog show the title and
                // cover while the real parse started on the next line is running.
                OriginDownloadData fackDownloadData = OriginDownloadData.getFackDownloadData(resultEntity);
                startParseUrl(resultEntity);
                singleDownloadDialog.showLoading(resultEntity, fackDownloadData, true);
            }
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. The listener is added once the service
     * connects and removed when it disconnects or the screen is destroyed.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
                playerService = binder.getService();
                playerService.setListener(SearchResultActivity_New.this);
                // The title bar's player widget is wired to the service as soon as it connects.
                mTitle.initPlayer(playerService, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playerService.removeListener(SearchResultActivity_New.this);
                playerService = null;
            }
        };

        //绑定音乐服务
        bindService(new Intent(this, PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * mList is the adapter's own data list. showData, clearData and onAdvResponse change it
     * directly and then notify the adapter, so every list change goes through this one object.
     */
    private void initAdapter() {
        mList = new ArrayList<>();
        batchDownloadList = new ArrayList<>();
        selectDownloadList = new ArrayList<>();
        searchResultAdapter = new SearchResultAdapter_New(mRv, mList, this, new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                if (data instanceof BroadcastEntity) {
                    BroadcastEntity broadcastEntity = (BroadcastEntity) data;
                    bannerClick(broadcastEntity, "search_result_");
                }
            }
        });
        mRv.setLayoutManager(new CustomLinearLayoutManager(this));
        mRv.setAdapter(searchResultAdapter);
        searchResultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                BaseMultiEntity baseMultiEntity = (BaseMultiEntity) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.iv_close:
                        showRemoveAdDiaolg("search_result_");
                        break;
                    case R.id.iv_cover:
                        if (baseMultiEntity instanceof SearchResultEntity) {
                            SearchResultEntity data = (SearchResultEntity) baseMultiEntity;
                            // Only link-based results with bit 4 open a cover preview, using the
                            // thumbnail as the image.
                            if ((type == SEARCH_RESULT_TYPE_URL && data.getBit() == 4)) {
                                IntentHelper.toCoverPreview(SearchResultActivity_New.this, data.getUrl(), data.getThumbnail(), -1);
                            }
                        }
                        break;
                    case R.id.iv_download_img://下载图标
                        if (baseMultiEntity instanceof SearchResultEntity) {
                            SearchResultEntity resultEntity = (SearchResultEntity) baseMultiEntity;
                            // For link, channel and playlist results, bit 4 items are saved
                            // straight away: after the download-limit and network checks their
                            // thumbnail is downloaded. Other items go through DownloadInstagram,
                            // which handles special-search entities locally. Only when it declines
                            // is the click counted.
                            if ((type == SEARCH_RESULT_TYPE_URL
                                    || type == SEARCH_RESULT_TYPE_CHANNEL
                                    || type == SEARCH_RESULT_TYPE_PLAYLIST)) {
                                if (resultEntity.getBit() == 4) {
                                    if (downloadLimit(resultEntity, resultEntity.getUrl(), false)) {
                                        return;
                                    }
                                    if (!NetWorkUtils.isNetAvaliable(SearchResultActivity_New.this)) {
                                        CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.error_please_check_network), 0);
                                        return;
                                    }
                                    downloadInstagramPhoto(resultEntity);
                                    return;
                                } else {
                                    if (DownloadInstagram(resultEntity)) {
                                        return;
                                    } else {
                                        DataTrace.dataTrace(SearchResultActivity_New.this, "search_result_dl", null);
                                    }
                                }
                            } else {
                                DataTrace.dataTrace(SearchResultActivity_New.this, "search_result_dl", null);
                            }
                        }

                        break;
                    case R.id.iv_more:
                        showPop(view, baseMultiEntity);
                        break;
                    case R.id.tv_title://标题
                        toSite(baseMultiEntity);
                        break;
                    case R.id.tv_download://单个详细下载
                        // Marks the next parse as a dialog parse, so a 10003 reply does not open
                        // the login page.
                        isSearchPreview = false;
                        if (baseMultiEntity instanceof SearchResultEntity) {
                            SearchResultEntity resultEntity = (SearchResultEntity) baseMultiEntity;
                            if (type == SEARCH_RESULT_TYPE_URL
                                    || type == SEARCH_RESULT_TYPE_CHANNEL
                                    || type == SEARCH_RESULT_TYPE_PLAYLIST) {
                                if (resultEntity.getBit() == 4) {
                                    if (downloadLimit(resultEntity, resultEntity.getUrl(), false)) {
                                        return;
                                    }
                                    if (!NetWorkUtils.isNetAvaliable(SearchResultActivity_New.this)) {
                                        CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.error_please_check_network), 0);
                                        return;
                                    }
                                    downloadInstagramPhoto(resultEntity);
                                    return;
                                } else {
                                    if (DownloadInstagram(resultEntity)) {
                                        return;
                                    }
                                    //默认页面是加载缓存
                                    if (resultEntity.getCallbackId() > 0 && resultEntity.getDownloadData() != null) {
                                        singleDownloadDialog.setCallbackId(resultEntity.getCallbackId());
                                        singleDownloadDialog.loadData(resultEntity, resultEntity.getDownloadData(), false);
                                    } else {
                                        // After a single-link response the parsed data is already
                                        // in mSingleSearchResultEntity under the search's callback
                                        // id, so it is reused. Otherwise a parse starts and the
                                        // dialog waits for the reply with the same id.
                                        if (mSingleSearchResultEntity != null) {
                                            singleDownloadDialog.setCallbackId(singleUrlCallbackId);
                                            singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);
                                        } else {
                                            OriginDownloadData fackDownloadData = OriginDownloadData.getFackDownloadData(resultEntity);
                                            startParseUrl(resultEntity);
                                            singleDownloadDialog.showLoading(resultEntity, fackDownloadData, true);
                                        }

                                    }
                                }


                            } else if (type == SEARCH_RESULT_TYPE_KEYWORD) {
                                //默认页面是加载缓存
                                if (resultEntity.getCallbackId() > 0 && resultEntity.getDownloadData() != null) {
                                    singleDownloadDialog.setCallbackId(resultEntity.getCallbackId());
                                    singleDownloadDialog.loadData(resultEntity, resultEntity.getDownloadData(), false);
                                } else {
                                    OriginDownloadData fackDownloadData = OriginDownloadData.getFackDownloadData(resultEntity);
                                    startParseUrl(resultEntity);
                                    singleDownloadDialog.showLoading(resultEntity, fackDownloadData, true);
                                }
                            }
                            DataTrace.dataTrace(SearchResultActivity_New.this, "search_dl_more_format", null);
                        }
                        // The key is written before showSearchGuard is called, so that call always
                        // takes its hide branch. The guard therefore does not show after the first
                        // tap.
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity_New.this,"SEARCH_RESULT_DOWNLOAD_GUARD"))){
                            SharedPreferencesUtils.setKey(SearchResultActivity_New.this,"SEARCH_RESULT_DOWNLOAD_GUARD","SEARCH_RESULT_DOWNLOAD_GUARD");
                            showSearchGuard();
                        }
                        break;
                }
            }
        });
        // Starts an inline preview. A row that is already parsed plays from cache. Otherwise the
        // running video stops and a parse starts. Its id is stored on the entity and in the
        // adapter so the reply is routed to the preview.
        searchResultAdapter.setParseListener(new SearchResultAdapter_New.ParseListener() {
            @Override
            public void onParse(SearchResultEntity resultEntity) {
                isSearchPreview = true;
                mCurParseEntity = resultEntity;
                //这里点击视频停止悬浮播放
                sendBroadcast(new Intent("android.intent.action.com.belritra.tictoz.action_close_float_video"));
                // The default video URL is used first and the default audio URL second. Example: a
                // video with an empty URL and an audio with URL "a" gives url "a". isMusic stays
                // false there because it only checks whether a default video exists.
                if (resultEntity.getCallbackId() > 0 && resultEntity.getDownloadData() != null) {
                    OriginDownloadData downloadData = resultEntity.getDownloadData();
                    downloadData.getData().setDefaultAudio();
                    downloadData.getData().setDefaultVideo();
                    String url = "";
                    if (downloadData.getData().getDefaultVideo() == null) {
                        if (downloadData.getData().getDefaultAudio() != null && !TextUtils.isEmpty(downloadData.getData().getDefaultAudio().getUrl())) {
                            url = downloadData.getData().getDefaultAudio().getUrl();
                        }
                    } else {
                        if (downloadData.getData().getDefaultVideo() != null && !TextUtils.isEmpty(downloadData.getData().getDefaultVideo().getUrl())) {
                            url = downloadData.getData().getDefaultVideo().getUrl();
                        } else if (downloadData.getData().getDefaultAudio() != null && !TextUtils.isEmpty(downloadData.getData().getDefaultAudio().getUrl())) {
                            url = downloadData.getData().getDefaultAudio().getUrl();
                        }
                    }

                    boolean isMusic = downloadData.getData().getDefaultVideo() == null;
                    if (!TextUtils.isEmpty(url)) {
                        searchResultAdapter.setVideoInfo(url, downloadData.getData().getInfo().getTitle(), downloadData.getData().getInfo().getThumbnail(), isMusic);
                        // The float player gets url, title, thumbnail and isMusic joined by commas
                        // in that order.
                        sendBroadcast(new Intent("android.intent.action.com.belritra.tictoz.action_set_float_video_msg").putExtra("EXTRA_PARAMS", url + "," + downloadData.getData().getInfo().getTitle() + "," + downloadData.getData().getInfo().getThumbnail() + "," + isMusic));
                    }

                    // The scroll listener opens the float player only after preview info has been
                    // set.
                    setVideoInfo = true;
                } else {
                    searchResultAdapter.stopVideo();
                    mParseCallbackId = parse(resultEntity.getUrl());
                    resultEntity.setCallbackId(mParseCallbackId);
                    searchResultAdapter.setParseId(mParseCallbackId);
                    setVideoInfo = false;
                }


            }
        });
        // One-click download. Non-pro users get the upgrade dialog and no download when the
        // duration is over 60 minutes. An empty duration skips that check.
        searchResultAdapter.setParabolaCallback(new SearchResultAdapter_New.parabolaCallback() {
            @Override
            public void onParabola(View view, ParabolaView parabolaView, int position, BaseMultiEntity baseMultiEntity) {
                if (baseMultiEntity instanceof SearchResultEntity) {

                    SearchResultEntity data = (SearchResultEntity) baseMultiEntity;
                    String duration = data.getDuration();
                    if (TextUtils.isEmpty(duration)) {

                    } else {
                        if (!LinkApplication.getApplication().isPro()) {
                            if (TimeLimitMoreThan60.isGreaterThan60Minutes(duration)) {
                                initUpgradeProDialog();
                                return;

                            }

                        }

                    }
                }


                // The animation runs only when DownloadLimit allows it. fastDownload still runs
                // and does its own limit check.
                if (!DownloadLimit.getInstance().limitNoParabolaView()) {
                    parabolaView.startParabola(SearchResultActivity_New.this, parabolaView.createAnimLayout(SearchResultActivity_New.this), mTitle.getDownload(), 600);
                }

                fastDownload(view, baseMultiEntity);


            }
        });

        // Any float player is closed first. Type 1 hides the float menu and every other value
        // shows it.
        searchResultAdapter.setFloatMenuShowListener(new SearchResultAdapter_New.OnFloatMenuShowListener() {
            @Override
            public void OnFloatMenuShow(int type) {
                Log.d("search_result_view", "OnFloatMenuShow: 执行了这里");
                Log.d("search_result_view", "OnFloatMenuShow: "+type);
                closeFloatPlayer();
                if (type==1){
                    floatMenu.dismiss();

                }else {
                    floatMenu.show();

                }
            }
        });

        searchResultAdapter.setOnVideoSuccessScrollShowListener(new SearchResultAdapter_New.OnVideoSuccessScrollShowListener() {
            @Override
            public void OnVideoSuccessScrollShow(boolean b) {
                isVideoShowLoadSuccess=b;
            }
        });

        // Opens the behaviour URL of the first broadcast, and only when that URL is not empty.
        searchResultAdapter.setOnSearchAdItemClickListener(new SearchResultAdapter_New.OnSearchAdItemClickListener() {
            @Override
            public void onSearchAdItemClick(BannerEntity bannerEntity) {
                if (bannerEntity.getBroadcasts() != null && bannerEntity.getBroadcasts().size() > 0) {
                    if (bannerEntity.getBroadcasts().get(0).getBehavior() != null && !TextUtils.isEmpty(bannerEntity.getBroadcasts().get(0).getBehavior().getUrl())) {
                        String url = bannerEntity.getBroadcasts().get(0).getBehavior().getUrl();
                        IntentHelper.toWeb(SearchResultActivity_New.this, url);
                    }
                }

            }
        });

        searchResultAdapter.setLoadingListener(this);

    }

    /**
     * The guard appears only while the preference key is empty. Once onGotIt or the first download
     * tap has stored it, the guard is hidden.
     */
    private void showSearchGuard(){
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this,"SEARCH_RESULT_DOWNLOAD_GUARD"))){
            mGuard.showGuard();
        }else {
            mGuard.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one batch-download JSON from the default quality setting. A quality without "p" or
     * "P" is treated as audio: 192k and 320k keep their value and anything else, an empty value
     * included, becomes 128k. Otherwise known heights keep their value and others become 240p.
     * Example: "720P" contains "P", lowercases to "720p" and gives a video 720p job. Returns true
     * when it stops, false once the event is queued.
     */
    private boolean fastDownload(View view, BaseMultiEntity baseMultiEntity) {
        DataTrace.dataTrace(this, "search_dl_one_click_download",null);
        if (baseMultiEntity == null) {
            CustomToast.showToast(this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        // Both values stay empty when the entity is not a SearchResultEntity, and the empty JSON
        // then goes to the limit check.
        String batchDownload = "";
        String sourceUrl = "";
        if (baseMultiEntity instanceof SearchResultEntity) {


            SearchResultEntity entity = (SearchResultEntity) baseMultiEntity;

            List<SearchResultEntity> entities = new ArrayList<>();

            entities.add(entity);

            sourceUrl = entity.getUrl();

            String quality = LinkApplication.getApplication().getDefaultQuality();
            if (TextUtils.isEmpty(quality) || (!quality.contains("p") && !quality.contains("P"))) {


                switch (quality.toLowerCase()) {
                    case "192k":
                        batchDownload = LinkConfig.getBatchDownloadJson(this, entities, "music", "192k");


                        break;
                    case "320k":
                        batchDownload = LinkConfig.getBatchDownloadJson(this, entities, "music", "320k");

                        break;
                    default:
                        batchDownload = LinkConfig.getBatchDownloadJson(this, entities, "music", "128k");

                        break;
                }
            } else {

                switch (quality.toLowerCase()) {
                    case "240p":
                        batchDownload = LinkConfig.getBatchDownloadJson(this, entities, "video", "240p");
                        break;
                    case "360p":
                        batchDownload = LinkConfig.getBatchDownloadJson(this, entities, "video", "360p");
                        break;
                    case "480p":
                        batchDownload = LinkConfig.getBatchDownloadJson(this, entities, "video", "480p");
                        break;
                    case "720p":
                        batchDownload = LinkConfig.getBatchDownloadJson(this, entities, "video", "720p");

                        break;
                    case "1080p":
                        batchDownload = LinkConfig.getBatchDownloadJson(this, entities, "video", "1080p");

                        break;
                    case "1440p":
                        batchDownload = LinkConfig.getBatchDownloadJson(this, entities, "video", "1440p");
                        break;
                    case "2160p":
                        batchDownload = LinkConfig.getBatchDownloadJson(this, entities, "video", "2160p");


                        break;
                    default:

                        batchDownload = LinkConfig.getBatchDownloadJson(this, entities, "video", "240p");

                        break;
                }
            }
        }


        // true marks this request as a batch one in the limit check. When the limit applies, the
        // method returns before anything is sent.
        if (downloadLimit(batchDownload, sourceUrl, true)) {
            return true;
        }

        String finalBatchDownload = batchDownload;

        // The job is sent as event 20007 after 400 ms. The callback starts the parabola animation
        // before calling this method.
        getBaseHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBusManager.sendEvent(new EventBase<>(20007, finalBatchDownload));
            }
        }, 400);
        return false;
    }

    /**
     * Forwards the choice only for a position above 0, a non-null object and a showing dialog.
     * Position 0 is ignored.
     */
    public void setSelectData(int position, Object obj) {
        if (position <= 0) {
            return;
        }

        if (obj == null) {
            return;
        }

        if (!singleDownloadDialog.isShowing()) {
            return;
        }

        singleDownloadDialog.selectData(position, obj);
    }

    /**
     * Sends the close broadcast only while floatShow is set and clears it, so repeated calls send
     * at most one broadcast.
     */
    private void closeTabFloatPlayer() {
        if (floatShow) {
            L.e("VideoIndex", "closeFloat");
            floatShow = false;
            sendBroadcast(new Intent("android.intent.action.com.belritra.tictoz.action_close_float_video"));
        }
    }

    private void closeItemVideoPlay() {
        if (searchResultAdapter != null) {
            searchResultAdapter.intentBatchStopPlayer();
        }
    }

    /**
     * Closes the float player only while the adapter still shows the inline video.
     */
    private void closeFloatPlayer() {
        if (searchResultAdapter.isVideoShow()) {
            closeTabFloatPlayer();
        }
    }

    private void initListener() {
        mLoading.setListener(this);
        mGuard.setListener(new SearchGuardView.onSearchGuardListener() {
            @Override
            public void onGotIt() {
                // Storing the key keeps the guard hidden on later visits.
                SharedPreferencesUtils.setKey(SearchResultActivity_New.this,"SEARCH_RESULT_DOWNLOAD_GUARD","SEARCH_RESULT_DOWNLOAD_GUARD");
                mGuard.setVisibility(View.GONE);
            }
        });
        // A tab change hides the batch button, resets the advert and paging flags and reloads. The
        // suffix is trimmed from keySearchWordTab so that initAndSearch adds the suffix of the
        // newly selected label. Example: a YouTube ".../videos" link with tab 1 selected is
        // searched as ".../shorts".
        mLabelChannel.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                tvChannelDownload.setVisibility(View.GONE);
                isLoadAdData = false;
                loadMore = false;
                searchResultAdapter.initPlayer();
                closeTabFloatPlayer();
                if (keySearchWordTab.contains("tiktok")){
                    initAndSearch(mFormatUrl, TikTokChannelPlaylistUtil.trimTiktokUrlSuffix(keySearchWordTab), true);
                }else {
                    initAndSearch(mFormatUrl, YouTubeChannelPlaylistUtil.trimUrlSuffix(keySearchWordTab), true);
                }
            }
        });

        tvChannelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel button passes keySearchWordBatch, which initAndSearch set to the
                // full tab URL. The playlist button passes keySearchWordTab and the float ball
                // passes batchUrl. The last argument is "1" for these two buttons and "0" for the
                // ball.
                DataTrace.dataTrace(SearchResultActivity_New.this, "search_dl_batch_channel", null);
                closeItemVideoPlay();
                IntentHelper.toSearchBatch(SearchResultActivity_New.this, keySearchWordBatch, "1");
            }
        });

        tvPlaylistDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTrace.dataTrace(SearchResultActivity_New.this, "search_dl_batch_playlist", null);
                closeItemVideoPlay();
                IntentHelper.toSearchBatch(SearchResultActivity_New.this, keySearchWordTab, "1");
            }
        });

        floatMenu.setOnClickBallListener(new FloatMenu.OnClickBallListener() {
            @Override
            public void onClickBall() {
                if (!TextUtils.isEmpty(batchUrl)) {
                    DataTrace.dataTrace(SearchResultActivity_New.this, "search_dl_batch_show", null);
                    closeItemVideoPlay();
                    IntentHelper.toSearchBatch(SearchResultActivity_New.this, batchUrl, "0");
                }
            }
        });



        // Runs on Go or Done. The labels are rebuilt for the platform named in the text, and the
        // first label is selected. A YouTube link holding both a video and a list, when the
        // overlay permission is granted, gets a tip broadcast instead of a search. Text that is
        // not a URL opens the keyword limit dialog, so this box starts searches only for URLs.
        mTitle.getEdit_search().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    searchResultAdapter.initPlayer();
                    clearClipboardManager();//清除剪切板内容
                    isFirstSearch = true;
                    tvChannelDownload.setVisibility(View.GONE);
                    isVideoShowLoadSuccess=true;
                    mLabelChannel.setLabels(null);
                    mChannelTitles.clear();
                    mLabelChannelList.clear();
                    if (mTitle.getText().contains("tiktok")){
                        mChannelTitles.add(getString(R.string.videos));
                        mChannelTitles.add(getString(R.string.shorts));
                        mChannelTitles.add(getString(R.string.live));
                    }else {
                        mChannelTitles.add(getString(R.string.videos));
                        mChannelTitles.add(getString(R.string.youtube_shorts));
                        mChannelTitles.add(getString(R.string.youtube_live));
                    }


                    for (int i = 0; i < mChannelTitles.size(); i++) {
                        mLabelChannelList.add(mChannelTitles.get(i));
                    }
                    mLabelChannel.setLabels(mLabelChannelList);
                    mLabelChannel.setSelects(new int[]{0});
                    if (Platform.isYoutubeSingleAndEntireList(mTitle.getText()) && PermissionUtils.hasOverLays(SearchResultActivity_New.this)) {
                        parseDownload = false;
                        sendBroadcast(new Intent("android.intent.action.com.belritra.tictoz.action_show_search_tip").putExtra("EXTRA_URL", mTitle.getText()));
                        return false;
                    }

                    if (!StringUtil.isUrl(mTitle.getText())) {
                        showKeywordLimitDialog();
                        return false;
                    }

                    // initAndSearch has just read parseDownload again from the intent, so it is
                    // cleared here to keep a typed search from opening the download dialog by
                    // itself. The action is consumed only when a search started.
                    if (!enterKeyWord2Search(mTitle.getText())) {
                        parseDownload = false;
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reset to 0 by initAndSearch.
                mScrollHeight += dy;
                if (!(recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager)) {
                    return;
                }
                CustomLinearLayoutManager linearLayoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                int firstCompletely = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                int last = linearLayoutManager.findLastVisibleItemPosition();
                //recycleView滑动时判断视频是否超过显示范围
                if (firstCompletely == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
                    return;
                }

                // The preview row counts as on screen from one row above the first fully visible
                // row to one row below the last visible row. Example: video index 5,
                // firstCompletely 7, last 10 gives 5 < 6, so the row counts as off screen.
                boolean isVideoShow = searchResultAdapter.getVideoIndex() >= (firstCompletely - 1) && searchResultAdapter.getVideoIndex() <= (last + 1);
                if (!isVideoShow) {
                    // The float player opens only when every one of these holds: a video is shown,
                    // no float is already open, the user did not close it, preview info is set,
                    // the screen is visible and the preview loaded. It starts at the inline
                    // player's current position.
                    if (searchResultAdapter.isVideoShow() && !floatShow && !closeByUser && setVideoInfo && isActivityVisible&&isVideoShowLoadSuccess) {
                        //界面内没有视频了，开启悬浮播放
                        L.e("VideoIndex", "playFloat");
                        floatShow = true;
                        sendBroadcast(new Intent("android.intent.action.com.belritra.tictoz.action_show_float_video").putExtra("EXTRA_SEEK_TO", searchResultAdapter.getVideoCurrentPosition()));
                    }
                } else {
                    // Back on screen, a later scroll-away may open the float player again.
                    closeByUser = false;
                }

                // When the preview row is the first visible row, any float player closes.
                if (first == searchResultAdapter.getVideoIndex()) {
                    closeFloatPlayer();
                }

                // Prefetch starts once the last visible row reaches half of the list. Example: 20
                // entries and last visible index 10 trigger loadMore after 200 ms. Each scroll
                // event can post another runnable, and the loadMore flag lets only one page
                // request through.
                if (last >= (mList.size() / 2)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMore();
                        }
                    }, 200);
                }
            }
        });

    }


    /**
     * Requests the next page only when no page is in flight and the tail entry is the item-type-2
     * "more" marker appended by showData. For a URL keyWord it follows nextPage, then a page
     * token, or ends paging. For keywords it asks getMoreUrl. mSearchContent is updated so the
     * reply passes the URL check in onSearchResponse.
     */
    public void loadMore() {
        if (isSearchDestroyed) {
            return;
        }
        if (!loadMore) {
            if (mList.get(mList.size() - 1).getItemType() != 2) {
                return;
            }
            loadMore = true;
            // Shows the footer spinner. showDataComplete or the end-of-pages branch hides it
            // again.
            searchResultAdapter.searchMore(true);
            if (StringUtil.isUrl(keyWord)) {
                if (LinkMobileUtil.get().isSearchlistUrl(mSearchContent) && !TextUtils.isEmpty(searchResults.getNextPage())) {
                    mSearchContent = searchResults.getNextPage();
                    startSearch(mSearchContent);
                } else {
                    if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
                        mSearchContent = searchResults.getNextPage();
                        startSearch(mSearchContent);
                    } else {
                        if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPageToken())) {
                            // The token replaces any earlier token of the current URL, so every token
                            // request builds on the same base URL.
                            startSearch(mSearchContent.replaceAll("&token=[^&]*", "") + "&token=" + searchResults.getNextPageToken());
                        } else {
                            // No further page exists, so paging is unlocked and the footer hidden.
                            // The "more" marker stays in the list.
                            loadMore = false;
                            searchResultAdapter.searchMore(false);
                        }
                    }
                }
            } else {
                String moreUrl = getMoreUrl(mSearchContent);
                mSearchContent = moreUrl;
                L.e("moreUrl", moreUrl);
                startSearch(moreUrl);
            }

            DataTrace.dataTrace(this, "search_result_more_click", null);
        }
    }

    /**
     * Builds the next-page URL for keyword paging. TikTok uses nextPage, otherwise it rebuilds
     * mFormatUrl with a new timestamp and the page token and keeps that value in the field.
     * YouTube uses nextPage or "". SoundCloud, 4Shared and Jamendo get the keyword format plus
     * &page= and currentPage. Any other URL comes back unchanged.
     */
    private String getMoreUrl(String searchContent) {
        if (StringUtil.isTicTok(searchContent)) {
            if (searchResults.getNextPage()!=null&&!TextUtils.isEmpty(searchResults.getNextPage())){
                return searchResults.getNextPage();
            }else {
                mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&t=" + System.currentTimeMillis() + "&token=" + searchResults.getNextPageToken();
                return mFormatUrl;

            }
        } else if (StringUtil.isYoutube(searchContent)) {
            if (searchResults.getNextPage()!=null&&!TextUtils.isEmpty(searchResults.getNextPage())){
                return searchResults.getNextPage();
            }else {
                return "";
            }
        } else if (StringUtil.isSoundClound(searchContent)) {
            return String.format(getResources().getString(R.string.soundcloud_search_url), keyWord) + "&page=" + currentPage;
        } else if (StringUtil.is4Shared(searchContent)) {
            return String.format(getResources().getString(R.string.four_shared_search_url), keyWord) + "&page=" + currentPage;
        } else if (StringUtil.isJamendo(searchContent)) {
            return String.format(getResources().getString(R.string.jamendo_search_url), keyWord) +
                    "&page=" + currentPage;
        }


        return searchContent;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void reSearch() {
        // Runs only when nothing is listed. It prefers the title box text and falls back to
        // mSearchContent.
        if (mList != null && mList.size() > 0) {
            return;
        }
        if (!TextUtils.isEmpty(mTitle.getText())) {
            enterKeyWord2Search(mTitle.getText());
        } else {
            enterKeyWord2Search(mSearchContent);
        }
    }

    /**
     * Returns true only for blank text. Resets the format timestamp, the page counter and the ad
     * flag. Sends event 6001 with the text. The keyword, the tab key and the batch key follow the
     * new input.
     */
    public boolean enterKeyWord2Search(String keyWord) {
        if (TextUtils.isEmpty(keyWord.trim())) {
            return true;
        }


        mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&t=" + System.currentTimeMillis();

        isLoadAdData = false;
        currentSite = 0;
        currentPage = 0;

        // A new search hides the guard hint.
        mGuard.setVisibility(View.GONE);
        EventBusManager.sendEvent(new EventBase<>(6001, keyWord));
        keySearchWordTab = keyWord;
        keySearchWordBatch = keyWord;
        this.keyWord = keyWord;
        initAndSearch(mFormatUrl, keyWord, true);
        hideInput();
        return false;
    }

    public void hideInput() {
        KeyBoardHelper.hideSoftInput(mTitle.getEdit_search());
    }

    /**
     * Clears both lists and scrolls to the top but does not notify the adapter. showData's later
     * insertions and recoveryDataLayout do that.
     */
    public void clearData() {
        batchDownloadList.clear();
        mList.clear();
        mRv.scrollToPosition(0);
    }

    /**
     * Classifies the input and sets type, mSearchContent, batchUrl and the batch key. It then
     * shows the loading state and sends the search. EXTRA_FLAG and EXTRA_AUTO_PARSE_DOWNLOAD are
     * read from the intent on every call. Any exception, such as from URL encoding, is printed and
     * the method ends with the loading view as it stood.
     */
    public void initAndSearch(String format, String url, boolean clear) {
        try {
            this.clear = clear;

            // Consumed by the next startSearch, which adds the list marker once and clears this
            // flag.
            belritraList = getIntent().getBooleanExtra("EXTRA_FLAG", false);
            parseDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
            mScrollHeight = 0;
            mRv.scrollToPosition(0);
            String str = StringUtil.trim(url);
            if (StringUtil.isUrl(str.trim())) {
                // TikTok links: a hashtag or playlist gives a playlist result, an account gives a
                // channel result with a tab suffix, and anything else gives a single-link result
                // whose URL also feeds the float ball.
                if (str.trim().contains("tiktok")) {
                        Log.d("search_result_view", "initAndSearch: 执行了这里");
                        if (TikTokChannelPlaylistUtil.isTikTokHashtagOrPlaylistUrl(str.trim())) {
                            isAllChannelNoData = false;
                            type = SEARCH_RESULT_TYPE_PLAYLIST;
                            mSearchContent = str;
                        } else if (TikTokChannelPlaylistUtil.isTikTokAccountUrl(str.trim())) {
                            type = SEARCH_RESULT_TYPE_CHANNEL;
                            // A suffix already in the pasted link selects the matching label
                            // first, so an account link ending in "/like" opens tab 1. The
                            // selected label then decides the suffix that is added.
                            if (str.trim().endsWith("/videos")) {
                                mLabelChannel.setSelects(new int[]{0});
                            } else if (str.trim().endsWith("/like")) {
                                mLabelChannel.setSelects(new int[]{1});
                            } else if (str.trim().endsWith("/favorites")) {
                                mLabelChannel.setSelects(new int[]{2});
                            }
                            List<Integer> selectLabels = mLabelChannel.getSelectLabels();
                            if (selectLabels != null && selectLabels.size() > 0) {
                                int position = selectLabels.get(0);
                                //频道所有视频解析
                                switch (position) {
                                    case 0:
                                        // Only the first tab sets isAllChannelNoData. That flag
                                        // later hides the channel header when the tab returns no
                                        // videos.
                                        isAllChannelNoData = true;
                                        // Example: an account link ending in "/" gets "videos"
                                        // added. A link with neither the slash nor the suffix is
                                        // cut back to the account link and gets "/videos". The
                                        // other tabs follow the same pattern with "like" and
                                        // "favorites".
                                        if (str.trim().endsWith("/")) {
                                            mSearchContent = str.trim().concat("videos");
                                        } else {
                                            if (str.trim().endsWith("/videos")) {
                                                mSearchContent = str.trim();
                                            } else {
                                                if (StringUtil.isTicTok(str.trim())) {
                                                    str = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(str.trim());
                                                    mSearchContent = str.trim().concat("/videos");
                                                }
                                            }
                                        }
                                        break;
                                    case 1:
                                        isAllChannelNoData = false;
                                        //喜欢的解析
                                        if (str.trim().endsWith("/")) {
                                            mSearchContent = str.trim().concat("like");
                                        } else {
                                            if (str.trim().endsWith("/like")) {
                                                mSearchContent = str.trim();
                                            } else {
                                                if (StringUtil.isTicTok(str.trim())) {
                                                    str = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(str.trim());
                                                    mSearchContent = str.trim().concat("/like");
                                                }
                                            }
                                        }
                                        break;
                                    case 2:
                                        isAllChannelNoData = false;
                                        if (str.trim().endsWith("/")) {
                                            mSearchContent = str.trim().concat("favorites");
                                        } else {
                                            if (str.trim().endsWith("/favorites")) {
                                                mSearchContent = str.trim();
                                            } else {
                                                if (StringUtil.isTicTok(str.trim())) {
                                                    str = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(str.trim());
                                                    mSearchContent = str.trim().concat("/favorites");
                                                }
                                            }
                                        }
                                        break;
                                }
                            }

                            // The channel batch button downloads exactly the tab URL that is being
                            // shown.
                            keySearchWordBatch = mSearchContent;
                        } else {
                            isAllChannelNoData = false;
                            type = SEARCH_RESULT_TYPE_URL;
                            mSearchContent = str;
                            batchUrl = str;
                        }
                }else {
                    Log.d("search_result_view", "initAndSearch: "+str.trim());
                    Log.d("search_result_view", "initAndSearch: "+YouTubeChannelPlaylistUtil.isYouTubeChannel(str.trim()));
                    Log.d("search_result_view", "initAndSearch: 执行了这里");

                    // YouTube links follow the same scheme: playlist links are playlists, channel
                    // links are channels with the /videos, /shorts or /streams suffix chosen by
                    // the selected label, and the rest are single links.
                    if (YouTubeChannelPlaylistUtil.isYoutubePlaylistLink(str.trim())) {
                        isAllChannelNoData = false;
                        type = SEARCH_RESULT_TYPE_PLAYLIST;
                        mSearchContent = str;
                    }

                    else if (YouTubeChannelPlaylistUtil.isYouTubeChannel(str.trim())) {
                        Log.d("search_result_view", "initAndSearch: 执行了这里");
                        type = SEARCH_RESULT_TYPE_CHANNEL;
                        if (str.trim().endsWith("/videos")) {
                            mLabelChannel.setSelects(new int[]{0});
                        } else if (str.trim().endsWith("/shorts")) {
                            mLabelChannel.setSelects(new int[]{1});
                        } else if (str.trim().endsWith("/streams")) {
                            mLabelChannel.setSelects(new int[]{2});
                        }
                        List<Integer> selectLabels = mLabelChannel.getSelectLabels();
                        if (selectLabels != null && selectLabels.size() > 0) {
                            int position = selectLabels.get(0);
                            //频道所有视频解析
                            switch (position) {
                                case 0:
                                    isAllChannelNoData = true;
                                    if (str.trim().endsWith("/")) {
                                        mSearchContent = str.trim().concat("videos");
                                    } else {
                                        if (str.trim().endsWith("/videos")) {
                                            mSearchContent = str.trim();
                                        } else {
                                            if (StringUtil.isYoutube(str.trim())) {
                                                str=  YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(str.trim());
                                                mSearchContent = str.trim().concat("/videos");
                                            }
                                        }
                                    }
                                    break;
                                case 1:
                                    isAllChannelNoData = false;
                                    //短视频解析
                                    if (str.trim().endsWith("/")) {
                                        mSearchContent = str.trim().concat("shorts");
                                    } else {
                                        if (str.trim().endsWith("/shorts")) {
                                            mSearchContent = str.trim();
                                        } else {
                                            if (StringUtil.isYoutube(str.trim())) {
                                                str=  YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(str.trim());
                                                mSearchContent = str.trim().concat("/shorts");

                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    isAllChannelNoData = false;

                                    //直播视频解析
                                    if (str.trim().endsWith("/")) {
                                        mSearchContent = str.trim().concat("streams");
                                    } else {
                                        if (str.trim().endsWith("/streams")) {
                                            mSearchContent = str.trim();
                                        } else {
                                            if (StringUtil.isYoutube(str.trim())) {
                                                str=  YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(str.trim());

                                                mSearchContent = str.trim().concat("/streams");
                                            }
                                        }
                                    }
                                    break;
                            }
                        }

                        keySearchWordBatch = mSearchContent;
                    } else {
                        Log.d("search_result_view", "initAndSearch: 执行了这里");

                        isAllChannelNoData = false;
                        type = SEARCH_RESULT_TYPE_URL;
                        mSearchContent = str;
                        batchUrl = str;
                    }
                }
                // An Instagram link without stored INSTAGRAM_COOKIES shows the login panel and
                // returns before the loading state starts. batchUrl is still set for later use.
                if (StringUtil.isPlatform(str.trim(), "instagram")) {
                    batchUrl = str.trim();

                    if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity_New.this, "INSTAGRAM_COOKIES"))) {
                        mLlIns.setVisibility(View.VISIBLE);
                        mLlData.setVisibility(View.GONE);
                        floatMenu.dismiss();
                        return;

                    }
                }
            } else {
                // Plain text is URL-encoded into the format string. Example: "lo fi" is inserted
                // as "lo+fi". The same URL is also the batch URL, and keyWord keeps the raw text.
                isAllChannelNoData = false;
                type = SEARCH_RESULT_TYPE_KEYWORD;

                mSearchContent = String.format(format, URLEncoder.encode(str, "UTF-8"));
                batchUrl = mSearchContent;
                keyWord = str;
            }


            // The loading state is shown first. When offline, the network error replaces it after
            // one second and no request is sent.
            showLoading();
            if (!NetWorkUtils.isNetAvaliable(this)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNetWorkError();
                    }
                }, 1000);
                return;
            }

            searchKeyOrUrl(str, mSearchContent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * An empty request URL does nothing, which leaves the loading view up. Otherwise the trimmed
     * input is saved as a search record, the word is registered with the base class, the search is
     * sent and the suggestions are hidden.
     */
    private void searchKeyOrUrl(String shortStr, final String real) {
        if (!TextUtils.isEmpty(real)) {
            RecordsDao.getInstance(this, "search").addRecords(shortStr.trim(), "", "", "search");
            searchWord(real.trim());
            startSearch(real);
            hideAssociate();
        }
    }

    /**
     * Fills the three channel labels for TikTok or YouTube and selects the first one. The label
     * index is what initAndSearch maps to a URL suffix. keyWord must be set before this runs.
     */
    private void initTab() {
        mChannelTitles.clear();
        mLabelChannelList.clear();
        if (keyWord.contains("tiktok")) {
            mChannelTitles.add(getString(R.string.videos));
            mChannelTitles.add(getString(R.string.shorts));
            mChannelTitles.add(getString(R.string.live));
        } else {
            mChannelTitles.add(getString(R.string.videos));
            mChannelTitles.add(getString(R.string.youtube_shorts));
            mChannelTitles.add(getString(R.string.youtube_live));
        }

        for (int i = 0; i < mChannelTitles.size(); i++) {
            mLabelChannelList.add(mChannelTitles.get(i));
        }
        mLabelChannel.setLabels(mLabelChannelList);
        mLabelChannel.setSelects(new int[]{0});
    }

    /**
     * Produces the URL that is actually sent. TikTok links are rewritten by getTiktokVideoStr.
     * Matching URLs get the search marker parameter once, never twice. The final URL is copied to
     * mSearchContent, so the equality check in onSearchResponse holds for this request. Storing
     * the new callback id makes replies to earlier searches be dropped.
     */
    public void startSearch(String searchUrl) {
        try {
            mSearchUrl = searchUrl.trim();
            if (StringUtil.isPlatform(mSearchUrl, "tiktok")) {
                mSearchUrl = StringUtil.getTiktokVideoStr(mSearchUrl);
            }
            if (StringUtil.belriTraSearchNew(mSearchUrl)) {
                if (!mSearchUrl.contains("&BelriTraSearch=1")) {
                    mSearchUrl = mSearchUrl.concat("&BelriTraSearch=1");
                }
            }
            // belritraList is one-shot. The first search after it is set gets the list marker,
            // batchUrl follows the marked URL, and the flag is cleared.
            if (belritraList) {
                if (StringUtil.belriTraSearch(mSearchUrl)) {
                    if (!mSearchUrl.contains("&BelriTraList=1")) {
                        mSearchUrl = mSearchUrl.concat("&BelriTraList=1");
                    }
                }
                belritraList = false;
                batchUrl = mSearchUrl;
            }
            mSearchContent = mSearchUrl;
            L.e("startSearch", mSearchUrl + ",");
            mSearchCallbackId = search(mSearchUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showKeywordLimitDialog() {
        KeywordLimitDialog dialog = new KeywordLimitDialog(this);
        dialog.show();
    }

    /**
     * Restores the data panel if the Instagram, YouTube login or private panel was showing. On the
     * first search after new input both header cards are hidden. On later loads, such as a tab
     * change, the channel header stays visible for channel results. The loading view is reset, and
     * the script-error and banner flags are cleared.
     */
    private void showLoading() {
        if (mLlIns.getVisibility() == View.VISIBLE) {
            mLlIns.setVisibility(View.GONE);
            mLlData.setVisibility(View.VISIBLE);
        }
        if (mLlYoutube.getVisibility() == View.VISIBLE) {
            mLlYoutube.setVisibility(View.GONE);
            mLlData.setVisibility(View.VISIBLE);
        }
        if (mLlYoutubePrivate.getVisibility() == View.VISIBLE) {
            mLlData.setVisibility(View.VISIBLE);
            mLlYoutubePrivate.setVisibility(View.GONE);
        }

        if (isFirstSearch) {
            isFirstSearch = false;
            csSearchResultUrlChannel.setVisibility(View.GONE);
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
        } else {
            if (type == SEARCH_RESULT_TYPE_KEYWORD) {
                csSearchResultUrlChannel.setVisibility(View.GONE);
                csSearchResultUrlPlaylist.setVisibility(View.GONE);
            } else if (type == SEARCH_RESULT_TYPE_CHANNEL) {
                csSearchResultUrlChannel.setVisibility(View.VISIBLE);
                csSearchResultUrlPlaylist.setVisibility(View.GONE);
            } else {

                csSearchResultUrlChannel.setVisibility(View.GONE);
                csSearchResultUrlPlaylist.setVisibility(View.GONE);
            }
        }


        floatMenu.dismiss();
        mRv.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showLoading();
        mLoading.initRetryText();
        searchScriptError = false;
        isLoadBannerView = false;
    }

    @Override
    public void onParabolaEnd() {

    }

    @Event(R.id.tv_discover)
    private void toDiscoverLogin(View view) {
        if (!TextUtils.isEmpty(mTitle.getEdit_search().getContent())) {
            jumpWithArgs(IntentHelper.dispatch(this, DiscoverActivity.class)
                    .putExtra("url_extra", mTitle.getEdit_search().getContent().toString().trim())
                    .putExtra("EXTRA_FLAG_AUTO_CLOSE", true)
                    .putExtra("url_extra_ins", "https://www.instagram.com/accounts/login/"), 0, 0);
        } else {
            jumpWithArgs(IntentHelper.dispatch(this, DiscoverActivity.class)
                    .putExtra("url_extra", keyWord)
                    .putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
        }
    }

    /**
     * belritraList is one-shot, see startSearch. isFirstSearch is set again by typed and popup
     * searches to hide the header cards. batchUrl feeds the float ball. singleUrlCallbackId is the
     * id of the last accepted search response.
     */
    private boolean belritraList;
    private boolean isFirstSearch = true;
    private String batchUrl = "";
    private int singleUrlCallbackId = -1;

    /**
     * Logs the clicked URL and opens it in the discover browser.
     */
    private void toSite(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity data = (SearchResultEntity) baseMultiEntity;
            Map<String, String> map = new HashMap();
            map.put("url", data.getUrl());
            DataTrace.dataTrace(SearchResultActivity_New.this, "url_click", map);
            IntentHelper.toDiscover(this, data.getUrl());
        }
    }

    /**
     * Action 0 plays the row and action 1 adds it to a playlist. Event 10005 is sent after either
     * action.
     */
    private void showPop(View view, BaseMultiEntity baseMultiEntity) {
        new CustomPopMenu(this, view)
                .addItem(new PopMenuItem(R.drawable.ic_more_play, getResources().getString(R.string.play_music)))
                .addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int action, Object data) {
                        if (action == 0) {
                            playSingleMusic(baseMultiEntity);
                        } else if (action == 1) {
                            addPlaylist(baseMultiEntity);
                        }
                        EventBusManager.sendEvent(new EventBase<>(10005));
                    }
                }).show();
    }


    protected void showNetWorkError() {
        floatMenu.dismiss();
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showFailed();
        mLoading.showFirstTip(getResources().getString(R.string.network_error));
        mLoading.showSecondTip(getResources().getString(R.string.please_check_your_network));
        mLoading.showNoDataBg(R.drawable.hint_network_error);
    }

    /**
     * Central response handler. Error codes in "code" are checked first, in a fixed order, and
     * most of them end the method. Then "data" is either a single parsed link, when it has info,
     * or a page of list items. Finally cate_id marks special items. Parse failures show no-data on
     * an empty list or stop the footer otherwise.
     */
    private void showData(String info) {
        try {
            JSONObject jObject = new JSONObject(info);
            if (jObject.has("code")) {
                JSONObject codeJson = jObject.getJSONObject("code");
                final String error = codeJson.optString("error");
                mError = error;
                // Remembered so that onResume searches again after a login.
                if (error.equalsIgnoreCase("10003")) {
                    isPrivateLogin = true;
                } else {
                    isPrivateLogin = false;
                }
                // 20002 is checked first and shows the script-error screen. A retry then opens
                // mFixScriptDialog.
                if (error.equalsIgnoreCase("20002")) {
                    searchScriptError = true;
                    showNoDataScriptError();
                    return;
                }

                // 10002 is handled only for a first page, not while paging. A YouTube Music
                // keyword search is repeated once with the SoundCloud format, and keySearchWordTab
                // still holds the typed keyword. Anything else shows no-data.
                if (error.equalsIgnoreCase("10002") && !loadMore) {
                    if (type == SEARCH_RESULT_TYPE_KEYWORD && mSearchUrl.contains("https://music.youtube")) {
                        mFormatUrl = getResources().getString(R.string.soundcloud_search_url);
                        loadMore = false;
                        isLoadAdData = false;
                        searchResultAdapter.initPlayer();
                        closeTabFloatPlayer();
                        initAndSearch(mFormatUrl, keySearchWordTab, true);
                    } else {
                        // Only tab 0 of a channel sets isAllChannelNoData, and showNoData(true)
                        // then hides the channel header.
                        if (isAllChannelNoData) {
                            showNoData(true);
                        } else {
                            showNoData(false);
                        }
                    }
                    return;
                }

                // 10003 with a redirect_url: Facebook opens the browser at once, while YouTube,
                // TikTok and Reddit show the login panel with that URL on its button. Other
                // platforms or a missing URL fall through to the data section.
                if (error.equalsIgnoreCase("10003")) {
                    // 到这里是需要登陆才可以
                    //判断是否是facebook 再做处理
                    if (!codeJson.has("redirect_url") || !StringUtil.isPlatform(mSearchContent, "facebook.com")) {
                    } else {
                        String url = codeJson.getString("redirect_url");
                        Intent intent = IntentHelper.dispatch(SearchResultActivity_New.this, DiscoverActivity.class)
                                .putExtra("url_extra", url)
                                .putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                        jumpWithArgs(intent, 0, 0);
                        return;
                    }
                    //判断是否是youtube 再做处理
                    if (!codeJson.has("redirect_url") || (!StringUtil.isPlatform(mSearchContent, "youtube.com") && !StringUtil.isPlatform(mSearchContent, "youtu.be"))) {

                    } else {
                        mLlYoutube.setVisibility(View.VISIBLE);
                        tvLoginTip.setText(getString(R.string.youtube_private_tip_real));
                        tvTipIntroduce.setText(getString(R.string.youtube_private_authorize_real));
                        mLlData.setVisibility(View.GONE);
                        String youRedirectUrl = codeJson.getString("redirect_url");
                        tvYoutubeLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = IntentHelper.dispatch(SearchResultActivity_New.this, DiscoverActivity.class)
                                        .putExtra("url_extra", youRedirectUrl)
                                        .putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                                jumpWithArgs(intent, 0, 0);
                            }
                        });
                        return;
                    }
                    //判断是否是tiktok 再做处理
                    if (!codeJson.has("redirect_url") || (!StringUtil.isPlatform(mSearchContent, "tiktok.com"))) {

                    } else {
                        mLlYoutube.setVisibility(View.VISIBLE);
                        tvLoginTip.setText(getString(R.string.youtube_private_tip));
                        tvTipIntroduce.setText(getString(R.string.youtube_private_authorize));
                        mLlData.setVisibility(View.GONE);
                        String youRedirectUrl = codeJson.getString("redirect_url");
                        tvYoutubeLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = IntentHelper.dispatch(SearchResultActivity_New.this, DiscoverActivity.class)
                                        .putExtra("url_extra", youRedirectUrl)
                                        .putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                                jumpWithArgs(intent, 0, 0);

                            }
                        });
                        return;
                    }
                    //判断是否是Reddit 再做处理
                    if (!codeJson.has("redirect_url") || (!StringUtil.isPlatform(mSearchContent, "reddit.com"))) {

                    } else {
                        mLlYoutube.setVisibility(View.VISIBLE);
                        tvLoginTip.setText(getString(R.string.youtube_private_tip_real));
                        tvTipIntroduce.setText(getString(R.string.reddit_private_authorize_real));
                        mLlData.setVisibility(View.GONE);
                        String youRedirectUrl = codeJson.getString("redirect_url");
                        tvYoutubeLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = IntentHelper.dispatch(SearchResultActivity_New.this, DiscoverActivity.class)
                                        .putExtra("url_extra", youRedirectUrl)
                                        .putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                                jumpWithArgs(intent, 0, 0);

                            }
                        });
                        return;
                    }
                }

                // 10006 only shows the server's message as a toast.
                if (error.equalsIgnoreCase("10006")) {
                    String msg = codeJson.optString("msg");
                    CustomToast.showToast(this, msg, R.drawable.ic_toast_success);
                    return;
                }

                if (error.equalsIgnoreCase("10005")) {
                    mLlYoutubePrivate.setVisibility(View.VISIBLE);
                    mLlData.setVisibility(View.GONE);
                    return;
                }

                // 30007 and 30005 share one screen and differ only in the mode passed, 1 or 2,
                // which picks the TikTok channel tip.
                if (error.equalsIgnoreCase("30007")) {
                    //彻底失败No data found

                    showNoData_30007(false, 1);
                    return;
                }
                if (error.equalsIgnoreCase("30005")) {
                    //彻底失败No data found

                    showNoData_30007(false, 2);
                    return;
                }
            }

            if (jObject.has("data")) {

                String data = jObject.getString("data");
                // Emptied once per new search, so a response that brings data replaces the old
                // rows.
                if (clear) {
                    clearData();
                    clear = false;
                }

                JSONObject jsonObject = jObject.getJSONObject("data");
                isLoadAdData = true;

                // A single-link response. The "more" marker is dropped, a header entity of item
                // type 3 is kept at index 0, and one item-type-1 row is built from the parsed
                // info. It is matched to a library file id and preloaded into the download dialog.
                if (jsonObject.has("info")) {
                    showDataComplete();
                    floatMenu.dismiss();
                    csSearchResultUrlPlaylist.setVisibility(View.GONE);
                    int more = searchResultAdapter.getIndex(2);
                    if (more != -1) {
                        mList.remove(more);
                    }
                    int header = searchResultAdapter.getIndex(3);
                    if (header == -1) {
                        mList.add(0, new BaseMultiEntity(3));
                    }

                    mSingleSearchResultEntity = new SearchResultEntity();
                    // Using the search's callback id lets the tv_download click reuse this parsed
                    // data.
                    mSingleSearchResultEntity.setCallbackId(singleUrlCallbackId);
                    // Reads source_url from the code object. A response with data.info but no code
                    // object throws here and ends in the catch block.
                    String url = jObject.getJSONObject("code").optString("source_url");

                    singleOriginDownloadData = new OriginDownloadData();
                    OriginDownloadData.DataBean dataBean = (OriginDownloadData.DataBean) GsonUtils.jsonToObject(data, OriginDownloadData.DataBean.class);

                    singleOriginDownloadData.setData(dataBean);
                    singleOriginDownloadData.setSourceUrl(url);
                    mSingleSearchResultEntity.setTitle(dataBean.getInfo().getTitle());
                    mSingleSearchResultEntity.setThumbnail(dataBean.getInfo().getThumbnail());
                    mSingleSearchResultEntity.setDescription(dataBean.getInfo().getDescription());
                    mSingleSearchResultEntity.setDuration(dataBean.getInfo().getDuration());
                    mSingleSearchResultEntity.setUrl(url);
                    mSingleSearchResultEntity.setViewCount(dataBean.getInfo().getView_count());
                    mSingleSearchResultEntity.setPublishedAt(dataBean.getInfo().getPublishedAt());
                    mSingleSearchResultEntity.setAudioExist(dataBean.getAudios() == null ? false : dataBean.getAudios().size() > 0);
                    mSingleSearchResultEntity.setVideoExist(dataBean.getVideos() == null ? false : dataBean.getVideos().size() > 0);
                    mSingleSearchResultEntity.setItemType(1);
                    setSearchResultFileId(mSingleSearchResultEntity);
                    mList.add(mSingleSearchResultEntity);
                    batchDownloadList.add(mSingleSearchResultEntity);
                    int videoIndex = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(videoIndex);
                    singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);

                } else {
                    // A list page. The single-link cache is dropped and the old "more" marker
                    // removed before the new items are added, so at most one marker stays at the
                    // tail.
                    mSingleSearchResultEntity = null;
                    singleOriginDownloadData = null;
                    searchResults = (SearchResults) GsonUtils.jsonToObject(data, SearchResults.class);
                    int more = searchResultAdapter.getIndex(2);
                    if (more != -1) {
                        mList.remove(more);
                    }
                    // An empty page shows no-data only when nothing is listed yet. Otherwise the
                    // list is refreshed, and because the marker was removed paging stops.
                    if (searchResults == null || (searchResults.getItems() == null) || searchResults.getItems().isEmpty()) {
                        if (searchResultAdapter.getData().isEmpty()) {
                            if (isAllChannelNoData) {
                                showNoData(false);
                            } else {
                                showNoData(false);
                            }
                        } else {
                            searchResultAdapter.notifyDataSetChanged();
                        }
                        return;
                    } else {
                        if (type == SEARCH_RESULT_TYPE_URL) {
                            floatMenu.show();
                        } else {
                            floatMenu.dismiss();
                        }
                    }
                    // The header fills the channel card or the playlist card depending on the
                    // result type. The first cover URL is loaded, with a default avatar as
                    // placeholder and error image.
                    if (searchResults.getHeader() != null) {
                        if (type == SEARCH_RESULT_TYPE_CHANNEL) {
                            tvChannelName.setText(searchResults.getHeader().getTitle());
                            tvChannelNum.setText(searchResults.getHeader().getVideoCount() + " " + getString(R.string.videos));
                            if (searchResults.getHeader() != null && searchResults.getHeader().getCover() != null && searchResults.getHeader().getCover().size() > 0) {
                                PicassoUtils.loadImage(this, searchResults.getHeader().getCover().get(0).getUrl(), ifChannelImg, R.drawable.ic_channel_default_avatar, R.drawable.ic_channel_default_avatar);
                            }
                        } else if (type == SEARCH_RESULT_TYPE_PLAYLIST) {
                            tvPlaylistTitle.setText(searchResults.getHeader().getTitle());
                            tvPlaylistNum.setText(searchResults.getHeader().getVideoCount() + " " + getString(R.string.videos));
                            tvPlaylistCreate.setText(searchResults.getHeader().getCreator());
                            if (searchResults.getHeader() != null && searchResults.getHeader().getCover() != null && searchResults.getHeader().getCover().size() > 0) {
                                PicassoUtils.loadImage(this, searchResults.getHeader().getCover().get(0).getUrl(), ifPlaylistImg, R.drawable.ic_playlist_default_avatar, R.drawable.ic_playlist_default_avatar);
                            }
                        }
                    }
                    int header = searchResultAdapter.getIndex(3);
                    if (header == -1) {
                        mList.add(0, new BaseMultiEntity(3));
                    }

                    // The audio and video flags of the page apply to every item. All rows get item
                    // type 1 and a library file id where one matches.
                    setExists(searchResults.getItems(), searchResults.audioExists(), searchResults.videoExists());
                    setSearchResultType(searchResults.getItems(), 1);
                    setSearchResultFileId(searchResults.getItems());
                    mList.addAll(searchResults.getItems());
                    batchDownloadList.addAll(searchResults.getItems());

                    if (searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                        searchFitList.clear();
                        searchFitList.addAll(searchResults.getFit());
                    }

                    // The "more" marker is added only when the tail is not already one and the
                    // page reports a next page, token or URL. currentPage counts these appends.
                    if (mList.get(mList.size() - 1).getItemType() != 2 && (searchResults.isIs_next_page() || !TextUtils.isEmpty(searchResults.getNextPageToken()) || !TextUtils.isEmpty(searchResults.getNextPage()))) {

                        currentPage++;
                        mList.add(new BaseMultiEntity(2));
                    }


                    // The preview plays in the header row, so the video index is the header's
                    // index.
                    int videoIndex = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(videoIndex);
                    showDataComplete();
                    // For keyword results with more than three entries the download guard may
                    // appear.
                    if (mList.size() > 3 && type == SEARCH_RESULT_TYPE_KEYWORD) {
                        //判断当前是否有提示,没有才show
                        showSearchGuard();
                    }
                }
                autoParseDownload();
            }
            // cate_id goes to the items of searchResults, the last list page parsed. Value 2 marks
            // them special, so download clicks go through DownloadInstagram.
            if (jObject.has("code")) {
                JSONObject codeJson = jObject.getJSONObject("code");
                if (codeJson.has("cate_id")) {
                    int cate_id = codeJson.optInt("cate_id");
                    setSpecialSearch(searchResults.getItems(), cate_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mList.isEmpty()) {
                showNoData(false);
            } else {
                searchResultAdapter.searchMore(false);
            }
        }

        // Reached by the data path and the catch block. The early returns above skip it.
        loadMore = false;
    }

    /**
     * Hides the loading view and shows the header card for the result type. Keyword results show
     * the float menu. Batch mode is on when the list has more than two entries, and the footer
     * spinner stops.
     */
    private void showDataComplete() {
        mLoading.setVisibility(View.GONE);
        if (type == SEARCH_RESULT_TYPE_URL) {
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            csSearchResultUrlChannel.setVisibility(View.GONE);
        } else if (type == SEARCH_RESULT_TYPE_CHANNEL) {
            tvChannelDownload.setVisibility(View.VISIBLE);
            csSearchResultUrlChannel.setVisibility(View.VISIBLE);
        } else if (type == SEARCH_RESULT_TYPE_PLAYLIST) {
            csSearchResultUrlPlaylist.setVisibility(View.VISIBLE);
        } else {
            floatMenu.show();
        }
        mRv.setVisibility(View.VISIBLE);
        searchResultAdapter.setBatch(mList.size() > 2);
        searchResultAdapter.searchMore(false);
    }

    /**
     * The final 11 characters of the hint become an underlined link to the help center in the
     * primary colour.
     */
    private void showNoDataScriptError() {
        tvChannelDownload.setVisibility(View.GONE);
        floatMenu.dismiss();
        csSearchResultUrlChannel.setVisibility(View.GONE);
        csSearchResultUrlPlaylist.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showNoData();
        mLoading.showFirstTip(getResources().getString(R.string.no_results_found));
        String hint = getResources().getString(R.string.try_different_keywords);
        CharSequence span = StringUtil.getUnderLineSpannable(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IntentHelper.toHelpCenter(SearchResultActivity_New.this,
                        LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                        getResources().getString(R.string.me_help_center));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }
        }, hint, hint.length() - 11, hint.length());
        mLoading.showSecondTip(span);
        mLoading.showNoDataBg(R.drawable.hint_no_search_data);
        mLoading.setMovementMethod();
    }

    /**
     * Shows the empty state. batchShow true hides the channel header and false keeps it visible.
     * Channel results get a channel-specific tip with no link. All other types get the help-center
     * hint, worded for a URL or a keyword depending on keyWord.
     */
    private void showNoData(boolean batchShow) {
        if (type == SEARCH_RESULT_TYPE_KEYWORD) {
            if (searchResults != null && searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                searchFitList.clear();
                searchFitList.addAll(searchResults.getFit());
            }
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            csSearchResultUrlChannel.setVisibility(View.GONE);
        } else if (type == SEARCH_RESULT_TYPE_CHANNEL) {
            tvChannelDownload.setVisibility(View.GONE);
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            if (batchShow) {
                csSearchResultUrlChannel.setVisibility(View.GONE);
            } else {
                csSearchResultUrlChannel.setVisibility(View.VISIBLE);
            }
        } else {
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            csSearchResultUrlChannel.setVisibility(View.GONE);
        }
        floatMenu.dismiss();
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showNoData();
        if (type == SEARCH_RESULT_TYPE_CHANNEL) {

            if (mTitle.getEdit_search().getText().toString().contains("tiktok")) {
                mLoading.showFirstTip(getResources().getString(R.string.user_published_videos));
            } else {
                mLoading.showFirstTip(getResources().getString(R.string.channel_no_videos));
            }
            mLoading.showSecondTip("");

        } else {
            mLoading.showFirstTip(getResources().getString(R.string.no_results_found));
            String hint = StringUtil.isUrl(keyWord) ? getResources().getString(R.string.try_different_url) : getResources().getString(R.string.try_different_keywords);
            CharSequence span = StringUtil.getUnderLineSpannable(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    IntentHelper.toHelpCenter(SearchResultActivity_New.this,
                            LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                            getResources().getString(R.string.me_help_center));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.colorPrimary));
                }
            }, hint, hint.length() - 11, hint.length());
            mLoading.showSecondTip(span);
        }


        mLoading.showNoDataBg(R.drawable.hint_no_search_data);
        mLoading.setMovementMethod();
    }

    /**
     * The parameter type shadows the field, so the result type is read as this.type. For TikTok
     * channels, mode 1 (from 30007) and mode 2 (from 30005) show different tips. Single-link
     * results get the no-access tips and the rest get the help link.
     */
    private void showNoData_30007(boolean batchShow, int type) {
        if (this.type == SEARCH_RESULT_TYPE_KEYWORD) {
            if (searchResults != null && searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                searchFitList.clear();
                searchFitList.addAll(searchResults.getFit());
            }
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            csSearchResultUrlChannel.setVisibility(View.GONE);
        } else if (this.type == SEARCH_RESULT_TYPE_CHANNEL) {
            tvChannelDownload.setVisibility(View.GONE);
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            if (batchShow) {
                csSearchResultUrlChannel.setVisibility(View.GONE);
            } else {
                csSearchResultUrlChannel.setVisibility(View.VISIBLE);
            }
        } else {
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            csSearchResultUrlChannel.setVisibility(View.GONE);
        }
        floatMenu.dismiss();
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showNoData();


        if (this.type == SEARCH_RESULT_TYPE_CHANNEL) {

            if (mTitle.getEdit_search().getText().toString().contains("tiktok")) {
                if (type == 1) {
                    mLoading.showFirstTip(getResources().getString(R.string.liked_private_empty));
                    mLoading.showSecondTip("");
                } else {
                    mLoading.showFirstTip(getResources().getString(R.string.no_access_content_download));
                    mLoading.showSecondTip(getResources().getString(R.string.download_yourown_favorites));
                }
            } else {
                mLoading.showFirstTip(getResources().getString(R.string.channel_no_videos));
                mLoading.showSecondTip("");
            }


        } else {
            if (this.type == SEARCH_RESULT_TYPE_URL) {
                mLoading.showFirstTip(getResources().getString(R.string.no_access_content_download));
                mLoading.showSecondTip(getResources().getString(R.string.no_access_content));
            } else {
                mLoading.showFirstTip(getResources().getString(R.string.no_results_found));
                String hint = StringUtil.isUrl(keyWord) ? getResources().getString(R.string.try_different_url) : getResources().getString(R.string.try_different_keywords);
                CharSequence span = StringUtil.getUnderLineSpannable(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        IntentHelper.toHelpCenter(SearchResultActivity_New.this,
                                LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                                getResources().getString(R.string.me_help_center));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.colorPrimary));
                    }
                }, hint, hint.length() - 11, hint.length());
                mLoading.showSecondTip(span);
            }

        }


        mLoading.showNoDataBg(R.drawable.hint_no_search_data);
        mLoading.setMovementMethod();
    }

    /**
     * Retry from a loading view. While a preview parse is pending, that row's parse runs again.
     * With the dialog showing, only a parse script error reacts, by opening mFixScriptDialog.
     * Without the dialog, a search script error opens mFixScriptDialog and otherwise the keyword
     * search runs again.
     */
    @Override
    public void onFailedClickListener() {
        if (searchResultAdapter.getParseId() != -1) {
            if (searchResultAdapter.isVideoShow() && searchResultAdapter.getLoadingView() != null && mCurParseEntity != null) {
                searchResultAdapter.getLoadingView().showLoading();
                mParseCallbackId = parse(mCurParseEntity.getUrl());
                mCurParseEntity.setCallbackId(mParseCallbackId);
                searchResultAdapter.setParseId(mParseCallbackId);
            }
        } else {
            if (singleDownloadDialog.isShowing()) {
                if (parseScriptError) {
                    showFixScriptDialog();
                    return;
                }
            } else {
                if (searchScriptError) {
                    showFixScriptDialog();
                    return;
                }
                initAndSearch(mFormatUrl, keyWord, true);
            }
        }
    }

    @Override
    public void onNoDataClick() {

    }

    @Override
    public void onFeedBackClick() {

    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onMessageEvent(EventBase base) {
        super.onMessageEvent(base);
        // 8001 moves the inline preview to the given position. 8002 records that the float player
        // was closed by the user. 10003 and 10004 refresh or clear the title player. 40002 replays
        // the dialog selection.
        switch (base.getCode()) {
            case 8001:
                if (searchResultAdapter.isVideoShow()) {
                    int position = (Integer) base.getData();
                    searchResultAdapter.seekTo(position);
                }
                break;
            case 8002:
                floatShow = false;
                closeByUser = true;
                break;
            case 10003:
                mTitle.refreshPlayState(playerService, false);
                break;
            case 10004:
                mTitle.clearPlay(true);
                break;
            case 40002:
                setSelectData(selectPosition, selectObj);
                break;
        }
    }

    /**
     * A string from the popup is put into the title box and searched as new input. A YouTube link
     * with both a video and a list gets the tip broadcast instead.
     */
    @Override
    public void onPopItemSelect(int action, Object data) {
        super.onPopItemSelect(action, data);
        if (data instanceof String) {
            String url = (String) data;
            mTitle.setText(url, true);
            isFirstSearch = true;
            if (Platform.isYoutubeSingleAndEntireList(url)) {
                sendBroadcast(new Intent("android.intent.action.com.belritra.tictoz.action_show_search_tip").putExtra("EXTRA_URL", url));
            } else {
                enterKeyWord2Search(url);
            }
        }
    }

    @Override
    public void onTitleRight(int action) {
        // Action 3 opens the library and also stores the second guard key, but only after the
        // first one exists. Action 4 opens the music player. Suggestions are hidden in every case.
        if (action == 3) {
            IntentHelper.toLibrary(this);
            if (SharedPreferencesUtils.getKey(SearchResultActivity_New.this,"SEARCH_RESULT_DOWNLOAD_GUARD").equals("SEARCH_RESULT_DOWNLOAD_GUARD")){
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity_New.this,"SEARCH_RESULT_TO_DOWNLOAD_GUARD"))){
                    SharedPreferencesUtils.setKey(SearchResultActivity_New.this,"SEARCH_RESULT_TO_DOWNLOAD_GUARD","SEARCH_RESULT_TO_DOWNLOAD_GUARD");

                }
            }

        } else if (action == 4) {
            IntentHelper.showMusicPlayer(this);
        }

        hideAssociate();
    }

    /**
     * Sends the link with its stored cookies and returns the request id. Replies are matched by
     * this id.
     */
    public int parse(String textUrl) {
        String cookies = CookiesManagerUtils.getCookiesByUrl(textUrl, this);
        int parseId = LinkMobileUtil.get().parseRemoteUrl(textUrl.trim(), cookies);
        L.e("parseUrl", parseId + ",\t" + textUrl.trim());
        return parseId;
    }

    /**
     * Same as parse but for searches. The returned id becomes mSearchCallbackId in startSearch.
     */
    public int search(String url) {
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, this);
        int id = LinkMobileUtil.get().search(url.trim(), cookies);
        L.e("search", id + ",\t" + url.trim());
        return id;
    }

    /**
     * Replaces the player list even when it is empty. Playback, the list refresh and the player
     * screen run on the UI thread only when there is at least one item, starting from the first.
     */
    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {
        List<MusicContent.MusicItem> playlist = new ArrayList<>();
        for (DataBaseManager.PlaylistItem i : items) {
            playlist.add(new MusicContent.MusicItem(i.mPlaylistId, i.mFileId, i.mCoverUrl, i.mShowname, "", i.mDuration, i.getAbsolutePath(), i.mSourceUrl, i.mVideoUrl, i.mMediaUrl, i.mMediaLocation, i.mFormat, i.mState, i.mDate));
        }

        MusicPlayerList.getPlayer().setPlayList(playlist);
        if (playlist.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerList.getPlayer().playByFildId(playlist.get(0).getFileId());
                    notifySearchResultAdapter();
                    IntentHelper.showMusicPlayer(SearchResultActivity_New.this);
                    DataTrace.dataTrace(SearchResultActivity_New.this, "search_result_play_all", null);

                    postDelayToast();
                }
            });
        }
    }

    /**
     * The play-all tip appears one second later, after the player screen has opened.
     */
    private void postDelayToast() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.play_all_tip), R.drawable.ic_toast_success);
            }
        }, 1000);
    }

    /**
     * Returns the first row whose positive file id matches, or -1. File ids of 0 or less never
     * match.
     */
    private int getPositionByFileId(int fileId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof SearchResultEntity) {
                SearchResultEntity resultEntity = (SearchResultEntity) mList.get(i);
                if (resultEntity.getFileId() > 0 && resultEntity.getFileId() == fileId) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void notifySearchResultAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchResultAdapter.notifyDataSetChanged();
            }
        });
    }

    private void notifySearchResultAdapterItem(int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchResultAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Refreshes only the row of the changed file when it is listed, otherwise the whole list. The
     * title player is not touched while the screen is finishing.
     */
    @Override
    public void onCurrentPlayMusicChanged(Object o, int fileId) {
        Log.d("search_result_view", "onCurrentPlayMusicChanged: 执行音乐计划");
        if (!isFinishing()) {
            mTitle.refreshPlayState(playerService, false);
        }
        int position = getPositionByFileId(fileId);
        if (position > -1) {
            notifySearchResultAdapterItem(position);
        } else {
            notifySearchResultAdapter();
        }
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> items, int currentFileId) {

    }

    @Override
    public void onPlaylistMultiRemove(List items) {

    }

    @Override
    public void onRemovePlaylistItem(int fileId, boolean remove) {

    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem i) {
        MusicContent.MusicItem item = new MusicContent.MusicItem(i.mPlaylistId, i.mFileId, i.mCoverUrl, i.mShowname, "", i.mDuration, i.getAbsolutePath(), i.mSourceUrl, i.mVideoUrl, i.mMediaUrl, i.mMediaLocation, i.mFormat, i.mState, i.mDate);
        // Queues the item right after the current track in the service's list.
        playerService.getPlayList().addToNextPlay(item);
        notifySearchResultAdapter();
    }

    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem i, boolean play) {
        // Unlike onNextPlaylistItem, this builds the item with its live flag. It adds the item to
        // the service, playing at once when play is set, and refreshes the mid-layout status.
        MusicContent.MusicItem item = new MusicContent.MusicItem(i.mPlaylistId, i.mFileId, i.mCoverUrl, i.mShowname, "", i.mDuration, i.getAbsolutePath(), i.mSourceUrl, i.mVideoUrl, i.mMediaUrl, i.mMediaLocation, i.mFormat, i.mState, i.mDate, i.mLive);
        L.e("onNewPlaylistItem", GsonUtils.jsonToString(item));
        playerService.addMusic(item, play);
        MidLayoutViewPlus.Instance().refreshStatus(playerService);
        notifySearchResultAdapter();
    }

    @Override
    public void onClearAllPlayMusic() {
        if (!isFinishing()) {
            mTitle.clearPlay(false);
        }
    }

    /**
     * Two filters apply: the callback id must be the latest search, and for non-TikTok URLs the
     * sent URL must still equal mSearchContent. Non-pro users get one advert request until data
     * has loaded. singleUrlCallbackId is set before showData because showData reads it.
     */
    @Override
    public void onSearchResponse(int callbackId, int status, String response) {
        Log.d("search_result_view", "onSearchResponse: "+callbackId);

        if (mSearchCallbackId != callbackId) {
            return;
        }
        if (!StringUtil.isPlatform(mSearchUrl, "tiktok")&&!mSearchUrl.equals((mSearchContent))) {
            return;
        }

        L.e(getClass().getSimpleName() + "-->onSearchResponse", response + "");
        //广告加载接口
        if (!LinkApplication.getApplication().isPro()){
            if (!isLoadAdData){
                mAdvPresenter.getAdvertisements(this, BannerEntity.class);

            }

        }

        singleUrlCallbackId = callbackId;
        showData(response);

    }

    /**
     * Ignored until a parse has started. The reply must belong to a listed entity with the same
     * callback id. 20002 marks a script error and shows it in the open dialog. 10003 during a
     * preview opens the login page. Only error "0000" stores the data on the entity for reuse. The
     * data then goes to the preview while the adapter holds a preview id, otherwise to the dialog
     * when its id matches.
     */
    @Override
    public void onParseRemoteResponse(int callbackId, int status, String response) {
        if (mParseCallbackId == -1) {
            return;
        }

        SearchResultEntity searchResultEntity = getByCallBackId(callbackId);
        if (searchResultEntity == null) {
            return;
        }

        L.e("SRAN-->onParseRemoteResponse", response + "");

        String error;

        String redirectUrl;

        try {
            JSONObject obj = new JSONObject(response);


            if (obj.has("code")) {
                JSONObject codeJson = obj.getJSONObject("code");
                error = codeJson.optString("error");
                redirectUrl = codeJson.optString("redirect_url");
                if (error.equalsIgnoreCase("20002")) {
                    //到这里是无法解析script错误！
                    parseScriptError = true;
                    // The script error card is shown in the download dialog waiting for this parse.
                    // parseScriptError makes the dialog's retry open the fix dialog instead.
                    if (singleDownloadDialog.isShowing()) {
                        if (!isFinishing()) {
                            singleDownloadDialog.showScriptError();
                        }
                    }
                    return;
                }
                if (error.equalsIgnoreCase("10003")) {
                    //到这里是需要登陆才可以
                    if (isSearchPreview && !TextUtils.isEmpty(redirectUrl)) {
                        DataTrace.dataTrace(this, "url_user_login", null);

                        // Started from the application context, so the intent needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        Intent intent = new Intent(LinkApplication.getApplication(), WebLoginDiscoverActivity.class)
                                .putExtra("url_extra", redirectUrl)
                                .putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        LinkApplication.getApplication().startActivity(intent);
                    }
                }
            }

            OriginDownloadData originDownloadData = (OriginDownloadData) GsonUtils.jsonToObject(response, OriginDownloadData.class);
            if (originDownloadData.getCode() == null || !"0000".equals(originDownloadData.getCode().getError())) {
                return;
            }
            searchResultEntity.setDownloadData(originDownloadData);
            originDownloadData.setSourceUrl(searchResultEntity.getUrl());

            if (searchResultAdapter.getParseId() != -1) {
                originDownloadData.getData().setDefaultVideo();
                originDownloadData.getData().setDefaultAudio();
                // With no default video the audio URL is used and the item is treated as music.
                String targetUrl = originDownloadData.getData().getDefaultVideo() == null ? originDownloadData.getData().getDefaultAudio().getUrl() : originDownloadData.getData().getDefaultVideo().getUrl();
                boolean isMusic = originDownloadData.getData().getDefaultVideo() == null;
                searchResultAdapter.setVideoInfo(targetUrl, originDownloadData.getData().getInfo().getTitle(), originDownloadData.getData().getInfo().getThumbnail(), isMusic);
                sendBroadcast(new Intent("android.intent.action.com.belritra.tictoz.action_set_float_video_msg").putExtra("EXTRA_PARAMS", targetUrl + "," + originDownloadData.getData().getInfo().getTitle() + "," + originDownloadData.getData().getInfo().getThumbnail() + "," + isMusic));
                setVideoInfo = true;
                // Clearing the adapter's parse id ends the preview request. The method returns
                // here, so the download dialog is not updated from this reply.
                searchResultAdapter.setParseId(-1);
                return;
            }
            if (singleDownloadDialog.isShowing() && singleDownloadDialog.getCallbackId() == callbackId) {
                singleDownloadDialog.loadData(searchResultEntity, originDownloadData, false);
            }

            // A successful dialog parse consumes any pending auto-parse flag.
            parseDownload = false;

        } catch (Exception e) {
            e.printStackTrace();
            // Failures show an error on the preview's loading view only while a preview is
            // pending. The failure also keeps the float player from opening.
            if (searchResultAdapter.getParseId()!=-1){
                if (searchResultAdapter.isVideoShow() && searchResultAdapter.getLoadingView() != null) {
                    isVideoShowLoadSuccess=false;
                    searchResultAdapter.getLoadingView().setErrorTip(getResources().getString(R.string.fail_to_load_video));
                    searchResultAdapter.getLoadingView().showFailed();
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the search again with mSearchContent, which by now is a full URL, after a login
        // opened for error 10003.
        if (isPrivateLogin) {
            initAndSearch(mFormatUrl, mSearchContent, true);
        }
        isActivityVisible = true;
    }

    /**
     * Returns the first adapter row with that callback id. -1 and unknown ids give null.
     */
    private SearchResultEntity getByCallBackId(int callBackId) {
        if (callBackId == -1) {
            return null;
        }

        List<BaseMultiEntity> resultEntities = searchResultAdapter.getData();
        for (BaseMultiEntity baseMultiEntity : resultEntities) {
            if (baseMultiEntity instanceof SearchResultEntity) {
                SearchResultEntity entity = (SearchResultEntity) baseMultiEntity;
                if (entity.getCallbackId() == callBackId) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Pauses the inline video. When the player already plays this row's positive file id, the
     * player screen just opens. Otherwise the row is added and played.
     */
    public void playSingleMusic(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity resultEntity = (SearchResultEntity) baseMultiEntity;
            searchResultAdapter.playVideo(false);
            if (playerService.getPlayList().hasInit()) {
                if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == resultEntity.getFileId() && resultEntity.getFileId() > 0) {
                    IntentHelper.showMusicPlayer(this);
                } else {
                    playSingle(resultEntity, this);
                }
            } else {
                playSingle(resultEntity, this);
            }
        }

    }

    /**
     * Makes sure the row has a library file id, then adds it to the default playlist with playback
     * on. The resulting callbacks come back to onNewPlaylistItem.
     */
    private void playSingle(SearchResultEntity resultEntity, Activity activity) {
        if (resultEntity.getFileId() <= 0) {
            setSearchResultItemFileId(resultEntity);
        }
        DataBaseManager.Instance(activity).addToPlaylist(resultEntity.getFileId(), DataBaseManager.REMARK_DEFAULT, true, this);
        DataTrace.dataTrace(SearchResultActivity_New.this, "search_result_single_play", null);
        IntentHelper.showMusicPlayer(activity);
        postDelayToast();
    }

    /**
     * Compares normalised source URLs with the library. The first match gives its id, and only
     * when the entity has no positive id yet.
     */
    private void setSearchResultFileId(SearchResultEntity searchResultEntity) {
        List<DataBaseManager.LibraryItem> localList = DataBaseManager.Instance(this).getMusicAndPlaylist2();

        String compareUrl = LibraryFileItem.getMediaSource(searchResultEntity.getUrl(), false);
        for (DataBaseManager.LibraryItem item : localList) {
            String itemUrl = LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false);
            if (compareUrl.equals(itemUrl)) {
                if (searchResultEntity.getFileId() <= 0) {
                    searchResultEntity.setFileId(item.mFileId);
                }
                break;
            }
        }
    }

    /**
     * The batch form of the method above. It checks every library item for each entity, but an
     * entity that already has a positive id keeps it.
     */
    private void setSearchResultFileId(List<SearchResultEntity> searchResultEntities) {

        List<DataBaseManager.LibraryItem> localList = DataBaseManager.Instance(this).getMusicAndPlaylist2();
        for (SearchResultEntity entity : searchResultEntities) {
            String compareUrl = LibraryFileItem.getMediaSource(entity.getUrl(), false);
            for (DataBaseManager.LibraryItem item : localList) {
                String itemUrl = LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false);
                if (compareUrl.equals(itemUrl)) {
                    if (entity.getFileId() <= 0) {
                        entity.setFileId(item.mFileId);
                    }
                }

            }
        }
    }

    /**
     * Looks the URL up with the flag true, then false. When neither finds it, a new online library
     * row is inserted with format mp3, quality 128k and the current time formatted "yyyy.MM.dd
     * HH:mm" for both time fields, and its id is used.
     */
    private void setSearchResultItemFileId(SearchResultEntity searchResultEntity) {
        DataBaseManager.LibraryItem localEntity = DataBaseManager.Instance(this).getMusicBySourceUrl(LibraryFileItem.getMediaSource(searchResultEntity.getUrl(), true), true);
        if (localEntity == null) {
            localEntity = DataBaseManager.Instance(this).getMusicBySourceUrl(LibraryFileItem.getMediaSource(searchResultEntity.getUrl(), true), false);
            if (localEntity == null) {
                int fileId = DataBaseManager.Instance(this).addToLibrary(searchResultEntity.getTitle(), 0L, "", "mp3", DataBaseManager.STATE_ONLINE, "", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"), StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"), searchResultEntity.getUrl(), searchResultEntity.getThumbnail(), searchResultEntity.getDuration(), "", "", "", "128k", "", "", 1, "");
                searchResultEntity.setFileId(fileId);
            } else {
                searchResultEntity.setFileId(localEntity.mFileId);
            }
        } else {
            searchResultEntity.setFileId(localEntity.mFileId);
        }

        L.e("setSearchResultItemFileId", searchResultEntity.toString());
    }

    private void setSearchResultType(List<SearchResultEntity> searchResultEntityList, int type) {
        for (SearchResultEntity entity : searchResultEntityList) {
            entity.setItemType(type);
        }
    }

    public void setExists(List<SearchResultEntity> entities, boolean audioExist, boolean videoExist) {
        for (SearchResultEntity resultEntity : entities) {
            resultEntity.setAudioExist(audioExist);
            resultEntity.setVideoExist(videoExist);
        }
    }

    public void setSpecialSearch(List<SearchResultEntity> entities, int cate_id) {
        for (SearchResultEntity resultEntity : entities) {
            // Only cate_id 2 marks items special. Any other value clears the mark.
            resultEntity.setSpecialSearch(cate_id == 2);
        }
    }

    /**
     * Special-search entities skip the remote parse. They get a local id from callbackIdCounter
     * when they have none, and the dialog loads the entity's own download data. Returns true when
     * the entity was handled here.
     */
    public boolean DownloadInstagram(SearchResultEntity entity) {
        if (entity.isSpecialSearch()) {
            entity.getDownloadInfo();
            if (entity.getCallbackId() <= 0) {
                entity.setCallbackId(callbackIdCounter.incrementAndGet());
            }
            singleDownloadDialog.setCallbackId(entity.getCallbackId());
            singleDownloadDialog.loadData(entity, entity.getDownloadLocation(SearchResultActivity_New.this), true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rows without a duration cannot be added and show a toast. Otherwise title, duration,
     * thumbnail and URL are wrapped for the playlist dialog.
     */
    public void addPlaylist(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity entity = (SearchResultEntity) baseMultiEntity;
            OriginParseData originParseData = new OriginParseData();
            OriginParseData.InfoBean infoBean = new OriginParseData.InfoBean();
            infoBean.setTitle(entity.getTitle());
            infoBean.setDuration(entity.getDuration());
            infoBean.setThumbnail(entity.getThumbnail());
            originParseData.setUrl(entity.getUrl());
            originParseData.setInfo(infoBean);
            if (TextUtils.isEmpty(entity.getDuration())) {
                CustomToast.showToast(this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
            } else {
                showBottomDialog(originParseData);
                DataTrace.dataTrace(SearchResultActivity_New.this, "search_result_add_to_playlist", null);
            }
        }
    }

    /**
     * The file is saved as title plus "." plus extension in the app's folder. An existing file
     * only shows the success toast. A positive callback id means the download is already running,
     * so nothing starts. Finish, error and cancel set the id back to -1 so the row can be
     * downloaded again.
     */
    private void downloadInstagramPhoto(SearchResultEntity entity) {
        String filePath = LocalFolderUpgrade.Instance().getLocalDir() + getResources().getString(R.string.app_name) + File.separator + entity.getTitle() + "." + entity.getExt();
        if (FileUtils.exists(filePath)) {
            CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
            return;
        }
        if (entity.getCallbackId() > 0) {
            return;
        }
        entity.setCallbackId(HttpEntity.download(SearchResultActivity_New.this, entity.getThumbnail(), LocalFolderUpgrade.Instance().getLocalDir() + getResources().getString(R.string.app_name), entity.getTitle() + "." + entity.getExt(), 0, new DownloadListener() {
            public void onCancel(int what) {
                entity.setCallbackId(-1);
            }

            public void onDownloadError(int what, Exception exception) {
                entity.setCallbackId(-1);
                CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.please_check_your_network), R.drawable.ic_toast_success);
            }

            public void onFinish(int what, String filePath) {
                // Registers the saved file with system storage.
                FileUtils.addAndUpdate2SystemStorage(filePath);
                entity.setCallbackId(-1);
                CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
            }

            public void onPause(int what) {
            }

            public void onProgress(int what, int progress, long fileCount) {
            }

            public void onResume(int what) {
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }
        }));
    }

    /**
     * Created once and initialised on every call.
     */
    private void initBottomDialog(Activity activity) {
        if (bottomPlayListDialog == null) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(activity);
        }
        bottomPlayListDialog.init();
    }

    /**
     * Only while the dialog is open: the new folder is stored on the row the dialog belongs to and
     * shown in the dialog.
     */
    @Override
    public void onResetLocation(String location, boolean cover) {
        if (!singleDownloadDialog.isShowing()) {
            return;
        }
        SearchResultEntity entity = getByCallBackId(singleDownloadDialog.getCallbackId());
        if (entity != null) {
            entity.setDownloadLocation(location);
        }
        singleDownloadDialog.resetDownloadPath(location);
    }

    /**
     * Submit values: [0] the chosen format or banner, [1] folder, [2] source data, [3] batch flag,
     * [4] extra parameter, [5] animation view, [6] start view, [7] end view, [8] optional title. A
     * lone BroadcastEntity is handled as a banner click. finish true keeps the dialog open;
     * otherwise it closes after 800 ms.
     */
    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(this);
        }
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... values) {
                boolean finish = false;
                Object obj = values[0];
                if (values.length == 1 && obj instanceof BroadcastEntity) {
                    bannerClick((BroadcastEntity) values[0], "");
                    return;
                }
                Object downloadLocation = values[1];
                Object sourceObj = values[2];
                Boolean isBatch = (Boolean) values[3];
                Object downloadParam = values[4];
                ParabolaView parabolaView = (ParabolaView) values[5];
                RelativeLayout start = (RelativeLayout) values[6];
                ViewGroup end = (ViewGroup) values[7];
                String downloadJson = null;
                String title = null;
                if (sourceObj instanceof OriginDownloadData) {
                    OriginDownloadData originDownloadData = (OriginDownloadData) sourceObj;
                    OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();
                    // Non-pro users get the upgrade dialog when the duration is over 60 minutes.
                    // An empty duration skips the check.
                    if (TextUtils.isEmpty(infoBean.getDuration())){

                    }else {
                        if (!LinkApplication.getApplication().isPro()) {
                            if (TimeLimitMoreThan60.isGreaterThan60Minutes(infoBean.getDuration())) {
                                initUpgradeProDialog();
                                return;

                            }

                        }
                    }



                    if (isBatch) {
                        if (values.length >= 9) {
                            title = (String) values[8];
                        } else {
                            title = "";
                        }
                        // The batch path returns true when it stopped, so a queued job lets the
                        // dialog close.
                        finish = batchDownload(null, obj, originDownloadData, (String) downloadLocation, parabolaView, start, end, title);
                    } else {
                        if (obj == null) {
                            CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        } else {
                            if (values.length >= 9) {
                                title = (String) values[8];
                            } else {
                                title = null;
                            }

                            // A single download from parsed data builds its JSON with the meta
                            // block. When the limit does not apply it animates and sends event
                            // 20005 after 400 ms.
                            downloadJson = LinkConfig.getDownloadJson(originDownloadData.getSourceUrl(), originDownloadData.getData().getInfo(), title, obj, (String) downloadLocation, (String) downloadParam, originDownloadData.getData().getMeta());
                            if (downloadLimit(downloadJson, originDownloadData.getSourceUrl(), false)) {
                                finish = true;
                            } else {
                                String finalDownloadJson = downloadJson;
                                parabolaView.startParabola(SearchResultActivity_New.this, end, start, 600);
                                getBaseHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBusManager.sendEvent(new EventBase<>(20005, finalDownloadJson));
                                    }
                                }, 400);
                            }
                        }
                    }
                } else if (sourceObj instanceof SearchResultEntity) {
                    SearchResultEntity searchResultEntity = (SearchResultEntity) sourceObj;

                    if (TextUtils.isEmpty(searchResultEntity.getDuration())){

                    }else {
                        if (!LinkApplication.getApplication().isPro()) {
                            if (TimeLimitMoreThan60.isGreaterThan60Minutes(searchResultEntity.getDuration())) {
                                initUpgradeProDialog();
                                return;

                            }

                        }
                    }




                    // For a plain SearchResultEntity only the batch flag leads to a download. This
                    // path always sets finish, so this listener leaves the dialog open.
                    if (isBatch) {
                        if (obj == null) {
                            CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        } else {


                            downloadJson = LinkConfig.getDownloadJson(searchResultEntity.getUrl(), searchResultEntity.getFileName(), searchResultEntity.getDuration(), searchResultEntity.getThumbnail(), obj, (String) downloadLocation, (String) downloadParam);

                            if (downloadLimit(downloadJson, searchResultEntity.getUrl(), false)) {

                            } else {
                                String finalDownloadJson = downloadJson;
                                parabolaView.startParabola(SearchResultActivity_New.this, end, start, 600);
                                getBaseHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBusManager.sendEvent(new EventBase<>(20005, finalDownloadJson));
                                    }
                                }, 400);
                            }
                            finish = true;
                        }
                    }
                }
                if (!finish) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            singleDownloadDialog.dismiss();
                        }
                    }, 800);
                }

            }
        });
        singleDownloadDialog.setListener(this);
        // Stores the pick so that event 40002 can replay it.
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {


                Object item = adapter.getData().get(position);


                selectPosition = position;
                selectObj = item;
                setSelectData(position, item);
            }
        });
    }

    /**
     * A null entity is ignored. The parse id goes to both the entity and the dialog, so the reply
     * loads into the dialog, and any earlier parse script error is cleared.
     */
    public void startParseUrl(SearchResultEntity resultEntity) {
        if (resultEntity == null) {
            return;
        }
        parseScriptError = false;
        mParseCallbackId = parse(resultEntity.getUrl());
        resultEntity.setCallbackId(mParseCallbackId);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }

    public void showBottomDialog(Object originParseData) {
        DataTrace.dataTrace(this, "add_to_playlist_online", null);

        // A second call while the dialog is open is ignored.
        if (!bottomPlayListDialog.isShowing()) {
            bottomPlayListDialog.showDialog(originParseData);
        }
    }

    @Override
    public void onPermissionGranted(int keyCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    /**
     * Seeds the keys from the new intent like initEvent and runs autoSearch again. The channel
     * labels are not rebuilt.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent() != null) {
            mSearchContent = getIntent().getStringExtra("EXTRA_KEYWORD");
            keyWord = getIntent().getStringExtra("EXTRA_KEYWORD");
            keySearchWordTab = getIntent().getStringExtra("EXTRA_KEYWORD");
            keySearchWordBatch = getIntent().getStringExtra("EXTRA_KEYWORD");
        }
        autoSearch();
    }

    @Override
    protected void onDownloadLimitAdsWatched(Object data, String downloadJson, boolean isAuto) {
        super.onDownloadLimitAdsWatched(data, downloadJson, isAuto);
        if (data instanceof String) {
            String finalDownloadJson = (String) data;
            if (singleDownloadDialog != null) {
                singleDownloadDialog.dismiss();
            }
            PosterHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mParabolaBottom.startParabola(SearchResultActivity_New.this, mParabolaBottom.createAnimLayout(SearchResultActivity_New.this), mTitle.getDownload());
                    if (!mAdsAndProDialog.isBatch()) {
                        EventBusManager.sendEvent(new EventBase<>(20005, finalDownloadJson));
                    } else {
                        EventBusManager.sendEvent(new EventBase<>(20007, finalDownloadJson));
                    }
                    if (!isAuto) {
                        CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
                    }
                }
            }, 200);
        } else if (data instanceof SearchResultEntity) {
            SearchResultEntity entity = (SearchResultEntity) data;
            if (entity.getBit() == 4) {
                downloadInstagramPhoto(entity);
            }
        }
    }

    /**
     * Turns a dialog choice into a one-item batch job. A search row needs audio and uses the
     * default quality as music. An audio or video format uses its format note, and the title falls
     * back to the parsed title. Returns true when it stopped (no choice, no audio, limit) and
     * false once event 20007 is queued after 400 ms.
     */
    public boolean batchDownload(View view, Object obj, OriginDownloadData originDownloadData, String downloadLocation, ParabolaView parabolaView, ViewGroup start, ViewGroup end, String title) {
        String batchDownloadJson = null;
        if (obj == null) {
            CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        } else {
            if (obj instanceof SearchResultEntity) {
                //该链接下音乐
                SearchResultEntity resultEntity = (SearchResultEntity) obj;
                if (resultEntity.isAudioExist()) {
                    String userChoiceMusic = LinkApplication.getApplication().getDefaultQuality();
                    List<SearchResultEntity> value = new ArrayList<>();
                    value.add(resultEntity);
                    batchDownloadJson = LinkConfig.getBatchDownloadJson(SearchResultActivity_New.this, value, "music", userChoiceMusic);

                } else {
                    CustomToast.showToast(this, getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                    return true;
                }
            } else if (obj instanceof OriginDownloadData.DataBean.AudiosBean) {
                OriginDownloadData.DataBean.AudiosBean bean = (OriginDownloadData.DataBean.AudiosBean) obj;
                OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();
                List<SearchResultEntity> value = new ArrayList<>();
                if (TextUtils.isEmpty(title)) {
                    SearchResultEntity entity = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), originDownloadData.getSourceUrl(), infoBean.getDuration());
                    entity.setDownloadLocation(downloadLocation);
                    value.add(entity);
                } else {
                    SearchResultEntity entity = new SearchResultEntity(title, infoBean.getThumbnail(), originDownloadData.getSourceUrl(), infoBean.getDuration());
                    entity.setDownloadLocation(downloadLocation);
                    value.add(entity);
                }

                batchDownloadJson = LinkConfig.getBatchDownloadJson(SearchResultActivity_New.this, value, "music", bean.getFormatNote());
            } else if (obj instanceof OriginDownloadData.DataBean.VideosBean) {

                OriginDownloadData.DataBean.VideosBean bean = (OriginDownloadData.DataBean.VideosBean) obj;
                OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();
                List<SearchResultEntity> value = new ArrayList<>();
                if (TextUtils.isEmpty(title)) {
                    SearchResultEntity entity = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), originDownloadData.getSourceUrl(), infoBean.getDuration());
                    entity.setDownloadLocation(downloadLocation);
                    value.add(entity);
                } else {
                    SearchResultEntity entity = new SearchResultEntity(title, infoBean.getThumbnail(), originDownloadData.getSourceUrl(), infoBean.getDuration());
                    entity.setDownloadLocation(downloadLocation);
                    value.add(entity);
                }
                batchDownloadJson = LinkConfig.getBatchDownloadJson(SearchResultActivity_New.this, value, "video", bean.getFormatNote());
            }

            if (downloadLimit(batchDownloadJson, originDownloadData.getSourceUrl(), true)) {
                return true;
            } else {
                // Without a start view the animation flies to the title's download icon. Otherwise
                // it runs between the dialog's views in 400 ms.
                if (start == null) {
                    parabolaView.startParabola(this, parabolaView.createAnimLayout(SearchResultActivity_New.this), mTitle.getDownload(), 600);
                } else {
                    parabolaView.startParabola(this, end, start, 400);
                }
            }

            String finalBatchDownloadJson = batchDownloadJson;

            getBaseHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase<>(20007, finalBatchDownloadJson));
                }
            }, 400);
            return false;
        }
    }

    @Override
    protected void showDownloadNum(int num) {
        super.showDownloadNum(num);

        // The title badge shows the same count.
        mTitle.showUnReadMsg(num);
    }

    @Override
    protected void recoveryDataLayout() {
        super.recoveryDataLayout();
        // Lists are emptied and the adapter notified before the data panel and the float menu
        // return.
        clearData();
        notifySearchResultAdapter();
        mLlData.setVisibility(View.VISIBLE);
        floatMenu.show();
    }
    /**
     * Hides the title search button and puts the library count returned for argument 0 on the
     * badge. Failures are only logged.
     */
    private void getDownloadCount() {
        try {
            mTitle.showSearchButton(false);
            int unReadCount = DataBaseManager.Instance(this).countLibraryItem(0);
            mTitle.showUnReadMsg(unReadCount);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("search_result_view", "getDownloadCount: "+e.getMessage());
        }
    }
    /**
     * Each call builds and shows a new dialog in upgradeProDialog. Submit logs the event and opens
     * the price page.
     */
    private void initUpgradeProDialog() {
        upgradeProDialog = new TimeLimitProDialog(this);

        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... values) {
                DataTrace.dataTrace(SearchResultActivity_New.this,"search_dl_batch_upgrade",null);

                IntentHelper.toPriceSchema(SearchResultActivity_New.this, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url),"","",2);
            }
        });
        upgradeProDialog.show();
    }

    /**
     * Only error "00000" with string data is used. Each banner for the home_banner_ads bar gets
     * item type 4 and is inserted at index 3 when the list has at least four entries, or appended
     * otherwise. Example: header, a, b, c, more puts the banner between b and c.
     */
    @Override
    public void onAdvResponse(Object result) {
        ResponseBean response = (ResponseBean) result;
        try {
            if (response.getCode().getError().equals("00000")) {
                if (response.getData() instanceof String) {
                    //针有返回数据情况
                    String info = (String) response.getData();
                    Log.d("search_result_view", "onAdvResponse: " + info);
                    List<BannerEntity> bannerEntityList = LinkConfig.getBannerData(info);
                    if (bannerEntityList != null && bannerEntityList.size() > 0) {
                        for (int i = 0; i < bannerEntityList.size(); i++) {
                            if (bannerEntityList.get(i).getBroadcastRect() != null && bannerEntityList.get(i).getBroadcastRect().getBar().equals("home_banner_ads")) {
                                bannerEntityList.get(i).setItemType(4);
                                if (mList.size() >= 4) {
                                    mList.add(3, bannerEntityList.get(i));
                                } else {
                                    mList.add(bannerEntityList.get(i));
                                }
                                searchResultAdapter.notifyDataSetChanged();
                            }

                        }


                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
