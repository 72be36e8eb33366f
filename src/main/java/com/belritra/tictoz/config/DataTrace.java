/*
 * Writes each event to the Android log under the DataTrace tag, adding the params map's text when
 * it is not null.
 */
package com.belritra.tictoz.config;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Analytics stand-in: each event and its values go to the app's log.
 */
public class DataTrace {
    public static void dataTrace(Context context, String event, Map<String, String> params) {
        Log.i("DataTrace", event + (params == null ? "" : " " + params));
    }
}
