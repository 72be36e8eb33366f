/*
 * Robolectric tests of the home screen. Each test launches MainActivity through LaunchApp, then
 * drives tabs, back presses, dialogs and MidLayoutViewPlus methods, and asserts on visibility,
 * started intents, dialogs, preferences and database rows. start fills the shared fields
 * mController, mActivity and mMid, so every test calls it first. tearDown destroys the services
 * that launch created, so they don't carry into the next test. The helpers read state through
 * views and Robolectric shadows, and click idles the main looper so posted UI work has run before
 * the next assertion.
 */
package com.belritra.tictoz;

import android.content.Intent;
import android.database.DatabaseUtils;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private MidLayoutViewPlus mMid;

    /**
     * Must run before any helper, since they all read mActivity; mMid is the mid_view container
     * whose methods the tests call directly.
     */
    private void start(Intent intent) throws Exception {
        mController = LaunchApp.launch(intent);
        mActivity = mController.get();
        mMid = mActivity.findViewById(R.id.mid_view);
    }

    @After
    public void tearDown() {
        LaunchApp.stop();
    }

    /**
     * Fails with a NullPointerException if the id isn't in the activity's view tree, rather than
     * returning false.
     */
    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        // Runs the work the click posted to the main looper, so the next assertion sees its
        // effect.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The title counts as light only when its text is exactly white; any other color is the dark
     * shade.
     */
    private boolean titleDark() {
        return ((TextView) mActivity.findViewById(R.id.title_left)).getCurrentTextColor() != Color.WHITE;
    }

    /**
     * Pops the next started activity and asserts its class. It returns the url_extra extra for
     * WebActivity and EXTRA_KEYWORD for any other class, and fails if nothing was started.
     */
    private String nextUrl(Class<?> cls) {
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(cls == WebActivity.class ? "url_extra" : "EXTRA_KEYWORD");
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Wraps the given JSON in a broadcasts array: banner("") gives an empty array, and
     * banner("{}") gives one empty broadcast.
     */
    private static BannerEntity banner(String broadcast) {
        return (BannerEntity) GsonUtils.jsonToObject("{\"broadcasts\":[" + broadcast + "]}", BannerEntity.class);
    }

    @Test
    public void tabsSwitchViewsAndTitleShade() throws Exception {
        start(LaunchApp.launcherIntent());
        assertTrue(shown(R.id.mid_discover_vew) && shown(R.id.player_title) && !titleDark());
        click(R.id.tab_library);
        assertTrue(shown(R.id.mid_library_vew) && !shown(R.id.mid_discover_vew) && !shown(R.id.player_title));
        click(R.id.tab_playlist);
        assertTrue(shown(R.id.mid_playlist_vew) && shown(R.id.player_title) && !titleDark());
        RecyclerView playlists = mActivity.findViewById(R.id.rv_playlist);
        // Gives the list a fixed size so it creates children; without layout getChildAt(0) would
        // be null.
        playlists.layout(0, 0, 400, 800);
        playlists.getChildAt(0).performClick();
        // Opening a playlist darkens the title, and mMid handles the back press from it by
        // returning true.
        assertTrue(titleDark() && mMid.onBackPressed());
        click(R.id.tab_me);
        assertTrue(shown(R.id.mid_me_vew) && titleDark());
        // The guest name appears only after background work, so it is polled with waitFor rather
        // than checked once.
        LaunchApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) mActivity.findViewById(R.id.me_name)).getText().toString().equals("Guest · Free");
            }
        });
    }

    @Test
    public void backGoesToChildThenExitDialogOrDoublePress() throws Exception {
        start(LaunchApp.launcherIntent());
        // Launch is expected to have saved the exit banner under APP_EXIT before any back press.
        assertTrue(SharedPreferencesUtils.getKey(mActivity, "APP_EXIT").contains("app_exit_banner"));
        click(R.id.tab_library);
        click(R.id.tv_library_select);
        // The first back press closes the library selection opened just above; the second reaches
        // the top and shows the exit dialog.
        mActivity.onBackPressed();
        mActivity.onBackPressed();
        assertEquals("Before you go: Pro for less", dialogText(R.id.home_dialog_text));
        dialogClick(R.id.home_dialog_action);
        assertTrue(nextUrl(WebActivity.class).endsWith("/price"));
        // Back opens the exit dialog again, and its close button finishes the activity.
        mActivity.onBackPressed();
        dialogClick(R.id.home_dialog_close);
        assertTrue(mActivity.isFinishing());
        // Clears the finishing flag so the checks below start from a live activity.
        shadowOf(mActivity).resetIsFinishing();
        // With an empty broadcasts list mMid declines the back press. With null exit data it takes
        // the first press and declines the second.
        mMid.setExitApp(banner(""));
        assertFalse(mMid.onBackPressed());
        mMid.setExitApp(null);
        assertTrue(mMid.onBackPressed());
        assertFalse(mMid.onBackPressed());
        mMid.setExitApp(banner("{}"));
        // A pro user gets no exit handling even with a broadcast present; the user is reset to
        // null right after.
        LinkApplication.getApplication().setUserInfo((UserEntity) GsonUtils.jsonToObject("{\"pro\":true}", UserEntity.class));
        assertFalse(mMid.onBackPressed());
        LinkApplication.getApplication().setUserInfo(null);
        // With CLOSE_ACTIVITY set, exit falls back to a double press. The sleep lets time pass
        // since the earlier presses, so the two presses below count as a fresh pair and finish the
        // activity.
        SharedPreferencesUtils.setKey(mActivity, "CLOSE_ACTIVITY", "CLOSE_ACTIVITY");
        Thread.sleep(1600);
        mActivity.onBackPressed();
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
        // These counts cover the whole test, so no press except the two that opened the exit
        // dialog may show another dialog.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void presentRulesAndWebDialog() throws Exception {
        start(LaunchApp.launcherIntent());
        // The present entry shows on the discover tab and is hidden on the library tab.
        assertTrue(shown(R.id.discover_present));
        click(R.id.tab_library);
        assertFalse(shown(R.id.title_present));
        click(R.id.tab_discover);
        click(R.id.title_present);
        // The present dialog's action is the buy-now label, and it opens the price page in
        // WebActivity.
        assertEquals(mActivity.getString(R.string.home_buy_now), dialogText(R.id.home_dialog_action));
        dialogClick(R.id.home_dialog_action);
        assertTrue(nextUrl(WebActivity.class).endsWith("/price"));
        click(R.id.title_present);
        dialogClick(R.id.home_dialog_close);
        // showPresent hides both present entries. After the top banner is set, clicking
        // title_present must open no dialog, so the total stays at the two from the earlier
        // clicks.
        mMid.showPresent();
        assertFalse(shown(R.id.title_present) || shown(R.id.discover_present));
        mMid.setTopBannerEntity(banner("{\"behavior\":{\"data\":\"data1=true\"}}"));
        click(R.id.title_present);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bannersHideAndRecoverAndLibraryOpensWithItsPopup() throws Exception {
        start(LaunchApp.launcherIntent());
        mMid.hideAllBanner();
        assertFalse(shown(R.id.discover_banner) || shown(R.id.tv_library_banner));
        mMid.recoveryAllBanner();
        assertTrue(shown(R.id.discover_banner) && shown(R.id.tv_library_banner));
        // toLibrary only starts an intent; passing it back through newIntent delivers it to the
        // running MainActivity. The activity then switches to the library, hides the present and
        // shows the library popup.
        IntentHelper.toLibrary(mActivity);
        mController.newIntent(shadowOf(mActivity).getNextStartedActivity());
        assertTrue(shown(R.id.mid_library_vew) && !shown(R.id.title_present));
        assertEquals("Faster downloads with Pro", dialogText(R.id.home_dialog_text));
    }

    @Test
    public void titleOpensPlayerAndGuide() throws Exception {
        // The atcion extra set to showmusic makes MainActivity start PlayerActivity at once on
        // launch.
        start(LaunchApp.launcherIntent().putExtra("atcion", "showmusic"));
        nextUrl(PlayerActivity.class);
        click(R.id.title_platter);
        nextUrl(PlayerActivity.class);
        // The help entry opens the guide text in the shared home dialog.
        click(R.id.title_help);
        assertEquals(mActivity.getString(R.string.home_guide), dialogText(R.id.home_dialog_text));
    }

    @Test
    public void logoutClearsLoginDropsCloudPlaylistsAndRestoresBanners() throws Exception {
        start(LaunchApp.launcherIntent());
        SQLiteDatabase db = DataBaseManager.Instance(mActivity).getWritableDatabase();
        // Seeds playlists 10 and 11 with remote ids, plus their items and library file 1, so the
        // playlist tab has rows to show.
        db.execSQL("INSERT INTO remark (remark_id, remote_id) VALUES (10, 'r10'), (11, 'r11')");
        db.execSQL("INSERT INTO remark_item (remark_id, file_id, remote_id) VALUES (10, 1, 'i1'), (11, 1, 'i2'), (11, 2, ''), (2, 1, '')");
        db.execSQL("INSERT INTO library (file_id, title) VALUES (1, 'Fav')");
        click(R.id.tab_playlist);
        RecyclerView playlists = mActivity.findViewById(R.id.rv_playlist);
        playlists.layout(0, 0, 400, 800);
        playlists.getChildAt(1).performClick();
        assertEquals(1, playlists.getAdapter().getItemCount());
        // Sets the session keys so logout has state to reset.
        for (String key : new String[]{"SECURITY_TOKEN", "USER_PRO", "IS_MULTITHREADING"}) {
            SharedPreferencesUtils.setKey(mActivity, key, "1");
        }
        mMid.hideAllBanner();
        click(R.id.me_logout);
        // The three values joined must be exactly "0", so one of them is "0" and the other two are
        // empty strings.
        assertEquals("0", SharedPreferencesUtils.getKey(mActivity, "SECURITY_TOKEN") + SharedPreferencesUtils.getKey(mActivity, "USER_PRO")
                + SharedPreferencesUtils.getKey(mActivity, "IS_MULTITHREADING"));
        // Of playlists 10 and 11, exactly one remark row and one item row survive logout.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "remark", "remark_id IN (10, 11)"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "remark_item", "remark_id IN (10, 11)"));
        // Logout also brings back the banners hidden above and empties the playlist list.
        assertTrue(shown(R.id.discover_banner) && playlists.getAdapter().getItemCount() == 0);
    }

    @Test
    public void sharedLinkAndSearchBoxOpenSearchAndLoadingDialogShowsAndHides() throws Exception {
        start(LaunchApp.launcherIntent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Look https://youtu.be/abc1"));
        // Only the URL is passed on as the search keyword; the words around it in the shared text
        // are dropped.
        assertEquals("https://youtu.be/abc1", nextUrl(SearchResultActivity_New.class));
        ((EditText) mActivity.findViewById(R.id.discover_search_edit)).setText(" lofi ");
        // The keyword is searched trimmed, so the spaces around lofi are gone.
        click(R.id.discover_search_btn);
        assertEquals("lofi", nextUrl(SearchResultActivity_New.class));
        // Showing and dismissing the dialog take effect only after the main looper is idled.
        mMid.showLoadingDialog();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        mMid.dimissDialog();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
