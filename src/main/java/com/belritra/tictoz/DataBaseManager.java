/*
 * Keeps the app's SQLite store of library files, playlists (remark rows) and playlist membership
 * rows (remark_item), behind one shared helper obtained through Instance. addToLibrary inserts
 * library rows, and every list method reads them back through the positional reader query into
 * PlaylistItem objects. Membership rows join playlists to library rows by file_id. Remark rows 1
 * and 2 are created with the database as the default and favourite playlists. An empty remote_id
 * marks a playlist or item as not yet uploaded, which is how allRemarkItemsHasUpload counts it.
 */
package com.belritra.tictoz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belritra.tictoz.entity.LibraryFileItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The library and the playlists ("remarks"); version 2 added the library's time stamp.
 */
public class DataBaseManager extends SQLiteOpenHelper {
    /**
     * Values stored in library.state; getMusicBySourceUrl splits entries into STATE_ONLINE and
     * everything else.
     */
    public static final int STATE_DOWNLOADED = 1;
    public static final int STATE_ONLINE = 4;
    /**
     * Fixed remark_id values of the two playlists that onCreate inserts; addFavorate rewrites the
     * REMARK_FAVORITE membership.
     */
    public static final int REMARK_DEFAULT = 1;
    public static final int REMARK_FAVORITE = 2;

    /**
     * The single shared helper; mContext is the application context it was built for, and onCreate
     * also uses it to read the playlist names.
     */
    private static DataBaseManager sInstance;
    private final Context mContext;

    public interface VersionAdaptListener {
        void onVersionAdapt();
    }

    public interface PlaylistListener {
        void onPlayAll(List<PlaylistItem> items);

        void onNextPlaylistItem(PlaylistItem item);

        void onNewPlaylistItem(PlaylistItem item, boolean play);
    }

    /**
     * One library row as filled by query; mDate holds update_time and mMediaSourceUrl holds
     * source_url.
     */
    public static class LibraryItem {
        public int mFileId;
        public String mShowname;
        public String mPath;
        public String mFormat;
        public int mState;
        public String mMediaUrl;
        public String mDate;
        public String mMediaSourceUrl;
        public String mCoverUrl;
        public String mDuration;
        public String mVideoUrl;
        public String mMediaLocation;
        public String mArtist;
        public String mQuality;
        public long mTimeStamp;
    }

    /**
     * A library row plus, when read through getPlaylistItems, the remark_id it belongs to in
     * mPlaylistId; mSourceUrl repeats source_url.
     */
    public static class PlaylistItem extends LibraryItem {
        public int mPlaylistId;
        public String mSourceUrl;
        public boolean mLive;

        public String getAbsolutePath() {
            return mPath;
        }
    }

    public static class Remark {
        public int mRemarkId;
        public String mName;

        public int getRemarkId() {
            return mRemarkId;
        }
    }

    /**
     * Rebuilds the helper only when the application context differs from the cached one, so the
     * process keeps one instance; synchronized so two threads can't each create one.
     */
    public static synchronized DataBaseManager Instance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DataBaseManager(app);
        }
        return sInstance;
    }

    private DataBaseManager(Context context) {
        // Version 2: a store created at version 1 goes through onUpgrade once when it is first
        // opened.
        super(context, "tictoz.db", null, 2);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because query reads by index, so a new column must go at the end
        // and query must learn its index.
        db.execSQL("CREATE TABLE library (file_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, path TEXT, format TEXT, state INTEGER, media_url TEXT, update_time TEXT, source_url TEXT, media_source TEXT, cover_url TEXT, duration TEXT, video_url TEXT, media_location TEXT, artist TEXT, quality TEXT, is_read INTEGER, time_stamp INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE remark (remark_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, remote_id TEXT DEFAULT '')");
        // UNIQUE (remark_id, file_id) lets the INSERT OR IGNORE statements skip a file that is
        // already in a playlist instead of failing.
        db.execSQL("CREATE TABLE remark_item (item_id INTEGER PRIMARY KEY AUTOINCREMENT, remark_id INTEGER, file_id INTEGER, remote_id TEXT DEFAULT '', UNIQUE (remark_id, file_id))");
        // Both playlists get explicit ids 1 and 2 so REMARK_DEFAULT and REMARK_FAVORITE refer to
        // them; their names come from the app strings and are stored once, at creation.
        db.execSQL("INSERT INTO remark (remark_id, name) VALUES (?, ?), (?, ?)", new Object[]{REMARK_DEFAULT, mContext.getString(R.string.playlist_default), REMARK_FAVORITE, mContext.getString(R.string.playlist_favorites)});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the column that onCreate already includes; existing rows take 0, which
        // updateTimeStamp later replaces.
        db.execSQL("ALTER TABLE library ADD COLUMN time_stamp INTEGER DEFAULT 0");
    }

    /**
     * Returns the new file_id, or -1 when the insert fails, as SQLiteDatabase.insert reports.
     * media_source is derived from sourceUrl by LibraryFileItem.getMediaSource so that
     * getMusicBySourceUrl can match on it, and time_stamp is set to now so the row sorts first in
     * getAllLibraryItems.
     */
    public int addToLibrary(String title, long size, String path, String format, int state, String mediaUrl, String createTime, String updateTime, String sourceUrl, String coverUrl, String duration, String videoUrl, String mediaLocation, String artist, String quality, String param, String meta, int read, String kind) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("path", path);
        values.put("format", format);
        values.put("state", state);
        values.put("media_url", mediaUrl);
        values.put("update_time", updateTime);
        values.put("source_url", sourceUrl);
        values.put("media_source", LibraryFileItem.getMediaSource(sourceUrl, true));
        values.put("cover_url", coverUrl);
        values.put("duration", duration);
        values.put("video_url", videoUrl);
        values.put("media_location", mediaLocation);
        values.put("artist", artist);
        values.put("quality", quality);
        values.put("is_read", read);
        values.put("time_stamp", System.currentTimeMillis());
        return (int) getWritableDatabase().insert("library", null, values);
    }

    /**
     * The entries whose state is (equal) or is not (!equal) the given one, newest first.
     */
    public List<LibraryItem> getAllLibraryItems(int state, boolean equal) {
        // Only the comparison operator is spliced into the SQL; state goes in as a bound argument.
        // Ties in time_stamp, such as rows still at 0, fall back to file_id, newest first.
        return new ArrayList<LibraryItem>(query("SELECT * FROM library WHERE state " + (equal ? "=" : "!=") + " ? ORDER BY time_stamp DESC, file_id DESC", String.valueOf(state)));
    }

    public List<LibraryItem> getMusicAndPlaylist2() {
        // Unfiltered: sorted by state ascending, then newest file_id first within each state.
        return new ArrayList<LibraryItem>(query("SELECT * FROM library ORDER BY state, file_id DESC"));
    }

    /**
     * The entry with this normalised source among the downloaded files (downloaded) or the
     * online entries; null when none.
     */
    public LibraryItem getMusicBySourceUrl(String mediaSource, boolean downloaded) {
        // With downloaded true the condition is state != 4, so any state other than STATE_ONLINE
        // counts as downloaded; with false only state 4 matches. LIMIT 1 keeps the newest such
        // row.
        List<PlaylistItem> items = query("SELECT * FROM library WHERE media_source = ? AND state " + (downloaded ? "!=" : "=") + " ? ORDER BY file_id DESC LIMIT 1", mediaSource, String.valueOf(STATE_ONLINE));
        return items.isEmpty() ? null : items.get(0);
    }

    public int countLibraryItem(int read) {
        // Counts the rows whose is_read equals read; for example, 0 gives the rows not yet marked
        // by setAllLibraryRead.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM library WHERE is_read = ?", new String[]{String.valueOf(read)});
    }

    public void setAllLibraryRead() {
        getWritableDatabase().execSQL("UPDATE library SET is_read = 1");
    }

    /**
     * Gives each item without a time stamp the time of its last update (now when unreadable).
     */
    public void updateTimeStamp(List<LibraryItem> items, VersionAdaptListener listener) {
        // Parses update_time in the year.month.day hour:minute form with a US locale, so digits
        // don't depend on the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US);
        for (LibraryItem item : items) {
            // Rows that already have a stamp are skipped, so running this again only touches rows
            // still at 0.
            if (item.mTimeStamp != 0) {
                continue;
            }
            try {
                item.mTimeStamp = format.parse(item.mDate).getTime();
            } catch (ParseException e) {
                item.mTimeStamp = System.currentTimeMillis();
            }
            // Each stamp is written at once with one UPDATE per row, and is also kept in the item
            // so the caller's list matches the table.
            getWritableDatabase().execSQL("UPDATE library SET time_stamp = ? WHERE file_id = ?", new Object[]{item.mTimeStamp, item.mFileId});
        }
        // Called once after the loop, even when no item needed a stamp.
        listener.onVersionAdapt();
    }

    public List<Remark> getRemarks() {
        return queryRemarks("");
    }

    /**
     * Only the playlists that have a remote_id.
     */
    public List<Remark> getAsynRemarks() {
        return queryRemarks(" WHERE remote_id != ''");
    }

    public boolean allRemarkItemsHasUpload(int remarkId) {
        // True when no item of this playlist still has an empty remote_id; a playlist with no
        // items also gives true.
        return DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM remark_item WHERE remark_id = ? AND remote_id = ''", new String[]{String.valueOf(remarkId)}) == 0;
    }

    public void removeRemarkAndItems(int remarkId) {
        SQLiteDatabase db = getWritableDatabase();
        // Items are deleted before their playlist so that no membership row points at a missing
        // remark.
        db.execSQL("DELETE FROM remark_item WHERE remark_id = ?", new Object[]{remarkId});
        db.execSQL("DELETE FROM remark WHERE remark_id = ?", new Object[]{remarkId});
    }

    public void removeRemarkItems(int remarkId) {
        // Deletes only the items that have a remote_id; items whose remote_id is empty stay.
        getWritableDatabase().execSQL("DELETE FROM remark_item WHERE remark_id = ? AND remote_id != ''", new Object[]{remarkId});
    }

    /**
     * Replaces the favourites with the comma-separated file ids: every current favourite is
     * removed first, then each id is inserted. Empty pieces from a leading, trailing or doubled
     * comma are skipped, and the unique key ignores a repeated id, so "3,,3," adds file 3 once. A
     * piece that is not a number throws from Integer.parseInt after the old favourites are already
     * deleted.
     */
    public void addFavorate(String fileIds) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM remark_item WHERE remark_id = ?", new Object[]{REMARK_FAVORITE});
        for (String id : fileIds.split(",")) {
            if (!id.isEmpty()) {
                db.execSQL("INSERT OR IGNORE INTO remark_item (remark_id, file_id) VALUES (?, ?)", new Object[]{REMARK_FAVORITE, Integer.parseInt(id)});
            }
        }
    }

    public void initRemoteItemIdNotify() {
        SQLiteDatabase db = getWritableDatabase();
        // Clears every remote id, so all playlists and items count as not uploaded and
        // getAsynRemarks returns none.
        db.execSQL("UPDATE remark SET remote_id = ''");
        db.execSQL("UPDATE remark_item SET remote_id = ''");
    }

    public void addToPlaylist(int fileId, int remarkId, boolean play, PlaylistListener listener) {
        // A file that is already in the playlist is not added again, but the listener is still
        // told about it.
        getWritableDatabase().execSQL("INSERT OR IGNORE INTO remark_item (remark_id, file_id) VALUES (?, ?)", new Object[]{remarkId, fileId});
        // The playlist is read again to get the joined row for the file, so the listener receives
        // the full library data with mPlaylistId set.
        for (PlaylistItem item : getPlaylistItems(remarkId)) {
            if (item.mFileId == fileId && listener != null) {
                listener.onNewPlaylistItem(item, play);
            }
        }
    }

    public List<PlaylistItem> getPlaylistItems(int remarkId) {
        // Joins items to their library rows in the order they were added (item_id); an item whose
        // file_id has no library row drops out of the join. The extra remark_id becomes column 17,
        // which query reads as mPlaylistId.
        return query("SELECT l.*, i.remark_id FROM remark_item i JOIN library l ON l.file_id = i.file_id WHERE i.remark_id = ? ORDER BY i.item_id", String.valueOf(remarkId));
    }

    /**
     * Reads the library table's columns in their order (media_source and is_read skipped), and
     * a playlist's id after them.
     */
    private List<PlaylistItem> query(String sql, String... args) {
        List<PlaylistItem> items = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            PlaylistItem item = new PlaylistItem();
            item.mFileId = c.getInt(0);
            item.mShowname = c.getString(1);
            item.mPath = c.getString(2);
            item.mFormat = c.getString(3);
            item.mState = c.getInt(4);
            item.mMediaUrl = c.getString(5);
            item.mDate = c.getString(6);
            item.mMediaSourceUrl = c.getString(7);
            // source_url fills both fields.
            item.mSourceUrl = item.mMediaSourceUrl;
            item.mCoverUrl = c.getString(9);
            item.mDuration = c.getString(10);
            item.mVideoUrl = c.getString(11);
            item.mMediaLocation = c.getString(12);
            item.mArtist = c.getString(13);
            item.mQuality = c.getString(14);
            item.mTimeStamp = c.getLong(16);
            // Plain library queries return 17 columns, so mPlaylistId stays 0 for them.
            item.mPlaylistId = c.getColumnCount() > 17 ? c.getInt(17) : 0;
            items.add(item);
        }
        c.close();
        return items;
    }

    private List<Remark> queryRemarks(String where) {
        List<Remark> remarks = new ArrayList<>();
        // where is appended as raw SQL, so callers pass either an empty string or a clause that
        // starts with a space.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT remark_id, name FROM remark" + where + " ORDER BY remark_id", null);
        while (cursor.moveToNext()) {
            Remark remark = new Remark();
            remark.mRemarkId = cursor.getInt(0);
            remark.mName = cursor.getString(1);
            remarks.add(remark);
        }
        cursor.close();
        return remarks;
    }
}
