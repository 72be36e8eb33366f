/*
 * Counts downloads per day in shared preferences and reports whether a non-pro user has used up
 * the daily allowance. The counter key holds the current date, so each new day starts from zero
 * without any reset. Callers must call addCount after each download for isLimited to see it.
 */
package com.belritra.tictoz.business;

import android.text.TextUtils;

import com.belritra.tictoz.LinkApplication;
import com.belritra.tictoz.share.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The free download limit: a user who is not pro gets FREE_PER_DAY downloads a day.
 */
public class DownloadLimit {
    public static final int FREE_PER_DAY = 3;
    private static DownloadLimit sInstance;

    public static synchronized DownloadLimit getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadLimit();
        }
        return sInstance;
    }

    public boolean isLimited() {
        // Pro users are never limited. With FREE_PER_DAY at 3, isLimited turns true once three
        // addCount calls have been made on the same day.
        return !LinkApplication.getApplication().isPro() && todayCount() >= FREE_PER_DAY;
    }

    public boolean limitNoParabolaView() {
        return isLimited();
    }

    public void addCount() {
        SharedPreferencesUtils.setKey(LinkApplication.getApplication(), key(), String.valueOf(todayCount() + 1));
    }

    private int todayCount() {
        String count = SharedPreferencesUtils.getKey(LinkApplication.getApplication(), key());
        // A missing or empty value counts as zero downloads.
        return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
    }

    private static String key() {
        // The yyyyMMdd date in the device's time zone gives one key per day; keys from earlier
        // days stay stored.
        return "DOWNLOAD_LIMIT_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
