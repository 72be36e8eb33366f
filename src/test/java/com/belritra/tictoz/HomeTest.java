package com.belritra.tictoz;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.dialog.LoadingDialog;
import com.belritra.tictoz.entity.BannerEntity;
import com.belritra.tictoz.entity.user.UserEntity;
import com.belritra.tictoz.music.PlayerActivity;
import com.belritra.tictoz.router.IntentHelper;
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.belritra.tictoz.view.browser.WebActivity;
import com.belritra.tictoz.view.search.online.SearchResultActivity_New;
import com.kcode.lib.utils.gson.GsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.belritra.tictoz.MidLayoutViewPlus.fDiscover_view;
import static com.belritra.tictoz.MidLayoutViewPlus.fLibrary_view;
import static com.belritra.tictoz.MidLayoutViewPlus.fMe_view;
import static com.belritra.tictoz.MidLayoutViewPlus.fPlaylist_view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private MidLayoutViewPlus mMid;

    private void start(Intent intent) throws Exception {
        mController = LaunchApp.launch(intent);
        mActivity = mController.get();
        mMid = mActivity.findViewById(R.id.mid_view);
    }

    @After
    public void tearDown() {
        LaunchApp.stop();
    }

    private void start() throws Exception {
        start(LaunchApp.launcherIntent());
    }

    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int titleColor() {
        return ((TextView) mActivity.findViewById(R.id.title_left)).getCurrentTextColor();
    }

    private Intent nextStarted(Class<?> cls) {
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static UserEntity user(String json) {
        return (UserEntity) GsonUtils.jsonToObject(json, UserEntity.class);
    }

    private static BannerEntity banner(String behavior) {
        return (BannerEntity) GsonUtils.jsonToObject("{\"broadcasts\":[" + behavior + "]}", BannerEntity.class);
    }

    private void waitForText(final int id, final String text) throws Exception {
        LaunchApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) mActivity.findViewById(id)).getText().toString());
            }
        });
    }

    @Test
    public void startShowsDiscoverAndTabsSwitchViews() throws Exception {
        start();
        assertTrue(shown(R.id.mid_discover_vew) && shown(R.id.player_title));
        assertFalse(shown(R.id.mid_library_vew) || shown(R.id.mid_playlist_vew) || shown(R.id.mid_me_vew));
        assertEquals(Color.WHITE, titleColor());
        click(R.id.tab_library);
        assertTrue(shown(R.id.mid_library_vew));
        assertFalse(shown(R.id.mid_discover_vew) || shown(R.id.player_title));
        click(R.id.tab_playlist);
        assertTrue(shown(R.id.mid_playlist_vew) && shown(R.id.player_title));
        click(R.id.tab_me);
        assertTrue(shown(R.id.mid_me_vew));
        assertFalse(Color.WHITE == titleColor());
        waitForText(R.id.me_name, "Guest");
        assertFalse(LinkApplication.getApplication().isPro());
    }

    @Test
    public void titleIsDarkUnlessDiscoverOrPlaylistFirstPage() throws Exception {
        start();
        int[] views = {fDiscover_view, fLibrary_view, fMe_view, fDiscover_view | fMe_view, fPlaylist_view};
        boolean[] dark = {false, true, true, false, false};
        for (int i = 0; i < views.length; i++) {
            mMid.switchShowView(views[i]);
            assertEquals(dark[i], mMid.isDark());
            assertEquals(dark[i], titleColor() != Color.WHITE);
        }
        RecyclerView playlists = mActivity.findViewById(R.id.rv_playlist);
        playlists.measure(0, 0);
        playlists.layout(0, 0, 400, 800);
        playlists.getChildAt(0).performClick();
        assertTrue(mMid.isDark() && titleColor() != Color.WHITE);
        assertTrue(mMid.onBackPressed());
        assertEquals(0, mMid.mPlaylistView.getCurrentPage());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void childViewTakesTheBackPressFirst() throws Exception {
        start();
        click(R.id.tab_library);
        click(R.id.tv_library_select);
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());
        mActivity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitDialogOffersBuyAndExit() throws Exception {
        start();
        BannerEntity stored = (BannerEntity) GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(mActivity, "APP_EXIT"), BannerEntity.class);
        assertEquals("app_exit_banner", stored.getBroadcastRect().getBar());
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        assertEquals("Before you go: Pro for less", dialogText(R.id.home_dialog_text));
        dialogClick(R.id.home_dialog_action);
        assertTrue(nextStarted(WebActivity.class).getStringExtra("url_extra").endsWith("/price"));
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        dialogClick(R.id.home_dialog_close);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backExitsAtOnceOrAfterDoublePressWithoutExitBroadcasts() throws Exception {
        start();
        mMid.setExitApp(banner(""));
        assertFalse(mMid.onBackPressed());
        mMid.setExitApp(null);
        mActivity.onBackPressed();
        assertEquals(mActivity.getString(R.string.press_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void proOrClosedPresentGetsDoublePressThatExpiresAfter1500ms() throws Exception {
        start();
        LinkApplication.getApplication().setUserInfo(user("{\"pro\":true}"));
        assertTrue(mMid.onBackPressed());
        assertFalse(mMid.onBackPressed());
        LinkApplication.getApplication().setUserInfo(null);
        SharedPreferencesUtils.setKey(mActivity, "CLOSE_ACTIVITY", "CLOSE_ACTIVITY");
        assertFalse(mMid.onBackPressed());
        Thread.sleep(1600);
        assertTrue(mMid.onBackPressed());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void presentFollowsViewAndOpensWebDialogUntilDismissed() throws Exception {
        start();
        assertTrue(shown(R.id.title_present) && shown(R.id.discover_present));
        click(R.id.tab_me);
        assertFalse(shown(R.id.title_present));
        click(R.id.tab_discover);
        click(R.id.title_present);
        assertEquals(mActivity.getString(R.string.home_buy_now), dialogText(R.id.home_dialog_action));
        dialogClick(R.id.home_dialog_never);
        assertEquals("CLOSE_ACTIVITY", SharedPreferencesUtils.getKey(mActivity, "CLOSE_ACTIVITY"));
        assertFalse(shown(R.id.title_present) || shown(R.id.discover_present));
        mMid.showPresent();
        assertFalse(shown(R.id.title_present));
    }

    @Test
    public void showPresentRules() throws Exception {
        start();
        LinkApplication.getApplication().setUserInfo(user("{\"pro\":true}"));
        mMid.showPresent();
        assertFalse(shown(R.id.title_present));
        LinkApplication.getApplication().setUserInfo(null);
        mMid.showPresent();
        assertTrue(shown(R.id.title_present));
        mMid.switchShowView(fLibrary_view);
        mMid.showPresent();
        assertFalse(shown(R.id.title_present));
        mMid.switchShowView(fPlaylist_view);
        mMid.showPresent();
        assertTrue(shown(R.id.title_present));
        mMid.setTopBannerEntity(null);
        assertTrue(shown(R.id.title_present));
    }

    @Test
    public void presentClickNeedsJsonBehaviourData() throws Exception {
        start();
        mMid.setTopBannerEntity(banner(""));
        click(R.id.title_present);
        mMid.setTopBannerEntity(banner("{\"behavior\":{\"url\":\"u\",\"data\":\"data1=true\"}}"));
        click(R.id.title_present);
        assertNull(ShadowDialog.getLatestDialog());
        mMid.setTopBannerEntity(banner("{\"behavior\":{\"url\":\"http://x/help\",\"data\":\"{\\\"data1\\\":false}\"}}"));
        click(R.id.title_present);
        assertEquals(mActivity.getString(R.string.home_open), dialogText(R.id.home_dialog_action));
        dialogClick(R.id.home_dialog_action);
        assertEquals("http://x/help", nextStarted(WebActivity.class).getStringExtra("url_extra"));
    }

    @Test
    public void bannersHideAndRecoverAndLibraryOpensWithItsPopup() throws Exception {
        start();
        LaunchApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(R.id.tv_library_banner) && shown(R.id.tv_pl_banner);
            }
        });
        mMid.hideAllBanner();
        assertFalse(shown(R.id.discover_banner) || shown(R.id.tv_library_banner) || shown(R.id.tv_pl_banner));
        mMid.recoveryAllBanner();
        assertTrue(shown(R.id.discover_banner) && shown(R.id.tv_library_banner) && shown(R.id.tv_pl_banner));
        IntentHelper.toLibrary(mActivity);
        mController.newIntent(shadowOf(mActivity).getNextStartedActivity());
        assertTrue(shown(R.id.mid_library_vew));
        assertFalse(shown(R.id.mid_discover_vew) || shown(R.id.player_title));
        assertEquals("Faster downloads with Pro", dialogText(R.id.home_dialog_text));
    }

    @Test
    public void titleOpensPlayerAndGuide() throws Exception {
        start(LaunchApp.launcherIntent().putExtra("atcion", "showmusic"));
        nextStarted(PlayerActivity.class);
        click(R.id.title_platter);
        nextStarted(PlayerActivity.class);
        click(R.id.title_help);
        assertEquals(mActivity.getString(R.string.home_guide), dialogText(R.id.home_dialog_text));
    }

    private int count(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    @Test
    public void logoutClearsLoginDropsCloudPlaylistsAndRestoresBanners() throws Exception {
        start();
        SQLiteDatabase db = DataBaseManager.Instance(mActivity).getWritableDatabase();
        db.execSQL("INSERT INTO remark (remark_id, name, remote_id) VALUES (?, ?, ?), (?, ?, ?)", new Object[]{10, "up", "r10", 11, "part", "r11"});
        db.execSQL("INSERT INTO remark_item (remark_id, file_id, remote_id) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                new Object[]{10, 1, "i1", 11, 1, "i2", 11, 2, "", DataBaseManager.REMARK_FAVORITE, 3, ""});
        for (String key : new String[]{"SECURITY_TOKEN", "USER_PRO", "IS_MULTITHREADING"}) {
            SharedPreferencesUtils.setKey(mActivity, key, "1");
        }
        mMid.hideAllBanner();
        click(R.id.tab_me);
        waitForText(R.id.me_name, "Guest");
        click(R.id.me_logout);
        assertEquals("", SharedPreferencesUtils.getKey(mActivity, "SECURITY_TOKEN"));
        assertEquals("", SharedPreferencesUtils.getKey(mActivity, "USER_PRO"));
        assertEquals("0", SharedPreferencesUtils.getKey(mActivity, "IS_MULTITHREADING"));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM remark WHERE remark_id = ?", "10"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM remark_item WHERE remark_id = ? AND file_id = ?", "11", "2"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM remark_item WHERE remark_id IN (?, ?, ?)", "10", "11", String.valueOf(DataBaseManager.REMARK_FAVORITE)));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM remark WHERE remote_id != ''"));
        assertNull(LinkApplication.getApplication().getUserInfo());
        assertEquals(mActivity.getString(R.string.home_not_signed_in), ((TextView) mActivity.findViewById(R.id.me_name)).getText().toString());
        assertTrue(shown(R.id.discover_banner));
    }

    @Test
    public void sharedLinkAndSearchBoxOpenSearchAndLoadingDialogShowsAndHides() throws Exception {
        start(LaunchApp.launcherIntent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Look https://www.youtube.com/watch?v=abc1"));
        Intent search = nextStarted(SearchResultActivity_New.class);
        assertEquals("https://www.youtube.com/watch?v=abc1", search.getStringExtra("EXTRA_KEYWORD"));
        assertTrue(search.getBooleanExtra("EXTRA_AUTO_SEARCH", false));
        ((EditText) mActivity.findViewById(R.id.discover_search_edit)).setText(" lofi ");
        click(R.id.discover_search_btn);
        assertEquals("lofi", nextStarted(SearchResultActivity_New.class).getStringExtra("EXTRA_KEYWORD"));
        mMid.showLoadingDialog();
        ShadowLooper.idleMainLooper();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        mMid.dimissDialog();
        ShadowLooper.idleMainLooper();
        assertFalse(loading.isShowing());
    }
}
