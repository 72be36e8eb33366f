/*
 * After each page load, reads that page's cookies and looks for a known session cookie name. On a
 * match, an Instagram page's cookie string is saved for CookiesManagerUtils to send with link
 * parsing. The auto-close flag then ends the screen.
 */
package com.belritra.tictoz.view.browser;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.kcode.lib.utils.StringUtil;

import java.util.regex.Pattern;

/**
 * A site's page ("url_extra"), or its login page first ("url_extra_ins"). Once signed in (a
 * session cookie), Instagram's cookies are kept (INSTAGRAM_COOKIES) and, with
 * "EXTRA_FLAG_AUTO_CLOSE", the page closes.
 */
public class DiscoverActivity extends WebActivity {
    /**
     * The name must start the string or follow a semicolon, and must have a non-empty value: "a=1;
     * sessionid=xyz" matches, but "xsessionid=1" does not.
     */
    private static final Pattern SESSION = Pattern.compile("(^|;\\s*)(sessionid|c_user|LOGIN_INFO|SID|reddit_session)=[^;]+");

    @Override
    protected String getStartUrl() {
        String login = getIntent().getStringExtra("url_extra_ins");
        // A missing or empty login extra falls back to the page in "url_extra".
        return TextUtils.isEmpty(login) ? super.getStartUrl() : login;
    }

    @Override
    protected void onPageLoaded(String url) {
        String cookies = CookieManager.getInstance().getCookie(url);
        // With no cookies, or none that names a session, nothing is stored and the page stays
        // open.
        if (cookies == null || !SESSION.matcher(cookies).find()) {
            return;
        }
        if (StringUtil.isPlatform(url, "instagram")) {
            // Each signed-in load overwrites the previously saved string.
            SharedPreferencesUtils.setKey(this, "INSTAGRAM_COOKIES", cookies);
        }
        if (getIntent().getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE", false)) {
            finish();
        }
    }
}
