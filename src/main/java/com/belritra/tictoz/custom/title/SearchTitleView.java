/*
 * Inflates the search title layout and keeps references to the search box, go button, player and
 * download buttons and unread badge. The go button fires the box's GO editor action, so searching
 * by button and by keyboard both run through the editor-action listener set on the box. The player
 * button's visibility follows whether a PlayerServicePlus has a current track.
 */
package com.belritra.tictoz.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belritra.tictoz.R;
import com.belritra.tictoz.music.player.PlayerServicePlus;

/**
 * The search title: search box, player button (index 4), downloads button (index 3) with its badge.
 */
public class SearchTitleView extends CustomTitleSkinView {
    private final SearchEditText mEdit;
    private final View mGo;
    private final View mPlayer;
    private final View mDownload;
    private final TextView mUnread;

    public SearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_search_title, this, true);
        mEdit = findViewById(R.id.edit_search);
        mGo = findViewById(R.id.tv_search_go);
        mPlayer = findViewById(R.id.iv_title_player);
        mDownload = findViewById(R.id.iv_title_download);
        mUnread = findViewById(R.id.tv_title_unread);
        mGo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onEditorAction sends the action to the box's OnEditorActionListener, as if the
                // keyboard's GO key had been pressed.
                mEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
            }
        });
        OnClickListener right = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One shared handler: the player view reports 4, and the other view, the download
                // button, reports 3.
                mTitleListener.onTitleRight(v == mPlayer ? 4 : 3);
            }
        };
        mPlayer.setOnClickListener(right);
        mDownload.setOnClickListener(right);
    }

    public SearchEditText getEdit_search() {
        return mEdit;
    }

    public View getDownload() {
        return mDownload;
    }

    public String getText() {
        return mEdit.getContent();
    }

    public void setText(String text) {
        setText(text, false);
    }

    public void setText(String text, boolean done) {
        mEdit.setText(text);
        // Moves the cursor to the end of the new text so the user can keep typing.
        setTextSelection(text);
        if (done) {
            mEdit.clearFocus();
        }
    }

    public void setTextSelection(String text) {
        // min keeps the index within the box's actual length, since setSelection throws past the
        // end.
        mEdit.setSelection(Math.min(text.length(), mEdit.length()));
    }

    public void showSearchButton(boolean show) {
        mGo.setVisibility(show ? VISIBLE : GONE);
    }

    public void showUnReadMsg(int count) {
        mUnread.setVisibility(count > 0 ? VISIBLE : GONE);
        mUnread.setText(String.valueOf(count));
    }

    public void initPlayer(PlayerServicePlus service, boolean dark) {
        refreshPlayState(service, dark);
    }

    public void refreshPlayState(PlayerServicePlus service, boolean dark) {
        // dark has no effect here; the player button shows only while a track is loaded.
        mPlayer.setVisibility(service == null || service.getCurrentMusic() == null ? GONE : VISIBLE);
    }

    public void clearPlay(boolean dark) {
        mPlayer.setVisibility(GONE);
    }
}
