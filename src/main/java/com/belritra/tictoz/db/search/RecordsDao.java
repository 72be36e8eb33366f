/*
 * Stores search history in one preference per table and type, as names joined by newlines with the
 * newest first. addRecords moves a repeated name to the front rather than adding it twice.
 */
package com.belritra.tictoz.db.search;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.tictoz.share.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history of a table, newest first, kept as lines of a preference.
 */
public class RecordsDao {
    private static RecordsDao sInstance;
    private final Context mContext;
    private final String mKey;

    private RecordsDao(Context context, String table) {
        mContext = context;
        mKey = "RECORDS_" + table + "_";
    }

    public static synchronized RecordsDao getInstance(Context context, String table) {
        // Only the application context is stored, so the shared instance holds no activity.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new RecordsDao(context.getApplicationContext(), table);
        }
        return sInstance;
    }

    public void addRecords(String name, String url, String cover, String type) {
        List<String> list = getRecords("", type);
        // Removing the name first keeps each name once. For example, history [b, a] plus a becomes
        // [a, b].
        list.remove(name);
        list.add(0, name);
        SharedPreferencesUtils.setKey(mContext, mKey + type, TextUtils.join("\n", list));
    }

    public List<String> getRecords(String filter, String type) {
        List<String> list = new ArrayList<>();
        // Splitting empty text gives one empty string, which the isEmpty check drops, so an empty
        // history yields an empty list. An empty filter matches every name.
        for (String name : SharedPreferencesUtils.getKey(mContext, mKey + type).split("\n")) {
            if (!name.isEmpty() && name.contains(filter)) {
                list.add(name);
            }
        }
        return list;
    }
}
