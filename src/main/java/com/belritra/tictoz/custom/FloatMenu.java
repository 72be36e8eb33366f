/*
 * Wraps the ball view from the activity's layout, forwarding its clicks to one listener and
 * switching it between visible and gone.
 */
package com.belritra.tictoz.custom;

import android.app.Activity;
import android.view.View;

import com.belritra.tictoz.R;

/**
 * The floating batch-download ball of the search screen (float_menu_ball in its layout).
 */
public class FloatMenu {
    public interface OnClickBallListener {
        void onClickBall();
    }

    private final View mBall;

    /**
     * The activity's content view must already be set, or findViewById returns null and every
     * later call throws.
     */
    public FloatMenu(Activity activity) {
        mBall = activity.findViewById(R.id.float_menu_ball);
    }

    public void setOnClickBallListener(final OnClickBallListener listener) {
        mBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickBall();
            }
        });
    }

    public void show() {
        mBall.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        // GONE rather than INVISIBLE, so the ball takes no layout space while dismissed.
        mBall.setVisibility(View.GONE);
    }
}
