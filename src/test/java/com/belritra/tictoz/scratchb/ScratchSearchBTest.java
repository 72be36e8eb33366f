package com.belritra.tictoz.scratchb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.belritra.tictoz.R;
import com.belritra.tictoz.dialog.SingleDownloadDialog;
import com.belritra.tictoz.view.search.online.SearchResultActivity_New;
import com.kcode.lib.event.EventBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScratchSearchBTest {
    public static class Ev {
        final List<String> sent = new ArrayList<>();
        @Subscribe
        public void on(EventBase e) { sent.add(e.getCode() + " " + e.getData()); }
    }

    @Test
    public void single() {
        Ev ev = new Ev();
        EventBus.getDefault().register(ev);
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.belritra.tictoz.music.player.PlayerServicePlus player = Robolectric.buildService(com.belritra.tictoz.music.player.PlayerServicePlus.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.belritra.tictoz.music.player.PlayerServicePlus.class), player.onBind(null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity_New.class)
                .putExtra("EXTRA_KEYWORD", "https://www.youtube.com/watch?v=LfStudy0002").putExtra("EXTRA_AUTO_SEARCH", true);
        SearchResultActivity_New a = Robolectric.buildActivity(SearchResultActivity_New.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " showing=" + (d != null && d.isShowing()));
        assertTrue(d instanceof SingleDownloadDialog);
        System.out.println("TITLE " + ((android.widget.TextView) d.findViewById(R.id.tv_single_title)).getText());
        androidx.recyclerview.widget.RecyclerView rv = d.findViewById(R.id.rv_single_formats);
        System.out.println("FORMATS " + rv.getAdapter().getItemCount());
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(5).itemView.performClick();
        d.findViewById(R.id.rl_single_download).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("EVENTS " + ev.sent);
        System.out.println("showing after " + d.isShowing());
        EventBus.getDefault().unregister(ev);
    }

    @Test
    public void login() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, com.belritra.tictoz.view.browser.WebLoginDiscoverActivity.class)
                .putExtra("url_extra", "https://www.instagram.com/accounts/login/").putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
        com.belritra.tictoz.view.browser.WebLoginDiscoverActivity a = Robolectric.buildActivity(com.belritra.tictoz.view.browser.WebLoginDiscoverActivity.class, intent).setup().get();
        android.webkit.WebView wv = a.findViewById(R.id.wv_web);
        System.out.println("LOADED " + shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://www.instagram.com/accounts/login/");
        System.out.println("BEFORE finishing=" + a.isFinishing());
        android.webkit.CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=abc123");
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://www.instagram.com/");
        System.out.println("AFTER finishing=" + a.isFinishing() + " pref=" + com.belritra.tictoz.share.SharedPreferencesUtils.getKey(app, "INSTAGRAM_COOKIES")
            + " engine=" + com.belritra.tictoz.net.CookiesManagerUtils.getCookiesByUrl("https://www.instagram.com/p/CxBeach0001/", app));
    }
}
