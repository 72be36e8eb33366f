package com.belritra.tictoz.music.player;

import com.belritra.tictoz.music.MusicContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue and its current track. Choosing a track plays it through the player service
 * that is running.
 */
public class MusicPlayerList {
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

    /**
     * Replaces the queue; its first track becomes the current one. An empty list clears the queue.
     */
    public void setPlayList(List<MusicContent.MusicItem> list) {
        mItems.clear();
        mItems.addAll(list);
        mCurrent = mItems.isEmpty() ? -1 : 0;
        if (mItems.isEmpty() && mService != null) {
            mService.onPlayListCleared();
        }
    }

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
     * Puts the item right after the current track, moving it there when it is queued already.
     */
    public void addToNextPlay(MusicContent.MusicItem item) {
        int index = indexOf(item.getFileId());
        if (index == mCurrent && index >= 0) {
            return;
        }
        if (index >= 0) {
            mItems.remove(index);
            if (index < mCurrent) {
                mCurrent--;
            }
        }
        mItems.add(mCurrent + 1, item);
        if (mCurrent < 0) {
            mCurrent = 0;
        }
    }

    /**
     * Adds the item at the end unless it is queued already.
     */
    void add(MusicContent.MusicItem item) {
        if (indexOf(item.getFileId()) < 0) {
            mItems.add(item);
        }
        if (mCurrent < 0) {
            mCurrent = 0;
        }
    }

    /**
     * Moves to the next track; false at the end of the queue.
     */
    boolean moveToNext() {
        if (mCurrent + 1 >= mItems.size()) {
            return false;
        }
        mCurrent++;
        return true;
    }

    private int indexOf(int fileId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getFileId() == fileId) {
                return i;
            }
        }
        return -1;
    }
}
