/*
 * Wraps a stored library entry for the list adapter with a batch-selection flag and converts it
 * into the player's track type. It also holds the URL normalizer that both screens use to compare
 * sources.
 */
package com.belritra.tictoz.entity;

import com.belritra.tictoz.DataBaseManager;
import com.belritra.tictoz.music.MusicContent;

/**
 * A row of the library list: the stored entry and whether batch mode has it selected.
 */
public class LibraryFileItem {
    public final DataBaseManager.LibraryItem mItem;
    public boolean mSelected;

    public LibraryFileItem(DataBaseManager.LibraryItem item) {
        mItem = item;
    }

    public MusicContent.MusicItem toMusicItem() {
        // Passes 0 as the playlist id and maps the fields in MusicItem's constructor order; mPath
        // becomes the absolute path, so a downloaded file plays from disk.
        return new MusicContent.MusicItem(0, mItem.mFileId, mItem.mCoverUrl, mItem.mShowname, mItem.mArtist, mItem.mDuration, mItem.mPath, mItem.mMediaSourceUrl, mItem.mVideoUrl, mItem.mMediaUrl, mItem.mMediaLocation, mItem.mFormat, mItem.mState, mItem.mDate);
    }

    /**
     * The source as both screens compare it: no scheme, "www."/"m." prefix, fragment or trailing
     * "/"; a YouTube link as youtube.com/watch?v=ID. stripQuery drops any other query. Never null.
     */
    public static String getMediaSource(String url, boolean stripQuery) {
        if (url == null) {
            return "";
        }
        String s = url.trim().replaceFirst("^(?i)https?://", "").replaceFirst("^(www\\.|m\\.)", "").replaceFirst("#.*", "");
        if (s.startsWith("youtu.be/")) {
            // 9 is the length of "youtu.be/", and the first "?" becomes "&": "youtu.be/abc?t=5"
            // gives "youtube.com/watch?v=abc&t=5".
            s = "youtube.com/watch?v=" + s.substring(9).replaceFirst("\\?", "&");
        }
        int query = s.indexOf('?');
        // Trailing slashes go, so "example.com/a/" becomes "example.com/a".
        String path = (query >= 0 ? s.substring(0, query) : s).replaceFirst("/+$", "");
        if (query < 0) {
            return path;
        }
        // A watch link keeps only v=, whatever stripQuery says: "youtube.com/watch?t=5&v=abc"
        // gives "youtube.com/watch?v=abc". A watch link without v= falls through to the line
        // below.
        if (path.endsWith("youtube.com/watch")) {
            for (String param : s.substring(query + 1).split("&")) {
                if (param.startsWith("v=")) {
                    return path + "?" + param;
                }
            }
        }
        return stripQuery ? path : path + s.substring(query);
    }
}
