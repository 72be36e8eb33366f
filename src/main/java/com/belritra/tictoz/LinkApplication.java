/*
 * Holds the process-wide application object, reachable statically once onCreate has run, together
 * with the signed-in user that MainActivity sets. It also supplies the web API base address that
 * every built URL starts from.
 */
package com.belritra.tictoz;

import android.app.Application;

import com.belritra.tictoz.entity.user.UserEntity;
import com.belritra.tictoz.share.SharedPreferencesUtils;

/**
 * The application: holds the signed-in user and the address of the web API.
 */
public class LinkApplication extends Application {
    private static LinkApplication mApplication;
    private UserEntity mUserInfo;

    public static LinkApplication getApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication returns null until this line has run.
        mApplication = this;
    }

    /**
     * Pro only when the user the web API gave is pro.
     */
    public boolean isPro() {
        // Having no user yet counts as not pro.
        return mUserInfo != null && mUserInfo.isPro();
    }

    public UserEntity getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserEntity userInfo) {
        mUserInfo = userInfo;
    }

    public String getDefaultQuality() {
        return SharedPreferencesUtils.getKey(this, "DEFAULT_QUALITY");
    }

    /**
     * The web API's base address: the system property tictoz.api.host when set, else the api_host
     * string.
     */
    public String getHost() {
        String host = System.getProperty("tictoz.api.host", getString(R.string.api_host));
        // A trailing slash is added when missing, so paths can be appended directly; a host that
        // already ends in one is returned as it is.
        return host.endsWith("/") ? host : host + "/";
    }

    public String makeEntireUrl(int stringResId) {
        // getHost already ends in a slash, so the path string should not start with one.
        return getHost() + getString(stringResId);
    }
}
