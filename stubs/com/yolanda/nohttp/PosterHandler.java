package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for NoHttp's PosterHandler: runs work on the main looper.
 */
public class PosterHandler {
    private static PosterHandler mInstance;

    public static synchronized PosterHandler getInstance() {
        if (mInstance == null) {
            mInstance = new PosterHandler();
        }
        return mInstance;
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
