/*
 * Stores and reads strings in one private preferences file named "tictoz".
 */
package com.belritra.tictoz.share;

import android.content.Context;

/**
 * String preferences of the app; an unset key reads as "".
 */
public class SharedPreferencesUtils {
    private static final String NAME = "tictoz";

    public static void setKey(Context context, String key, String value) {
        // apply writes to disk in the background, but getKey sees the new value at once.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getKey(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
