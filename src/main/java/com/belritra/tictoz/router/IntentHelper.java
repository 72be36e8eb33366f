/*
 * Builds explicit intents for the app's screens and starts them from the given Activity, putting
 * extras under the keys those screens read ("atcion", "url_extra", "EXTRA_URL" and so on). Several
 * routes share WebActivity and differ only in their extras.
 */
package com.belritra.tictoz.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belritra.tictoz.MainActivity;
import com.belritra.tictoz.music.PlayerActivity;
import com.belritra.tictoz.view.browser.DiscoverActivity;
import com.belritra.tictoz.view.browser.WebActivity;
import com.belritra.tictoz.view.preview.CoverPreviewActivity;
import com.belritra.tictoz.view.search.batch.SearchBatchActivity;

/**
 * Where the app's screens go.
 */
public class IntentHelper {

    /**
     * Sets no flags or extras; the callers add them.
     */
    public static Intent dispatch(Context context, Class<?> target) {
        return new Intent(context, target);
    }

    public static void showMusicPlayer(Activity activity) {
        // PlayerActivity shows the title and button only when this extra is "showmusic".
        activity.startActivity(dispatch(activity, PlayerActivity.class).putExtra("atcion", "showmusic"));
    }

    public static void toCoverPreview(Activity activity, String url, String thumbnail, int index) {
        activity.startActivity(dispatch(activity, CoverPreviewActivity.class)
                .putExtra("url_extra", url)
                .putExtra("EXTRA_THUMBNAIL", thumbnail));
    }

    public static void toWeb(Activity activity, String url) {
        // WebActivity and its subclass DiscoverActivity both take their start page from
        // "url_extra".
        activity.startActivity(dispatch(activity, WebActivity.class).putExtra("url_extra", url));
    }

    /**
     * flag "1": a channel or playlist link; "0": the link of the results (the float ball).
     */
    public static void toSearchBatch(Activity activity, String url, String flag) {
        activity.startActivity(dispatch(activity, SearchBatchActivity.class)
                .putExtra("EXTRA_URL", url)
                .putExtra("EXTRA_FLAG", flag));
    }

    public static void toDiscover(Activity activity, String url) {
        // Only "url_extra" is set, so DiscoverActivity opens this page directly rather than a
        // login page first.
        activity.startActivity(dispatch(activity, DiscoverActivity.class).putExtra("url_extra", url));
    }

    /**
     * The same screen as toWeb, with a title extra added.
     */
    public static void toHelpCenter(Activity activity, String url, String title) {
        activity.startActivity(dispatch(activity, WebActivity.class)
                .putExtra("url_extra", url)
                .putExtra("title_extra", title));
    }

    public static void toLibrary(Activity activity) {
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity, closing the screens above
        // it, and delivers this intent to onNewIntent instead of creating a new instance.
        activity.startActivity(dispatch(activity, MainActivity.class)
                .putExtra("EXTRA_TO_LIBRARY", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public static void toPriceSchema(Activity activity, String url, String source, String product, int from) {
        toWeb(activity, url);
    }
}
