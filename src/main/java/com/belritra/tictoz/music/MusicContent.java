/*
 * Holds the track type that the player queues. MusicItem constructors take the full set of library
 * columns but store only the file id, display name, local path, media URL and source URL.
 */
package com.belritra.tictoz.music;

import android.text.TextUtils;

/**
 * The music the player queues.
 */
public class MusicContent {

    /**
     * One track of the queue; what plays is its local file when it has one, else its media URL.
     */
    public static class MusicItem {
        private int mFileId;
        private String mShowname;
        private String mAbsolutePath;
        private String mMediaUrl;
        private String mSourceUrl;

        public MusicItem(int playlistId, int fileId, String coverUrl, String showname, String artist, String duration, String absolutePath, String sourceUrl, String videoUrl, String mediaUrl, String mediaLocation, String format, int state, String date) {
            // Same as the longer constructor with live set to false.
            this(playlistId, fileId, coverUrl, showname, artist, duration, absolutePath, sourceUrl, videoUrl, mediaUrl, mediaLocation, format, state, date, false);
        }

        /**
         * Order matters here: sourceUrl comes before videoUrl and mediaUrl, and
         * LibraryFileItem.toMusicItem passes its fields in exactly this order.
         */
        public MusicItem(int playlistId, int fileId, String coverUrl, String showname, String artist, String duration, String absolutePath, String sourceUrl, String videoUrl, String mediaUrl, String mediaLocation, String format, int state, String date, boolean live) {
            mFileId = fileId;
            mShowname = showname;
            mAbsolutePath = absolutePath;
            mMediaUrl = mediaUrl;
            mSourceUrl = sourceUrl;
        }

        public int getFileId() {
            return mFileId;
        }

        public String getShowname() {
            return mShowname;
        }

        public String getSourceUrl() {
            return mSourceUrl;
        }

        public String getPath() {
            // A null or empty local path falls back to the media URL; when both are missing, the
            // media URL is returned as it is, which may be null.
            return TextUtils.isEmpty(mAbsolutePath) ? mMediaUrl : mAbsolutePath;
        }
    }
}
