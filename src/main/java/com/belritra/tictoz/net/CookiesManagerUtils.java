/*
 * Chooses the cookie string sent with a link-parse request: for Instagram links, the login that
 * DiscoverActivity saved; otherwise, the WebView cookie store's entry for that URL.
 */
package com.belritra.tictoz.net;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.kcode.lib.utils.StringUtil;

/**
 * The cookies a signed-in site gave the app's web pages, handed to the link engine.
 */
public class CookiesManagerUtils {

    /**
     * Instagram's saved login (INSTAGRAM_COOKIES) first; else what the web view's cookie store
     * holds for the link; "" when none.
     */
    public static String getCookiesByUrl(String url, Context context) {
        if (StringUtil.isPlatform(url, "instagram")) {
            // getKey returns "" for an unset key, so the empty check also covers a user who never
            // signed in.
            String saved = SharedPreferencesUtils.getKey(context, "INSTAGRAM_COOKIES");
            if (!TextUtils.isEmpty(saved)) {
                return saved;
            }
        }
        String cookies = CookieManager.getInstance().getCookie(url);
        // CookieManager returns null when it has nothing for the URL; that becomes "", so callers
        // always get a string.
        return cookies == null ? "" : cookies;
    }
}
