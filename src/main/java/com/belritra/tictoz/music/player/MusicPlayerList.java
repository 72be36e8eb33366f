/*
 * Keeps one process-wide queue of tracks and the index of the current one. The service links
 * itself in its onCreate and unlinks in onDestroy. While linked, replacing the queue with an empty
 * list or choosing a track calls back into it (onPlayListCleared, playCurrent). mCurrent is -1
 * when nothing is current; otherwise it indexes mItems.
 */
package com.belritra.tictoz.music.player;

import com.belritra.tictoz.music.MusicContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue and its current track, played through the running player service.
 */
public class MusicPlayerList {
    /**
     * Created lazily; getPlayer is synchronized so two threads cannot create two queues.
     */
    private static MusicPlayerList mPlayer;
    private final List<MusicContent.MusicItem> mItems = new ArrayList<>();
    private int mCurrent = -1;
    private PlayerServicePlus mService;

    public static synchronized MusicPlayerList getPlayer() {
        if (mPlayer == null) {
            mPlayer = new MusicPlayerList();
        }
        return mPlayer;
    }

    void setService(PlayerServicePlus service) {
        mService = service;
    }

    public void setPlayList(List<MusicContent.MusicItem> list) {
        mItems.clear();
        mItems.addAll(list);
        // A non-empty list always starts at its first track, whatever was playing before.
        mCurrent = mItems.isEmpty() ? -1 : 0;
        if (mItems.isEmpty() && mService != null) {
            mService.onPlayListCleared();
        }
    }

    /**
     * An unknown file id leaves both the current index and playback unchanged.
     */
    public void playByFildId(int fileId) {
        int index = indexOf(fileId);
        if (index < 0) {
            return;
        }
        mCurrent = index;
        if (mService != null) {
            mService.playCurrent();
        }
    }

    public MusicContent.MusicItem getCurrentMusic() {
        return mCurrent < 0 ? null : mItems.get(mCurrent);
    }

    public boolean hasInit() {
        return mCurrent >= 0;
    }

    /**
     * Puts the item right after the current track unless it is queued already.
     */
    public void addToNextPlay(MusicContent.MusicItem item) {
        // A track already queued is not moved. Example: queue [A,B,C] with A current; D goes in at
        // index 1, giving [A,D,B,C]. On an empty queue mCurrent is -1, so D goes in at index 0.
        if (indexOf(item.getFileId()) < 0) {
            mItems.add(mCurrent + 1, item);
        }
        // On an empty queue this makes the new item current; otherwise the current track stays the
        // same.
        mCurrent = Math.max(mCurrent, 0);
    }

    void add(MusicContent.MusicItem item) {
        if (indexOf(item.getFileId()) < 0) {
            mItems.add(item);
        }
        mCurrent = Math.max(mCurrent, 0);
    }

    /**
     * Returns false at the last track without wrapping around; the service then pauses.
     */
    boolean moveToNext() {
        if (mCurrent + 1 >= mItems.size()) {
            return false;
        }
        mCurrent++;
        return true;
    }

    /**
     * Linear search by file id; the first match wins.
     */
    private int indexOf(int fileId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getFileId() == fileId) {
                return i;
            }
        }
        return -1;
    }
}
