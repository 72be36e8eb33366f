/*
 * Binds to PlayerServicePlus once the base activity has set up the screen, and registers a
 * listener as soon as the connection arrives. It then redraws the title and play/pause button when
 * the current track changes, when the queue is cleared, or when event 10003 arrives. The title and
 * button appear only when the intent asked for "showmusic" and a current track exists; the button
 * label follows the service's play state either way. In onDestroy the listener is removed before
 * the service is unbound.
 */
package com.belritra.tictoz.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belritra.tictoz.R;
import com.belritra.tictoz.entity.LibraryFileItem;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.belritra.tictoz.view.base.KyoBaseActivity;
import com.kcode.lib.event.EventBase;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * The player screen. With extra "atcion" = "showmusic" it shows the current track of
 * PlayerServicePlus and a play/pause button.
 */
public class PlayerActivity extends KyoBaseActivity {
    @ViewInject(R.id.tv_player_title)
    private TextView mTvTitle;
    @ViewInject(R.id.btn_player_play)
    private Button mBtnPlay;

    private PlayerServicePlus mPlayerService;
    /**
     * Read once in initEvent; while it is false the title stays empty and the button stays hidden,
     * even when music plays.
     */
    private boolean mShowMusic;

    /**
     * Only a track change and a clear-all change what this screen shows, so the playlist callbacks
     * do nothing.
     */
    private final PlayerServicePlus.PlayMusicChangeListener mPlayListener = new PlayerServicePlus.PlayMusicChangeListener() {
        @Override
        public void onCurrentPlayMusicChanged(Object music, int fileId) {
            showMusic();
        }

        @Override
        public void onMultiPlaylist(List<LibraryFileItem> list, int currentFileId) {
        }

        @Override
        public void onPlaylistMultiRemove(List list) {
        }

        @Override
        public void onRemovePlaylistItem(int fileId, boolean remove) {
        }

        @Override
        public void onClearAllPlayMusic() {
            showMusic();
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because PlayerServicePlus.onBind returns its LocalBinder.
            mPlayerService = ((PlayerServicePlus.LocalBinder) service).getService();
            mPlayerService.setListener(mPlayListener);
            // showMusic reads from the service, so the first draw waits until the connection
            // exists.
            showMusic();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPlayerService = null;
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_player;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    /**
     * 10003: the play state changed.
     */
    @Override
    public void onMessageEvent(EventBase base) {
        // Events can arrive before the connection does, and showMusic needs the service, so they
        // are skipped until then.
        if (base.getCode() == 10003 && mPlayerService != null) {
            showMusic();
        }
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // initEvent runs after the base class has injected the views and registered with EventBus,
        // so the views are ready here.
        mShowMusic = "showmusic".equals(getIntent().getStringExtra("atcion"));
        bindService(new Intent(this, PlayerServicePlus.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (mPlayerService != null) {
            // The service keeps its listeners in a list, so this one must be taken out or it keeps
            // receiving callbacks after the screen is gone.
            mPlayerService.removeListener(mPlayListener);
        }
        unbindService(mConnection);
        super.onDestroy();
    }

    @Event(R.id.btn_player_play)
    private void onPlayClick(View view) {
        if (mPlayerService.isPlaying()) {
            mPlayerService.pause();
        } else {
            mPlayerService.start();
        }
    }

    /**
     * For example, with "showmusic" set and a current track playing, the title shows that track's
     * name and the button is visible and labelled pause; with no current track, the title is
     * emptied and the button is GONE.
     */
    private void showMusic() {
        MusicContent.MusicItem music = mPlayerService.getCurrentMusic();
        boolean show = mShowMusic && music != null;
        mTvTitle.setText(show ? music.getShowname() : "");
        mBtnPlay.setVisibility(show ? View.VISIBLE : View.GONE);
        // isPlaying reports the requested state, so the label already reads pause while a track is
        // still preparing or its URL is still being parsed.
        mBtnPlay.setText(mPlayerService.isPlaying() ? R.string.player_pause : R.string.player_play);
    }
}
