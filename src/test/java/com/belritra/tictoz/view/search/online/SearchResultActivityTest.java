package com.belritra.tictoz.view.search.online;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.LinkApplication;
import com.belritra.tictoz.R;
import com.belritra.tictoz.dialog.SingleDownloadDialog;
import com.belritra.tictoz.dialog.TimeLimitProDialog;
import com.belritra.tictoz.dialog.resource.FixScriptDialog;
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.belritra.tictoz.view.browser.DiscoverActivity;
import com.belritra.tictoz.view.browser.WebActivity;
import com.belritra.tictoz.view.search.batch.SearchBatchActivity;
import com.kcode.lib.event.EventBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
/**
 * The search screen as the Discover box opens it, answered by the link engine stand-in: jobs S1-S7
 * and the branches they rest on (link kinds, tab suffixes, pages, error codes, quality choice, the
 * 60-minute and free download gates). S8-S12 are in SearchResultActivityMoreTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest extends SearchScreenBase {
    @Test
    public void keywordSearchListsAllPagesAndKeepsHistory() {
        open("lofi");
        assertEquals(Arrays.asList("Rainy Night Lofi Mix", "Lofi Study Beats", "Coffee Shop Lofi", "Snowfall Lofi Piano",
                "Sunset Lofi Guitar", "Lofi Cat Short", "Lofi Radio Live", "Rainy Jazz Lofi"), titles());
        assertEquals(3, mActivity.mList.get(0).getItemType());
        assertTrue(shown(R.id.rv_search_result) && !shown(R.id.loading_view));
        assertEquals("lofi", text(R.id.edit_search));
        mActivity.findViewById(R.id.edit_search).performClick();
        ListView history = (ListView) shadowOf(mApp).getLatestPopupWindow().getContentView();
        assertEquals("lofi", history.getAdapter().getItem(0));
    }

    @Test
    public void linkSearchKindsAndTabs() {
        open(LOFI_CHANNEL);
        ((RecyclerView) mActivity.findViewById(R.id.rv_search_result)).scrollBy(0, 2000);
        idle(1000);
        assertTrue(shown(R.id.cs_search_result_url_channel) && shown(R.id.tv_channel_download));
        assertEquals("Lofi Beats", text(R.id.tv_channel_name));
        assertEquals(5, titles().size());
        TextView shortsTab = (TextView) ((ViewGroup) mActivity.findViewById(R.id.label_channel)).getChildAt(1);
        shortsTab.performClick();
        idle(1000);
        assertEquals(Arrays.asList("Lofi Cat Short"), titles());
        type(LOFI_CHANNEL + "/streams");
        assertEquals(Arrays.asList("Lofi Radio Live"), titles());
        assertTrue(((ViewGroup) mActivity.findViewById(R.id.label_channel)).getChildAt(2).isSelected());
        type("https://www.tiktok.com/@openbook/favorites");
        assertEquals(Arrays.asList("Shuffle Dance Tutorial", "Crispy Rice Bowl"), titles());
        type("https://www.tiktok.com/tag/dance");
        assertEquals(3, titles().size());
        type("https://www.youtube.com/playlist?list=PLchillmix01");
        assertTrue(shown(R.id.cs_search_result_url_playlist));
        assertEquals("Chill Mix", text(R.id.tv_playlist_title));
        assertEquals("Lofi Beats", text(R.id.tv_playlist_creat));
        type("https://youtu.be/LfCoffe0003");
        assertEquals(Arrays.asList("Coffee Shop Lofi"), titles());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SingleDownloadDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        type("https://www.instagram.com/p/CxBeach0001/");
        assertTrue(shown(R.id.ll_ins) && !shown(R.id.ll_data));
        click(R.id.tv_discover);
        Intent login = started(DiscoverActivity.class);
        assertEquals("https://www.instagram.com/p/CxBeach0001/", login.getStringExtra("url_extra"));
        assertEquals("https://www.instagram.com/accounts/login/", login.getStringExtra("url_extra_ins"));
        type("lofi");
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof SingleDownloadDialog));
    }

    @Test
    public void errorScreensAndRetry() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open("lofi");
        assertEquals(mApp.getString(R.string.network_error), tip(R.id.tv_loading_first_tip));
        shadowOf(cm).setActiveNetworkInfo(network);
        loading(R.id.tv_loading_retry).performClick();
        idle(1000);
        assertEquals(8, titles().size());
        type("https://www.youtube.com/@hiddenvault");
        assertTrue(shown(R.id.ll_youtube_private) && !shown(R.id.ll_data));
        type("https://www.youtube.com/@membersclub");
        assertTrue(shown(R.id.ll_youtube_login) && !shown(R.id.ll_youtube_private));
        assertEquals(mApp.getString(R.string.youtube_private_tip_real), text(R.id.tv_login_tip));
        click(R.id.tv_youtube_login);
        assertTrue(started(DiscoverActivity.class).getStringExtra("url_extra").startsWith("https://accounts.google.com/"));
        type("https://www.youtube.com/@busychannel");
        assertEquals("Too many requests for this channel, try again in a minute", ShadowToast.getTextOfLatestToast());
        type("https://www.tiktok.com/@dancequeen/like");
        assertEquals(mApp.getString(R.string.liked_private_empty), tip(R.id.tv_loading_first_tip));
        type("https://www.tiktok.com/@chefmia/favorites");
        assertEquals(mApp.getString(R.string.download_yourown_favorites), tip(R.id.tv_loading_second_tip));
    }

    @Test
    public void noDataRetriesSoundCloudThenLinksHelp() {
        open("owl");
        assertEquals(Arrays.asList("Owl Song Acoustic"), titles());
        open("qqzz");
        assertEquals(mApp.getString(R.string.no_results_found), tip(R.id.tv_loading_first_tip));
        Spanned tip = (Spanned) ((TextView) loading(R.id.tv_loading_second_tip)).getText();
        ClickableSpan[] links = tip.getSpans(0, tip.length(), ClickableSpan.class);
        assertEquals("Help Center", tip.subSequence(tip.getSpanStart(links[0]), tip.getSpanEnd(links[0])).toString());
        links[0].onClick(loading(R.id.tv_loading_second_tip));
        assertEquals(LinkApplication.getApplication().getHost() + "help", started(WebActivity.class).getStringExtra("url_extra"));
        type("https://www.youtube.com/watch?v=nothing");
        Spanned urlTip = (Spanned) ((TextView) loading(R.id.tv_loading_second_tip)).getText();
        assertEquals(mApp.getString(R.string.try_different_url), urlTip.toString());
    }

    @Test
    public void scriptErrorsOfSearchAndParseRetryThroughTheFixDialog() {
        open("https://www.unknown-site.com/watch/1");
        assertEquals(mApp.getString(R.string.no_results_found), tip(R.id.tv_loading_first_tip));
        loading(R.id.tv_loading_retry).performClick();
        idle(1000);
        Dialog fix = ShadowDialog.getLatestDialog();
        assertTrue(fix instanceof FixScriptDialog && fix.isShowing());
        idle(2000);
        assertFalse(fix.isShowing());
        ShadowDialog.reset();
        loading(R.id.tv_loading_retry).performClick();
        assertTrue(loading(R.id.pb_loading).getVisibility() == View.VISIBLE);
        idle(1000);
        assertEquals(null, ShadowDialog.getLatestDialog());
        String odd = "{\"code\":{\"error\":\"0000\"},\"data\":{\"items\":[{\"title\":\"Odd\",\"url\":\"https://odd.example.com/v/1\",\"duration\":\"1:00\"}]}}";
        open(searchIntent("odd").putExtra("EXTRA_SEARCH_DETAIL", odd));
        tap(1, R.id.tv_download);
        Dialog single = ShadowDialog.getLatestDialog();
        assertTrue(single.isShowing() && single.findViewById(R.id.ll_single_error).getVisibility() == View.VISIBLE);
        single.findViewById(R.id.tv_single_retry).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FixScriptDialog);
    }

    @Test
    public void formatDialogDownloadsTheChosenFormat() {
        open("lofi");
        tap(2, R.id.tv_download);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SingleDownloadDialog && dialog.isShowing());
        dialog.findViewById(R.id.rl_single_download).performClick();
        idle(1000);
        String json = lastEvent(20005);
        assertTrue(json, json.contains("Lofi Study Beats") && json.contains("LfStudy0002"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneClickDownloadUsesTheDefaultQuality() {
        setPro();
        open("lofi");
        String[] chosen = {"", "192K", "320k", "1080P", "4320p", "abc"};
        String[] expected = {"music/128k", "music/192k", "music/320k", "video/1080p", "video/240p", "music/128k"};
        for (int i = 0; i < chosen.length; i++) {
            SharedPreferencesUtils.setKey(mApp, "DEFAULT_QUALITY", chosen[i]);
            tap(2, R.id.iv_download_img);
            String json = lastEvent(20007);
            assertTrue(json, json.contains("\"kind\":\"" + expected[i].split("/")[0] + "\"")
                    && json.contains("\"quality\":\"" + expected[i].split("/")[1] + "\"") && json.contains("LfStudy0002"));
            mEvents.clear();
        }
    }

    @Test
    public void sixtyMinuteAndFreeDownloadGatesForUsersWhoAreNotPro() {
        open("lofi");
        tap(1, R.id.iv_download_img);
        Dialog proDialog = ShadowDialog.getLatestDialog();
        assertTrue(proDialog instanceof TimeLimitProDialog && proDialog.isShowing());
        assertEquals(null, lastEvent(20007));
        proDialog.findViewById(R.id.tv_message_ok).performClick();
        assertEquals(LinkApplication.getApplication().getHost() + "price", started(WebActivity.class).getStringExtra("url_extra"));
        for (int i = 0; i < 3; i++) {
            tap(2, R.id.iv_download_img);
        }
        assertEquals(3, countEvents(20007));
        tap(2, R.id.iv_download_img);
        assertEquals(3, countEvents(20007));
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit instanceof AdsAndProDialog && limit.isShowing());
        limit.findViewById(R.id.tv_watch_ad).performClick();
        idle(1000);
        assertEquals(4, countEvents(20007));
        assertEquals(mApp.getString(R.string.get_adv_fail), ShadowToast.getTextOfLatestToast());
        setPro();
        tap(1, R.id.iv_download_img);
        assertTrue(lastEvent(20007).contains("Rainy Night Lofi Mix"));
    }

    int countEvents(int code) {
        int n = 0;
        for (EventBase e : mEvents) {
            n += e.getCode() == code ? 1 : 0;
        }
        return n;
    }

    @Test
    public void batchBallAndChannelAndPlaylistButtonsOpenTheBatchScreen() {
        open("lofi");
        click(R.id.float_menu_ball);
        Intent ball = started(SearchBatchActivity.class);
        assertTrue(ball.getStringExtra("EXTRA_URL").startsWith("https://music.youtube.com/search?q=lofi&hl=en"));
        assertEquals("0", ball.getStringExtra("EXTRA_FLAG"));
        type(LOFI_CHANNEL + "/");
        click(R.id.tv_channel_download);
        Intent channel = started(SearchBatchActivity.class);
        assertEquals(LOFI_CHANNEL + "/videos", channel.getStringExtra("EXTRA_URL"));
        assertEquals("1", channel.getStringExtra("EXTRA_FLAG"));
        type("https://www.youtube.com/playlist?list=PLchillmix01");
        click(R.id.tv_playlist_download);
        assertEquals("https://www.youtube.com/playlist?list=PLchillmix01", started(SearchBatchActivity.class).getStringExtra("EXTRA_URL"));
    }
}
