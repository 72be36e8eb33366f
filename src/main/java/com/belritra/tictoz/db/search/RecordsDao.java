package com.belritra.tictoz.db.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history: one row per text and type, newest first.
 */
public class RecordsDao extends SQLiteOpenHelper {
    private static RecordsDao sInstance;
    private final Context mContext;
    private final String mTable;

    private RecordsDao(Context context, String table) {
        super(context, "records_" + table + ".db", null, 1);
        mContext = context;
        mTable = table;
    }

    public static synchronized RecordsDao getInstance(Context context, String table) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app || !sInstance.mTable.equals(table)) {
            sInstance = new RecordsDao(app, table);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + mTable + " (name TEXT, url TEXT, cover TEXT, type TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds a record, or moves an existing one of the same text and type to the top.
     */
    public void addRecords(String name, String url, String cover, String type) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(mTable, "name = ? AND type = ?", new String[]{name, type});
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("url", url);
        values.put("cover", cover);
        values.put("type", type);
        values.put("time", System.currentTimeMillis());
        db.insert(mTable, null, values);
    }

    /**
     * Texts of a type that contain the filter, newest first.
     */
    public List<String> getRecords(String filter, String type) {
        List<String> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(mTable, new String[]{"name"}, "type = ? AND name LIKE ?",
                new String[]{type, "%" + filter + "%"}, null, null, "time DESC", "10");
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }
}
