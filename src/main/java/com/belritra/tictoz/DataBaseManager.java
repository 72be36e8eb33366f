package com.belritra.tictoz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belritra.tictoz.entity.LibraryFileItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The library (downloaded files and the online entries the search screen plays) and the
 * playlists ("remarks") with their items. Version 2 added the library's time stamp; rows from
 * version 1 keep 0 until updateTimeStamp gives them one.
 */
public class DataBaseManager extends SQLiteOpenHelper {
    /** A downloaded file in the library folder. */
    public static final int STATE_DOWNLOADED = 1;
    /** An entry that only points at its source (added so a search result can be played). */
    public static final int STATE_ONLINE = 4;
    /** The playlist a played item goes to, and the favourites the cloud keeps. */
    public static final int REMARK_DEFAULT = 1;
    public static final int REMARK_FAVORITE = 2;

    private static final String LIBRARY_COLUMNS = "l.file_id, l.title, l.size, l.path, l.format, l.state, l.media_url, l.update_time, l.source_url, l.cover_url, l.duration, l.video_url, l.media_location, l.artist, l.quality, l.kind, l.time_stamp";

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

    public static class LibraryItem {
        public int mFileId;
        public String mShowname;
        public long mSize;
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
        public String mKind;
        public long mTimeStamp;
    }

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
        public int mCount;

        public int getRemarkId() {
            return mRemarkId;
        }
    }

    public static synchronized DataBaseManager Instance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DataBaseManager(app);
        }
        return sInstance;
    }

    private DataBaseManager(Context context) {
        super(context, "tictoz.db", null, 2);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE library (file_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, size INTEGER, path TEXT, format TEXT, state INTEGER, media_url TEXT, create_time TEXT, update_time TEXT, source_url TEXT, media_source TEXT, cover_url TEXT, duration TEXT, video_url TEXT, media_location TEXT, artist TEXT, quality TEXT, param TEXT, meta TEXT, is_read INTEGER, kind TEXT, time_stamp INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE remark (remark_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, remote_id TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE remark_item (item_id INTEGER PRIMARY KEY AUTOINCREMENT, remark_id INTEGER, file_id INTEGER, remote_id TEXT DEFAULT '')");
        db.execSQL("INSERT INTO remark (remark_id, name) VALUES (?, ?)", new Object[]{REMARK_DEFAULT, mContext.getString(R.string.playlist_default)});
        db.execSQL("INSERT INTO remark (remark_id, name) VALUES (?, ?)", new Object[]{REMARK_FAVORITE, mContext.getString(R.string.playlist_favorites)});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE library ADD COLUMN time_stamp INTEGER DEFAULT 0");
        }
    }

    /**
     * Stores a library entry; times are "yyyy.MM.dd HH:mm". Returns the new file id.
     */
    public int addToLibrary(String title, long size, String path, String format, int state, String mediaUrl, String createTime, String updateTime, String sourceUrl, String coverUrl, String duration, String videoUrl, String mediaLocation, String artist, String quality, String param, String meta, int read, String kind) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("size", size);
        values.put("path", path);
        values.put("format", format);
        values.put("state", state);
        values.put("media_url", mediaUrl);
        values.put("create_time", createTime);
        values.put("update_time", updateTime);
        values.put("source_url", sourceUrl);
        values.put("media_source", LibraryFileItem.getMediaSource(sourceUrl, true));
        values.put("cover_url", coverUrl);
        values.put("duration", duration);
        values.put("video_url", videoUrl);
        values.put("media_location", mediaLocation);
        values.put("artist", artist);
        values.put("quality", quality);
        values.put("param", param);
        values.put("meta", meta);
        values.put("is_read", read);
        values.put("kind", kind);
        values.put("time_stamp", System.currentTimeMillis());
        return (int) getWritableDatabase().insert("library", null, values);
    }

    /**
     * The entries whose state is (equal) or is not (!equal) the given one, newest first.
     */
    public List<LibraryItem> getAllLibraryItems(int state, boolean equal) {
        return queryLibrary("SELECT " + LIBRARY_COLUMNS + " FROM library l WHERE l.state " + (equal ? "=" : "!=") + " ? ORDER BY l.time_stamp DESC, l.file_id DESC", String.valueOf(state));
    }

    /**
     * Every entry, downloaded files before online ones, to match search results by source.
     */
    public List<LibraryItem> getMusicAndPlaylist2() {
        return queryLibrary("SELECT " + LIBRARY_COLUMNS + " FROM library l ORDER BY l.state, l.file_id DESC");
    }

    /**
     * The entry with this normalised source (LibraryFileItem.getMediaSource(url, true)) among the
     * downloaded files (downloaded) or the online entries (!downloaded); null when none.
     */
    public LibraryItem getMusicBySourceUrl(String mediaSource, boolean downloaded) {
        List<LibraryItem> items = queryLibrary("SELECT " + LIBRARY_COLUMNS + " FROM library l WHERE l.media_source = ? AND l.state " + (downloaded ? "!=" : "=") + " ? ORDER BY l.file_id DESC LIMIT 1", mediaSource, String.valueOf(STATE_ONLINE));
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Entries whose read flag is the given one (0 = downloads not yet seen in the library).
     */
    public int countLibraryItem(int read) {
        return count("SELECT COUNT(*) FROM library WHERE is_read = ?", String.valueOf(read));
    }

    public void setAllLibraryRead() {
        getWritableDatabase().execSQL("UPDATE library SET is_read = 1 WHERE is_read = 0");
    }

    /**
     * Gives each item without a time stamp the time of its last update (now when unreadable),
     * then tells the listener.
     */
    public void updateTimeStamp(List<LibraryItem> items, VersionAdaptListener listener) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US);
        for (LibraryItem item : items) {
            if (item.mTimeStamp != 0) {
                continue;
            }
            try {
                item.mTimeStamp = format.parse(item.mDate).getTime();
            } catch (ParseException | NullPointerException e) {
                item.mTimeStamp = System.currentTimeMillis();
            }
            getWritableDatabase().execSQL("UPDATE library SET time_stamp = ? WHERE file_id = ?", new Object[]{item.mTimeStamp, item.mFileId});
        }
        listener.onVersionAdapt();
    }

    public List<Remark> getRemarks() {
        return queryRemarks("");
    }

    /**
     * The playlists that are kept in the cloud.
     */
    public List<Remark> getAsynRemarks() {
        return queryRemarks(" WHERE r.remote_id != ''");
    }

    /**
     * True when every item of the playlist has been uploaded.
     */
    public boolean allRemarkItemsHasUpload(int remarkId) {
        return count("SELECT COUNT(*) FROM remark_item WHERE remark_id = ? AND remote_id = ''", String.valueOf(remarkId)) == 0;
    }

    public void removeRemarkAndItems(int remarkId) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM remark_item WHERE remark_id = ?", new Object[]{remarkId});
        db.execSQL("DELETE FROM remark WHERE remark_id = ?", new Object[]{remarkId});
    }

    /**
     * Drops the playlist's uploaded items; the ones only kept here stay.
     */
    public void removeRemarkItems(int remarkId) {
        getWritableDatabase().execSQL("DELETE FROM remark_item WHERE remark_id = ? AND remote_id != ''", new Object[]{remarkId});
    }

    /**
     * Makes the favourites exactly the comma separated file ids ("" empties them).
     */
    public void addFavorate(String fileIds) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM remark_item WHERE remark_id = ?", new Object[]{REMARK_FAVORITE});
        for (String id : fileIds.split(",")) {
            if (!id.trim().isEmpty()) {
                db.execSQL("INSERT INTO remark_item (remark_id, file_id) VALUES (?, ?)", new Object[]{REMARK_FAVORITE, Integer.parseInt(id.trim())});
            }
        }
    }

    /**
     * Forgets the cloud ids of playlists and items (after logout they are local only).
     */
    public void initRemoteItemIdNotify() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE remark SET remote_id = ''");
        db.execSQL("UPDATE remark_item SET remote_id = ''");
    }

    /**
     * Adds the file to the playlist (once) and answers onNewPlaylistItem(item, play).
     */
    public void addToPlaylist(int fileId, int remarkId, boolean play, PlaylistListener listener) {
        if (count("SELECT COUNT(*) FROM remark_item WHERE remark_id = ? AND file_id = ?", String.valueOf(remarkId), String.valueOf(fileId)) == 0) {
            getWritableDatabase().execSQL("INSERT INTO remark_item (remark_id, file_id) VALUES (?, ?)", new Object[]{remarkId, fileId});
        }
        List<PlaylistItem> items = getPlaylistItems(remarkId);
        for (PlaylistItem item : items) {
            if (item.mFileId == fileId && listener != null) {
                listener.onNewPlaylistItem(item, play);
            }
        }
    }

    public List<PlaylistItem> getPlaylistItems(int remarkId) {
        List<PlaylistItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + LIBRARY_COLUMNS + ", i.remark_id FROM remark_item i JOIN library l ON l.file_id = i.file_id WHERE i.remark_id = ? ORDER BY i.item_id", new String[]{String.valueOf(remarkId)});
        while (cursor.moveToNext()) {
            PlaylistItem item = new PlaylistItem();
            readLibrary(cursor, item);
            item.mPlaylistId = cursor.getInt(17);
            item.mSourceUrl = item.mMediaSourceUrl;
            item.mLive = "live".equals(item.mKind);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    private List<LibraryItem> queryLibrary(String sql, String... args) {
        List<LibraryItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            LibraryItem item = new LibraryItem();
            readLibrary(cursor, item);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    private void readLibrary(Cursor c, LibraryItem item) {
        item.mFileId = c.getInt(0);
        item.mShowname = c.getString(1);
        item.mSize = c.getLong(2);
        item.mPath = c.getString(3);
        item.mFormat = c.getString(4);
        item.mState = c.getInt(5);
        item.mMediaUrl = c.getString(6);
        item.mDate = c.getString(7);
        item.mMediaSourceUrl = c.getString(8);
        item.mCoverUrl = c.getString(9);
        item.mDuration = c.getString(10);
        item.mVideoUrl = c.getString(11);
        item.mMediaLocation = c.getString(12);
        item.mArtist = c.getString(13);
        item.mQuality = c.getString(14);
        item.mKind = c.getString(15);
        item.mTimeStamp = c.getLong(16);
    }

    private List<Remark> queryRemarks(String where) {
        List<Remark> remarks = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT r.remark_id, r.name, (SELECT COUNT(*) FROM remark_item i WHERE i.remark_id = r.remark_id) FROM remark r" + where + " ORDER BY r.remark_id", null);
        while (cursor.moveToNext()) {
            Remark remark = new Remark();
            remark.mRemarkId = cursor.getInt(0);
            remark.mName = cursor.getString(1);
            remark.mCount = cursor.getInt(2);
            remarks.add(remark);
        }
        cursor.close();
        return remarks;
    }

    private int count(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }
}
