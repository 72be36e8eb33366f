package com.belritra.tictoz.view.browser;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.kcode.lib.utils.StringUtil;

import java.util.regex.Pattern;

/**
 * The browser of a site's page ("url_extra"), or of its login page first ("url_extra_ins"). Once
 * a page shows the user signed in (a session cookie), Instagram's cookies are kept
 * (INSTAGRAM_COOKIES, for the link engine) and, with "EXTRA_FLAG_AUTO_CLOSE", the page closes.
 */
public class DiscoverActivity extends WebActivity {
    /** Session cookies of Instagram and TikTok, Facebook, YouTube (Google), Reddit. */
    private static final Pattern SESSION = Pattern.compile("(^|;\\s*)(sessionid|c_user|LOGIN_INFO|SID|reddit_session)=[^;]+");

    @Override
    protected String getStartUrl() {
        String login = getIntent().getStringExtra("url_extra_ins");
        return TextUtils.isEmpty(login) ? super.getStartUrl() : login;
    }

    @Override
    protected void onPageLoaded(String url) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies == null || !SESSION.matcher(cookies).find()) {
            return;
        }
        if (StringUtil.isPlatform(url, "instagram")) {
            SharedPreferencesUtils.setKey(this, "INSTAGRAM_COOKIES", cookies);
        }
        CookieManager.getInstance().flush();
        if (getIntent().getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE", false)) {
            finish();
        }
    }
}
