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
    private static final String KEY_DAY = "DOWNLOAD_LIMIT_DAY";
    private static final String KEY_COUNT = "DOWNLOAD_LIMIT_COUNT";
    private static DownloadLimit sInstance;

    public static synchronized DownloadLimit getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadLimit();
        }
        return sInstance;
    }

    /**
     * True when the user is not pro and has used today's free downloads.
     */
    public boolean isLimited() {
        return !LinkApplication.getApplication().isPro() && todayCount() >= FREE_PER_DAY;
    }

    /**
     * True when the next download meets the limit, so there is no download to fly to the icon.
     */
    public boolean limitNoParabolaView() {
        return isLimited();
    }

    /**
     * Counts one free download of today (not for a pro user).
     */
    public void addCount() {
        if (LinkApplication.getApplication().isPro()) {
            return;
        }
        LinkApplication app = LinkApplication.getApplication();
        int count = todayCount() + 1;
        SharedPreferencesUtils.setKey(app, KEY_DAY, today());
        SharedPreferencesUtils.setKey(app, KEY_COUNT, String.valueOf(count));
    }

    private int todayCount() {
        LinkApplication app = LinkApplication.getApplication();
        String count = SharedPreferencesUtils.getKey(app, KEY_COUNT);
        if (!today().equals(SharedPreferencesUtils.getKey(app, KEY_DAY)) || TextUtils.isEmpty(count)) {
            return 0;
        }
        return Integer.parseInt(count);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
