/*
 * Drives SearchResultActivity_New under Robolectric through whole user flows, replayed from the
 * catalog that LinkMobileUtil answers with. Before each test, setUp creates PlayerServicePlus and
 * registers it with the application, so the activity's bind reaches that exact instance; it also
 * subscribes to every EventBus event. Each flow starts with open(), which destroys any earlier
 * screen, and every action is followed by idle() because replies and UI work arrive as delayed
 * main-looper posts. Results are then read through the helpers: titles() from mList, lastEvent and
 * countEvents from the recorded events, started() from the application's started-activity queue,
 * and dialog() from the latest dialog.
 */
package com.belritra.tictoz.view.search.online;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.LinkApplication;
import com.belritra.tictoz.MainActivity;
import com.belritra.tictoz.R;
import com.belritra.tictoz.dialog.BottomPlayListDialogPlus;
import com.belritra.tictoz.dialog.SingleDownloadDialog;
import com.belritra.tictoz.dialog.TimeLimitProDialog;
import com.belritra.tictoz.dialog.resource.FixScriptDialog;
import com.belritra.tictoz.download.FileDownloadService;
import com.belritra.tictoz.entity.BaseMultiEntity;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.tictoz.entity.user.UserEntity;
import com.belritra.tictoz.music.PlayerActivity;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.belritra.tictoz.view.browser.DiscoverActivity;
import com.belritra.tictoz.view.browser.WebActivity;
import com.belritra.tictoz.view.preview.CoverPreviewActivity;
import com.belritra.tictoz.view.search.batch.SearchBatchActivity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.belritra.webapi.WebApiServer;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.utils.gson.GsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen as the Discover box opens it, with the link engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    /**
     * A channel with several tabs; tests use it bare, with a trailing slash and with /streams.
     */
    private static final String CHANNEL = "https://www.youtube.com/@lofibeats";
    private static final String PLAYLIST = "https://www.youtube.com/playlist?list=PLchillmix01";
    private Application mApp;
    /**
     * Set only by open(). tearDown destroys through it, so every test must call open() at least
     * once.
     */
    private ActivityController<SearchResultActivity_New> mController;
    private SearchResultActivity_New mActivity;
    /**
     * The instance bound in setUp; tests read its current track and MediaPlayer directly.
     */
    private PlayerServicePlus mPlayer;
    private final List<EventBase> mEvents = new ArrayList<>();
    /**
     * Every service made by bind(), destroyed in tearDown after the screen.
     */
    private final List<ServiceController<? extends Service>> mServices = new ArrayList<>();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Registered before any activity exists, so the screen's first bindService already finds
        // it.
        mPlayer = (PlayerServicePlus) bind(PlayerServicePlus.class);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The screen is destroyed before the services, so it unbinds while the player still
        // exists.
        mController.pause().stop().destroy();
        for (ServiceController<? extends Service> service : mServices) {
            service.destroy();
        }
    }

    @Subscribe
    public void onEvent(EventBase event) {
        // Keeps events of every code in arrival order; lastEvent and countEvents filter this list
        // afterwards.
        mEvents.add(event);
    }

    /**
     * Creates the service without starting it, then tells the shadow application to answer a
     * bindService with an intent for cls using this service's binder. A bind from the activity
     * therefore connects to this object.
     */
    private Service bind(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
        mServices.add(controller);
        Service service = controller.get();
        Intent intent = new Intent(mApp, cls);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(mApp, cls), service.onBind(intent));
        return service;
    }

    /**
     * Destroying the previous controller first means only one screen is alive and bound at a time;
     * the test that checks unbinding depends on this. The intent asks for an automatic search, and
     * idling 1000 ms covers the 100 ms reply delay and the work that follows it.
     */
    private void open(String keyword) {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        Intent intent = new Intent(mApp, SearchResultActivity_New.class).putExtra("EXTRA_KEYWORD", keyword).putExtra("EXTRA_AUTO_SEARCH", true);
        mController = Robolectric.buildActivity(SearchResultActivity_New.class, intent).setup();
        mActivity = mController.get();
        idle(1000);
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks due within ms and moves the fake clock forward by that much.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Polls for up to 10 seconds of real time, sleeping 20 ms and idling 20 ms each turn. This is
     * for work that needs real time to pass as well as looper time, such as a web API reply or a
     * saved file; on timeout the assertion fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    private void type(String text) {
        TextView edit = mActivity.findViewById(R.id.edit_search);
        edit.setText(text);
        // GO is the action a user's enter key sends, so this submits the text as a new search.
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle(1000);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle(1000);
    }

    private RecyclerView list() {
        return mActivity.findViewById(R.id.rv_search_result);
    }

    private View row(int position) {
        // A RecyclerView binds holders only for laid-out positions, and
        // findViewHolderForAdapterPosition gives null for a row off screen, so the list is
        // scrolled there first.
        list().scrollToPosition(position);
        idle(50);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        idle(1000);
    }

    private void scroll(int dy) {
        list().scrollBy(0, dy);
        idle(500);
    }

    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private TextView tip(int id) {
        // The tip lines and the retry button are looked up inside loading_view.
        return mActivity.findViewById(R.id.loading_view).findViewById(id);
    }

    /**
     * Only SearchResultEntity rows are collected, so an index into titles() is not an adapter
     * position. For example, with one title listed, mList.get(1) holds that row and position 0
     * holds some other entry.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (BaseMultiEntity e : mActivity.mList) {
            if (e instanceof SearchResultEntity) {
                titles.add(((SearchResultEntity) e).getTitle());
            }
        }
        return titles;
    }

    /**
     * Drains the started-activity queue until an intent for cls appears, dropping the intents
     * before it. A call therefore never returns an intent an earlier call has already taken, and
     * it fails when none is left.
     */
    private Intent started(Class<?> cls) {
        idle(100);
        Intent intent;
        do {
            intent = shadowOf(mApp).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
        assertTrue(cls.getSimpleName() + " not started", intent != null);
        return intent;
    }

    /**
     * Returns the data of the newest event with this code, turned into a string, or null when none
     * was posted.
     */
    private String lastEvent(int code) {
        String last = null;
        for (EventBase e : mEvents) {
            if (e.getCode() == code) {
                last = String.valueOf(e.getData());
            }
        }
        return last;
    }

    private int countEvents(int code) {
        int n = 0;
        for (EventBase e : mEvents) {
            n += e.getCode() == code ? 1 : 0;
        }
        return n;
    }

    private static void setPro() {
        // Replaces the application's user with one whose JSON has only pro set to true; later
        // clicks in the same test see a pro user.
        LinkApplication.getApplication().setUserInfo((UserEntity) GsonUtils.jsonToObject("{\"pro\":true}", UserEntity.class));
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private View popupRow(int index) {
        // Child index in the most recent popup window; in the more menu, row 0 plays the entry and
        // row 1 adds it to a playlist.
        return ((ViewGroup) shadowOf(mApp).getLatestPopupWindow().getContentView()).getChildAt(index);
    }

    /**
     * Starts the web API server before the search and polls in real time until mList position 3
     * holds an entry of item type 4, which the tests that follow then tap at adapter position 3.
     */
    private void waitForAdRow() throws Exception {
        WebApiServer.start();
        open("lofi");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.mList.get(3).getItemType() == 4;
            }
        });
    }

    @Test
    public void keywordSearchListsAllPagesAndKeepsHistory() {
        open("lofi");
        // Index 7 belongs to the second page of four results, so the screen must have requested
        // the following page by itself.
        assertEquals("Rainy Jazz Lofi", titles().get(7));
        // Clicking the search box shows a popup ListView whose first entry is the keyword just
        // searched.
        mActivity.findViewById(R.id.edit_search).performClick();
        ListView history = (ListView) shadowOf(mApp).getLatestPopupWindow().getContentView();
        assertEquals("lofi", history.getAdapter().getItem(0));
    }

    @Test
    public void linkSearchKindsAndTabs() {
        open(CHANNEL);
        assertEquals("Lofi Beats", text(R.id.tv_channel_name));
        ((ViewGroup) mActivity.findViewById(R.id.label_channel)).getChildAt(1).performClick();
        idle(1000);
        assertEquals(Arrays.asList("Lofi Cat Short"), titles());
        type(CHANNEL + "/streams");
        assertEquals(Arrays.asList("Lofi Radio Live"), titles());
        // A typed link that ends in a tab path selects that tab's label, here child 2 for
        // /streams.
        assertTrue(((ViewGroup) mActivity.findViewById(R.id.label_channel)).getChildAt(2).isSelected());
        type("https://www.tiktok.com/@openbook/favorites");
        assertEquals(Arrays.asList("Shuffle Dance Tutorial", "Crispy Rice Bowl"), titles());
        // A hashtag link is read as a list of entries, three of them here.
        type("https://www.tiktok.com/tag/dance");
        assertEquals(3, titles().size());
        type("https://youtu.be/LfCoffe0003");
        assertEquals(Arrays.asList("Coffee Shop Lofi"), titles());
        // A link to one entry lists that row and also opens the format dialog straight away; it is
        // dismissed so later dialog checks see new ones.
        assertTrue(dialog() instanceof SingleDownloadDialog && dialog().isShowing());
        dialog().dismiss();
        type("https://www.instagram.com/p/CxBeach0001/");
        // With no Instagram cookies saved, the login panel replaces the data; the discover button
        // opens the login page in DiscoverActivity.
        assertTrue(shown(R.id.ll_ins) && !shown(R.id.ll_data));
        click(R.id.tv_discover);
        assertEquals("https://www.instagram.com/accounts/login/", started(DiscoverActivity.class).getStringExtra("url_extra_ins"));
        SharedPreferencesUtils.setKey(mApp, "INSTAGRAM_COOKIES", "sessionid=1");
        // Pause and resume make the screen search again with the cookies saved in the meantime,
        // and the post's two photos are listed.
        mController.pause().resume();
        idle(1000);
        assertEquals(Arrays.asList("Beach Day 1", "Beach Day 2"), titles());
    }

    @Test
    public void tokenPagesOfALinkBuildOnTheLinkAndClosingUnbindsThePlayer() {
        open(CHANNEL);
        SearchResultActivity_New first = mActivity;
        // Two replies are fed by hand with the screen's current callback id, the first carrying
        // nextPageToken T1 and the second T2, and loadMore follows each one.
        for (String token : new String[]{"T1", "T2"}) {
            int id = ReflectionHelpers.getField(mActivity, "mSearchCallbackId");
            mActivity.onSearchResponse(id, 0, "{\"code\":{\"error\":\"0000\"},\"data\":{\"items\":[{\"title\":\"" + token + "\"}],\"nextPageToken\":\"" + token + "\"}}");
            mActivity.loadMore();
        }
        String url = ReflectionHelpers.getField(mActivity, "mSearchUrl");
        // The next-page URL must be the original link plus &token=T2, with T1 replaced rather than
        // added on.
        assertTrue(url, url.startsWith(CHANNEL) && url.endsWith("&token=T2") && !url.contains("T1"));
        open("lofi");
        // Opening another screen destroys the first, whose player connection must then be among
        // the unbound ones.
        assertTrue(shadowOf(mApp).getUnboundServiceConnections().contains(ReflectionHelpers.getField(first, "mPlayerServiceConnection")));
    }

    @Test
    public void errorScreensAndRetry() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The saved network info is restored below, so the retry runs online.
        shadowOf(cm).setActiveNetworkInfo(null);
        open("lofi");
        assertEquals(mApp.getString(R.string.network_error), tip(R.id.tv_loading_first_tip).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        tip(R.id.tv_loading_retry).performClick();
        idle(1000);
        // The retry repeats the keyword search and lists all eight matches.
        assertEquals(8, titles().size());
        type("https://www.youtube.com/@hiddenvault");
        // A private channel shows its own panel instead of the data.
        assertTrue(shown(R.id.ll_youtube_private) && !shown(R.id.ll_data));
        type("https://www.youtube.com/@membersclub");
        // A channel that needs login shows the youtube_private_tip_real tip, and its button opens
        // DiscoverActivity at a Google accounts login URL.
        assertEquals(mApp.getString(R.string.youtube_private_tip_real), text(R.id.tv_login_tip));
        click(R.id.tv_youtube_login);
        assertTrue(started(DiscoverActivity.class).getStringExtra("url_extra").startsWith("https://accounts.google.com/"));
        type("https://www.youtube.com/@busychannel");
        // An error reply that carries its own message shows that message as a toast.
        assertEquals("Too many requests for this channel, try again in a minute", ShadowToast.getTextOfLatestToast());
        type("https://www.tiktok.com/@chefmia/favorites");
        // Another account's favorites tab, hidden in the catalog, ends with the
        // download_yourown_favorites tip.
        assertEquals(mApp.getString(R.string.download_yourown_favorites), tip(R.id.tv_loading_second_tip).getText().toString());
    }

    @Test
    public void noDataAndScriptErrors() {
        open("owl");
        assertEquals(Arrays.asList("Owl Song Acoustic"), titles());
        open("qqzz");
        // No match gives the no_results_found tip, and the second tip holds a clickable help link.
        assertEquals(mApp.getString(R.string.no_results_found), tip(R.id.tv_loading_first_tip).getText().toString());
        Spanned help = (Spanned) tip(R.id.tv_loading_second_tip).getText();
        help.getSpans(0, help.length(), ClickableSpan.class)[0].onClick(tip(R.id.tv_loading_second_tip));
        // Clicking the span opens WebActivity at the configured host's help page.
        assertEquals(LinkApplication.getApplication().getHost() + "help", started(WebActivity.class).getStringExtra("url_extra"));
        // No catalog site has this host, so the reply has no script, and the retry then offers
        // FixScriptDialog.
        open("https://www.unknown-site.com/watch/1");
        tip(R.id.tv_loading_retry).performClick();
        idle(1000);
        assertTrue(dialog() instanceof FixScriptDialog && dialog().isShowing());
    }

    @Test
    public void formatDialogDownloadsTheChosenFormat() {
        open("lofi");
        tap(2, R.id.tv_download);
        Dialog dialog = dialog();
        assertTrue(dialog instanceof SingleDownloadDialog && dialog.isShowing());
        RecyclerView formats = dialog.findViewById(R.id.rv_single_formats);
        // Formats are found by their label. Measure and layout run before each pass because the
        // dialog's RecyclerView has no child views until it is laid out, and a click may rebind
        // them.
        for (String format : new String[]{"320k", "360p"}) {
            formats.measure(0, 0);
            formats.layout(0, 0, 400, 800);
            for (int i = 0; i < formats.getChildCount(); i++) {
                if (((TextView) formats.getChildAt(i)).getText().toString().equals(format)) {
                    formats.getChildAt(i).performClick();
                }
            }
        }
        dialog.findViewById(R.id.rl_single_download).performClick();
        idle(1000);
        // The later pick wins: the 20005 event holds the row's id with quality 360p, and the
        // dialog closes once the download starts.
        assertTrue(lastEvent(20005).contains("LfStudy0002") && lastEvent(20005).contains("\"quality\":\"360p\"") && !dialog.isShowing());
    }

    @Test
    public void oneClickDownloadUsesTheDefaultQuality() {
        // Pro is set so that neither the 60-minute rule nor the free-download limit blocks the
        // four taps.
        setPro();
        open("lofi");
        String[] chosen = {"", "192K", "1080P", "4320p"};
        // Worked mapping of saved value to kind and quality: empty gives music 128k, 192K gives
        // music 192k, 1080P gives video 1080p, and 4320p gives video 240p.
        String[] expected = {"music/128k", "music/192k", "video/1080p", "video/240p"};
        for (int i = 0; i < chosen.length; i++) {
            SharedPreferencesUtils.setKey(mApp, "DEFAULT_QUALITY", chosen[i]);
            tap(2, R.id.iv_download_img);
            String[] kind = expected[i].split("/");
            String json = lastEvent(20007);
            assertTrue(json, json.contains("\"kind\":\"" + kind[0] + "\"") && json.contains("\"quality\":\"" + kind[1] + "\""));
        }
    }

    @Test
    public void sixtyMinuteAndFreeDownloadGatesForUsersWhoAreNotPro() {
        open("lofi");
        // Row 1 is over 60 minutes, so a user who is not pro gets the Pro dialog, whose OK opens
        // the price page.
        tap(1, R.id.iv_download_img);
        assertTrue(dialog() instanceof TimeLimitProDialog && dialog().isShowing());
        dialog().findViewById(R.id.tv_message_ok).performClick();
        assertEquals(LinkApplication.getApplication().getHost() + "price", started(WebActivity.class).getStringExtra("url_extra"));
        for (int i = 0; i < 4; i++) {
            tap(2, R.id.iv_download_img);
        }
        // Only three of the four taps post an event; the fourth is held back by AdsAndProDialog.
        assertEquals(3, countEvents(20007));
        assertTrue(dialog() instanceof AdsAndProDialog);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        // The dialog's positive button lets the held download through as the fourth event.
        assertEquals(4, countEvents(20007));
        setPro();
        // Once the user is pro, the long row 1 downloads without the dialog.
        tap(1, R.id.iv_download_img);
        assertTrue(lastEvent(20007).contains("Rainy Night Lofi Mix"));
    }

    @Test
    public void batchBallAndChannelAndPlaylistButtonsOpenTheBatchScreen() {
        open("lofi");
        click(R.id.float_menu_ball);
        // The floating ball opens the batch screen with EXTRA_FLAG "0".
        assertEquals("0", started(SearchBatchActivity.class).getStringExtra("EXTRA_FLAG"));
        type(CHANNEL + "/");
        click(R.id.tv_channel_download);
        // A channel link typed with a trailing slash goes to the batch screen as its videos tab.
        assertEquals(CHANNEL + "/videos", started(SearchBatchActivity.class).getStringExtra("EXTRA_URL"));
        type(PLAYLIST);
        click(R.id.tv_playlist_download);
        // A playlist link goes to the batch screen unchanged.
        assertEquals(PLAYLIST, started(SearchBatchActivity.class).getStringExtra("EXTRA_URL"));
    }

    /**
     * Looks through every view added to the window manager for the floating player's close button;
     * null means the floating player is not shown.
     */
    private View floatingClose() {
        WindowManager manager = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view.findViewById(R.id.tv_float_close) != null) {
                return view.findViewById(R.id.tv_float_close);
            }
        }
        return null;
    }

    @Test
    public void previewPlaysInlineAndHandsOverToTheFloatingPlayer() {
        // Overlay permission is granted so the floating player may be added as a window view.
        ShadowSettings.setCanDrawOverlays(true);
        open("lofi");
        row(2).performClick();
        idle(1000);
        // Clicking row 2 opens its preview inline in the preview view of row 0.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.fl_preview).getVisibility());
        scroll(3000);
        scroll(-3000);
        // Scrolling away and back again leaves no floating window, and an 8001 event has been
        // posted.
        assertTrue(floatingClose() == null && lastEvent(8001) != null);
        scroll(3000);
        // Staying scrolled away shows the floating player; closing it removes the window and posts
        // an 8002 event.
        floatingClose().performClick();
        idle(100);
        assertTrue(floatingClose() == null && lastEvent(8002) != null);
    }

    @Test
    public void playNowAndAddToPlaylistFromTheMoreMenu() throws Exception {
        bind(FileDownloadService.class);
        // Every data source is given a duration of 1000 ms, so the shadow MediaPlayer has media
        // info for whatever URL the player sets.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // MainActivity runs alongside the search screen and is destroyed at the end of the test.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitForAdRow();
        tap(2, R.id.iv_more);
        // Row 0 of the more menu plays now: PlayerActivity starts, the bound player's current
        // track is this row, and its MediaPlayer is given the host's media/a.mp3.
        popupRow(0).performClick();
        idle(1500);
        started(PlayerActivity.class);
        assertEquals("Lofi Study Beats", mPlayer.getCurrentMusic().getShowname());
        MediaPlayer media = ReflectionHelpers.getField(mPlayer, "mMediaPlayer");
        assertEquals(DataSource.toDataSource(LinkApplication.getApplication().getHost() + "media/a.mp3"), shadowOf(media).getDataSource());
        tap(2, R.id.iv_more);
        // Row 1 adds the entry to a playlist through BottomPlayListDialogPlus.
        popupRow(1).performClick();
        assertTrue(dialog() instanceof BottomPlayListDialogPlus && dialog().isShowing());
        home.pause().stop().destroy();
    }

    @Test
    public void adRowsFromTheWebApiForUsersWhoAreNotPro() throws Exception {
        waitForAdRow();
        // Both the banner and the confirmed close of the row at position 3 open the price page.
        tap(3, R.id.iv_banner);
        String price = LinkApplication.getApplication().getHost() + "price";
        assertEquals(price, started(WebActivity.class).getStringExtra("url_extra"));
        tap(3, R.id.iv_close);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(price, started(WebActivity.class).getStringExtra("url_extra"));
    }

    @Test
    public void photoRowIsSavedToTheAppFolder() throws Exception {
        WebApiServer.start();
        // Cookies are saved first, so the Instagram post lists its photos instead of the login
        // panel.
        SharedPreferencesUtils.setKey(mApp, "INSTAGRAM_COOKIES", "sessionid=1");
        open("https://www.instagram.com/p/CxBeach0001/");
        tap(1, R.id.iv_download_img);
        // Saving the photo is waited for in real time until the save_photo_success toast appears;
        // then the file must exist under the local folder and not be empty.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mApp.getString(R.string.save_photo_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(new File(LocalFolderUpgrade.Instance().getLocalDir() + "TicToz/Beach Day 1.png").length() > 0);
        // Tapping the cover of photo 2 opens CoverPreviewActivity on that photo's media URL.
        tap(2, R.id.iv_cover);
        assertTrue(started(CoverPreviewActivity.class).getStringExtra("url_extra").endsWith("media/p2.png"));
    }

    @Test
    public void linkOfAVideoInAListAsksWhichToTake() {
        ShadowSettings.setCanDrawOverlays(true);
        String link = "https://www.youtube.com/watch?v=LfStudy0002&list=PLchillmix01";
        open("lofi");
        type(link);
        // A watch link inside a list asks which to take; the positive choice starts a new search
        // screen that parses the single entry and downloads it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent single = started(SearchResultActivity_New.class);
        assertTrue(single.getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false));
        // The intent is delivered to the live screen with newIntent, which lists only that entry
        // and opens a format dialog bound to the row's callback id.
        mController.newIntent(single);
        idle(1000);
        assertEquals(Arrays.asList("Lofi Study Beats"), titles());
        SearchResultEntity row = (SearchResultEntity) mActivity.mList.get(1);
        SingleDownloadDialog dialog = (SingleDownloadDialog) dialog();
        assertTrue(dialog.isShowing() && dialog.getCallbackId() == row.getCallbackId());
        type(link);
        // The negative choice starts a search screen with EXTRA_FLAG set instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(started(SearchResultActivity_New.class).getBooleanExtra("EXTRA_FLAG", false));
    }
}
