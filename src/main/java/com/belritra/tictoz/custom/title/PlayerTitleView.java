/*
 * Inflates the player title layout and wires the platter, present and help views to report
 * right-button indexes 4, 5 and 6 through the inherited listener. Each refreshPlayState call
 * rebuilds the platter text from a PlayerServicePlus, using its current track and play state, and
 * falls back to the no-music text. Every refresh also reapplies the dark or light colours to the
 * whole bar. mPresentShown remembers whether the present button should show, so hidePlatterLeft
 * can restore it after hideAllPlatter has hidden everything.
 */
package com.belritra.tictoz.custom.title;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.tictoz.R;
import com.belritra.tictoz.music.MusicContent;
import com.belritra.tictoz.music.player.PlayerServicePlus;

/**
 * The home screen's title bar: the app name on the left, the current track and its state (index 4
 * opens the player), the present (index 5) and the help button (index 6).
 */
public class PlayerTitleView extends CustomTitleSkinView {
    private ViewGroup mTitleBar;
    private View mLeft;
    private TextView mPlatter;
    private View mPresent;
    private View mHelp;
    /**
     * Set only by showPresent and hidePresent. hideAllPlatter leaves it unchanged, so the present
     * can come back later.
     */
    private boolean mPresentShown;

    public PlayerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_player_title, this);
        mTitleBar = findViewById(R.id.title_bar);
        mLeft = findViewById(R.id.title_left);
        mPlatter = findViewById(R.id.title_platter);
        mPresent = findViewById(R.id.title_present);
        mHelp = findViewById(R.id.title_help);
        // The index mapping is fixed here. The listener must be set before any tap, because the
        // handler in onRight calls it without a null check.
        onRight(mPlatter, 4);
        onRight(mPresent, 5);
        onRight(mHelp, 6);
    }

    private void onRight(View view, final int index) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleListener.onTitleRight(index);
            }
        });
    }

    public View getTitleBar() {
        return mTitleBar;
    }

    /**
     * Dark text on a white bar when isDark, else white text on the app colour.
     */
    public void dark(boolean isDark) {
        mTitleBar.setBackgroundResource(isDark ? android.R.color.white : R.color.colorPrimary);
        // Every direct child of the bar must be a TextView, or the cast below throws.
        for (int i = 0; i < mTitleBar.getChildCount(); i++) {
            ((TextView) mTitleBar.getChildAt(i)).setTextColor(isDark ? Color.BLACK : Color.WHITE);
        }
    }

    public void setTitleBg(int id) {
        mTitleBar.setBackgroundResource(id);
    }

    public void initPlayer(PlayerServicePlus playerService, boolean dark) {
        // Initial setup does exactly what a refresh does.
        refreshPlayState(playerService, dark);
    }

    /**
     * Shows the current track with its state, or "No music" when nothing is loaded.
     */
    public void refreshPlayState(PlayerServicePlus playerService, boolean dark) {
        // A null service counts the same as having no track.
        MusicContent.MusicItem music = playerService == null ? null : playerService.getCurrentMusic();
        if (music == null) {
            clearPlay(dark);
            return;
        }
        // The platter reads as the playing or paused text, a colon, then the track's show name.
        String state = getContext().getString(playerService.isPlaying() ? R.string.home_playing : R.string.home_paused);
        mPlatter.setText(state + ": " + music.getShowname());
        dark(dark);
    }

    public void clearPlay(boolean dark) {
        mPlatter.setText(R.string.home_no_music);
        dark(dark);
    }

    public void showPresent() {
        mPresentShown = true;
        mPresent.setVisibility(View.VISIBLE);
    }

    public void hidePresent() {
        mPresentShown = false;
        mPresent.setVisibility(View.GONE);
    }

    public void showHelp(boolean show) {
        mHelp.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the player part again; the left part only when showLeft.
     */
    public void hidePlatterLeft(boolean showLeft) {
        mLeft.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        // The platter always comes back, whatever showLeft is, and the help button is left
        // untouched.
        mPlatter.setVisibility(View.VISIBLE);
        mPresent.setVisibility(mPresentShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Batch selection: only the bar remains.
     */
    public void hideAllPlatter() {
        // Hides every child of the bar, the left part and the platter included, and leaves
        // mPresentShown unchanged.
        for (int i = 0; i < mTitleBar.getChildCount(); i++) {
            mTitleBar.getChildAt(i).setVisibility(View.GONE);
        }
    }
}
