/*
 * Owns one MediaPlayer and plays whichever track MusicPlayerList marks current. playCurrent resets
 * the player, then either sets the track's local path or asks LinkMobileUtil to parse its source
 * URL, playing the reply's first audio URL in onParseRemoteResponse. prepareAsync then starts the
 * sound in onPrepared only if mPlayWhenReady is still set, and completion moves to the next track
 * or pauses at the end. mPlayWhenReady is the state clients see, mPrepared guards
 * MediaPlayer.start, and mLoadedMusic lets start() tell whether the queue moved to another track.
 * The notification is shown on play and cancelled on pause, clear and destroy.
 */
package com.belritra.tictoz.music.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.tictoz.NotificationClickReceiver;
import com.belritra.tictoz.R;
import com.belritra.tictoz.entity.LibraryFileItem;
import com.belritra.tictoz.music.MusicContent;
import com.belritra.tictoz.net.CookiesManagerUtils;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the queue of MusicPlayerList with a MediaPlayer; while a track plays, a notification
 * shows it, whose click is a broadcast to NotificationClickReceiver. A track with neither file
 * nor media URL plays the first audio that the link engine finds at its source URL. A change of
 * play state is posted as event 10003.
 */
public class PlayerServicePlus extends Service implements OnParseRemoteUrlListener {
    private static final String CHANNEL_ID = "player";
    /**
     * A fixed id, so each notify replaces the previous notification and one cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1001;

    private final IBinder mBinder = new LocalBinder();
    private final List<PlayMusicChangeListener> mListeners = new ArrayList<>();
    private NotificationManager mNotificationManager;
    private MediaPlayer mMediaPlayer;
    private MusicContent.MusicItem mLoadedMusic;
    /**
     * False from reset until onPrepared; MediaPlayer refuses start before preparation, so start()
     * is only called while this is true.
     */
    private boolean mPrepared;
    /**
     * The requested state, and what isPlaying returns; onPrepared reads it, so a pause during
     * preparation keeps the track from starting.
     */
    private boolean mPlayWhenReady;
    /**
     * Id of the pending parse request, or -1; a reply carrying any other id is ignored, so a late
     * reply for a track the user already left never plays.
     */
    private int mParseId = -1;

    public class LocalBinder extends Binder {
        public PlayerServicePlus getService() {
            return PlayerServicePlus.this;
        }
    }

    public interface PlayMusicChangeListener {
        void onCurrentPlayMusicChanged(Object music, int fileId);

        void onMultiPlaylist(List<LibraryFileItem> list, int currentFileId);

        void onPlaylistMultiRemove(List list);

        void onRemovePlaylistItem(int fileId, boolean remove);

        void onClearAllPlayMusic();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist from API 26; low importance posts the notification
            // without sound.
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // Example: pause() during preparation clears the flag, so preparation ends
                // silently; a later start() finds mPrepared true and starts the player directly.
                if (mPlayWhenReady) {
                    mp.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the queue, pause cancels the notification and posts 10003, so
                // screens switch back to showing play.
                if (getPlayList().moveToNext()) {
                    playCurrent();
                } else {
                    pause();
                }
            }
        });
        // From here on, queue changes made through MusicPlayerList reach this service.
        MusicPlayerList.getPlayer().setService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mMediaPlayer.release();
        mNotificationManager.cancel(NOTIFICATION_ID);
        // Unlinking stops the queue from calling back into a destroyed service.
        MusicPlayerList.getPlayer().setService(null);
        super.onDestroy();
    }

    public void setListener(PlayMusicChangeListener listener) {
        // A duplicate registration is ignored, so each listener gets one callback per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(PlayMusicChangeListener listener) {
        mListeners.remove(listener);
    }

    public MusicPlayerList getPlayList() {
        return MusicPlayerList.getPlayer();
    }

    public MusicContent.MusicItem getCurrentMusic() {
        return getPlayList().getCurrentMusic();
    }

    public void addMusic(MusicContent.MusicItem item, boolean play) {
        // add skips a track that is already queued, but play still jumps to the queued entry with
        // the same file id.
        getPlayList().add(item);
        if (play) {
            getPlayList().playByFildId(item.getFileId());
        }
    }

    /**
     * Example: if fileId is not in the list, the queue is still replaced and its first track
     * becomes current, but nothing starts; an empty list instead triggers onPlayListCleared.
     */
    public void playList(List<MusicContent.MusicItem> list, int fileId) {
        getPlayList().setPlayList(list);
        getPlayList().playByFildId(fileId);
    }

    public boolean isPlaying() {
        // True while a track is preparing or its URL is being parsed, not only while sound is
        // playing.
        return mPlayWhenReady;
    }

    public void pause() {
        mPlayWhenReady = false;
        // MediaPlayer.pause is called only in the playing state; while idle or preparing, only the
        // flag changes.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mNotificationManager.cancel(NOTIFICATION_ID);
        EventBusManager.sendEvent(new EventBase<>(10003));
    }

    public void start() {
        // A reference comparison: when the queue's current item is not the one loaded (for
        // example, the first start after a new queue), the track is loaded fresh rather than
        // resumed.
        if (getCurrentMusic() != mLoadedMusic) {
            playCurrent();
            return;
        }
        mPlayWhenReady = true;
        // While still preparing, onPrepared starts the player, because the flag is now set.
        if (mPrepared) {
            mMediaPlayer.start();
        }
        showNotification(mLoadedMusic);
        EventBusManager.sendEvent(new EventBase<>(10003));
    }

    /**
     * Needs a current track in the queue, since the item is read without a null check.
     */
    void playCurrent() {
        MusicContent.MusicItem item = getCurrentMusic();
        // reset returns the player to its idle state, which setDataSource requires before it
        // accepts a new source.
        mMediaPlayer.reset();
        mPrepared = false;
        mLoadedMusic = item;
        mPlayWhenReady = true;
        // Cleared before any new request, so replies to an earlier parse are dropped.
        mParseId = -1;
        if (TextUtils.isEmpty(item.getPath())) {
            LinkMobileUtil.get().setParseListener(this);
            // The source site's cookies go with the request, so pages that need a signed-in
            // session can be parsed.
            mParseId = LinkMobileUtil.get().parseRemoteUrl(item.getSourceUrl(), CookiesManagerUtils.getCookiesByUrl(item.getSourceUrl(), this));
        } else {
            play(item.getPath());
        }
        // Iterates over a copy, so a listener can remove itself during the callback without a
        // ConcurrentModificationException.
        for (PlayMusicChangeListener listener : new ArrayList<>(mListeners)) {
            // Listeners hear about the change before any sound, since preparation and parsing
            // finish later.
            listener.onCurrentPlayMusicChanged(item, item.getFileId());
        }
    }

    private void play(String path) {
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
            // The notification appears right after prepareAsync, before the audio is heard.
            showNotification(mLoadedMusic);
        } catch (IOException e) {
            // When setDataSource throws, the notification is skipped and the state reads as not
            // playing.
            mPlayWhenReady = false;
        }
    }

    @Override
    public void onParseRemoteResponse(int callbackId, int status, String response) {
        // Replies for requests other than the latest are dropped.
        if (callbackId != mParseId) {
            return;
        }
        try {
            // The reply is read as JSON data.audios[0].url; status is not looked at, and a reply
            // of any other shape ends in the catch.
            play(new JSONObject(response).getJSONObject("data").getJSONArray("audios").getJSONObject(0).getString("url"));
        } catch (JSONException e) {
            // pause posts 10003, so screens stop showing the track as playing.
            pause();
        }
    }

    /**
     * Called by MusicPlayerList when the queue is replaced by an empty list; it empties the player
     * and tells listeners to clear.
     */
    void onPlayListCleared() {
        mMediaPlayer.reset();
        mLoadedMusic = null;
        mPlayWhenReady = false;
        mNotificationManager.cancel(NOTIFICATION_ID);
        for (PlayMusicChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onClearAllPlayMusic();
        }
    }

    private void showNotification(MusicContent.MusicItem item) {
        Intent click = new Intent(this, NotificationClickReceiver.class);
        click.putExtra("type", NotificationClickReceiver.CLICK_MUSIC_TYPE);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras; newer Android versions require a mutability flag to be given.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, NotificationClickReceiver.CLICK_MUSIC_TYPE, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mNotificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(item.getShowname())
                .setContentIntent(contentIntent)
                .build());
    }

}
