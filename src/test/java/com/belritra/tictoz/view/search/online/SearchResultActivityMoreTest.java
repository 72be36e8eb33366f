package com.belritra.tictoz.view.search.online;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.LinkApplication;
import com.belritra.tictoz.MainActivity;
import com.belritra.tictoz.R;
import com.belritra.tictoz.dialog.BottomPlayListDialogPlus;
import com.belritra.tictoz.dialog.SingleDownloadDialog;
import com.belritra.tictoz.download.FileDownloadService;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.tictoz.music.PlayerActivity;
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.belritra.tictoz.view.browser.WebActivity;
import com.belritra.tictoz.view.preview.CoverPreviewActivity;
import com.belritra.tictoz.view.search.adapter.SearchResultAdapter_New;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.belritra.webapi.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs S8-S12 of the search screen: the inline preview and the floating player, play now and add
 * to playlist, ad rows, photo save, and the tip for a link that is both a video and a list.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityMoreTest extends SearchScreenBase {

    private void scroll(int dy) {
        ((RecyclerView) mActivity.findViewById(R.id.rv_search_result)).scrollBy(0, dy);
        idle(500);
    }

    private List<View> floatingWindows() {
        WindowManager manager = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view.findViewById(R.id.tv_float_close) != null) {
                windows.add(view);
            }
        }
        return windows;
    }

    private View popupRow(int index) {
        return ((ViewGroup) shadowOf(mApp).getLatestPopupWindow().getContentView()).getChildAt(index);
    }

    @Test
    public void previewPlaysInlineAndHandsOverToTheFloatingPlayer() {
        ShadowSettings.setCanDrawOverlays(true);
        open("lofi");
        row(2).performClick();
        idle(1000);
        SearchResultAdapter_New adapter = (SearchResultAdapter_New) ((RecyclerView) mActivity.findViewById(R.id.rv_search_result)).getAdapter();
        assertTrue(adapter.isVideoShow() && adapter.getParseId() == -1);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.fl_preview).getVisibility());
        Intent msg = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertTrue(msg.getStringExtra("EXTRA_PARAMS").startsWith(LinkApplication.getApplication().getHost() + "media/v.mp4,Lofi Study Beats,"));
        scroll(3000);
        assertEquals(1, floatingWindows().size());
        scroll(-3000);
        assertEquals(0, floatingWindows().size());
        assertEquals("0", lastEvent(8001));
        scroll(3000);
        floatingWindows().get(0).findViewById(R.id.tv_float_close).performClick();
        idle(100);
        assertTrue(floatingWindows().isEmpty() && lastEvent(8002) != null);
        scroll(200);
        assertTrue(floatingWindows().isEmpty());
    }

    @Test
    public void playNowAndAddToPlaylistFromTheMoreMenu() throws Exception {
        WebApiServer.start();
        bind(FileDownloadService.class);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        open("lofi");
        waitForAdRow();
        tap(2, R.id.iv_more);
        popupRow(0).performClick();
        idle(1500);
        started(PlayerActivity.class);
        assertEquals("Lofi Study Beats", mPlayer.getCurrentMusic().getShowname());
        tap(2, R.id.iv_more);
        popupRow(1).performClick();
        Dialog playlists = ShadowDialog.getLatestDialog();
        assertTrue(playlists instanceof BottomPlayListDialogPlus && playlists.isShowing());
        playlists.dismiss();
        tap(position("Lofi Radio Live"), R.id.iv_more);
        popupRow(1).performClick();
        assertEquals(mApp.getString(R.string.can_not_add), ShadowToast.getTextOfLatestToast());
        home.pause().stop().destroy();
    }

    private void waitForAdRow() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.mList.get(3).getItemType() == 4;
            }
        });
    }

    @Test
    public void adRowsFromTheWebApiForUsersWhoAreNotPro() throws Exception {
        WebApiServer.start();
        open("lofi");
        waitForAdRow();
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
        SharedPreferencesUtils.setKey(mApp, "INSTAGRAM_COOKIES", "sessionid=1");
        open("https://www.instagram.com/p/CxBeach0001/");
        assertEquals(Arrays.asList("Beach Day 1", "Beach Day 2"), titles());
        tap(1, R.id.iv_download_img);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mApp.getString(R.string.save_photo_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(new File(LocalFolderUpgrade.Instance().getLocalDir() + "TicToz/Beach Day 1.png").length() > 0);
        assertEquals(null, lastEvent(20007));
        tap(2, R.id.iv_cover);
        assertTrue(started(CoverPreviewActivity.class).getStringExtra("url_extra").endsWith("media/p2.png"));
    }

    @Test
    public void linkOfAVideoInAListAsksWhichToTake() {
        ShadowSettings.setCanDrawOverlays(true);
        String link = "https://www.youtube.com/watch?v=LfStudy0002&list=PLchillmix01";
        open("lofi");
        type(link);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent single = started(SearchResultActivity_New.class);
        assertEquals(link, single.getStringExtra("EXTRA_KEYWORD"));
        assertTrue(single.getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false) && !single.getBooleanExtra("EXTRA_FLAG", false));
        mController.newIntent(single);
        idle(1000);
        assertEquals(Arrays.asList("Lofi Study Beats"), titles());
        SearchResultEntity row = (SearchResultEntity) mActivity.mList.get(1);
        SingleDownloadDialog dialog = (SingleDownloadDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.getCallbackId() == row.getCallbackId() && row.getDownloadData() != null);
        type(link);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(started(SearchResultActivity_New.class).getBooleanExtra("EXTRA_FLAG", false));
    }
}
