package com.belritra.tictoz.custom;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belritra.tictoz.R;

/**
 * The floating batch-download ball at the bottom right of a screen.
 */
public class FloatMenu {
    public interface OnClickBallListener {
        void onClickBall();
    }

    private final Activity mActivity;
    private TextView mBall;
    private OnClickBallListener mListener;

    public FloatMenu(Activity activity) {
        mActivity = activity;
    }

    public void setOnClickBallListener(OnClickBallListener listener) {
        mListener = listener;
    }

    public void show() {
        if (mBall == null) {
            float density = mActivity.getResources().getDisplayMetrics().density;
            int size = (int) (56 * density);
            mBall = new TextView(mActivity);
            mBall.setId(R.id.float_menu_ball);
            mBall.setText(R.string.search_batch);
            mBall.setTextColor(Color.WHITE);
            mBall.setGravity(Gravity.CENTER);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(0xFFFF5722);
            mBall.setBackground(bg);
            mBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickBall();
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
            params.setMargins(0, 0, (int) (16 * density), (int) (48 * density));
            ((FrameLayout) mActivity.findViewById(android.R.id.content)).addView(mBall, params);
        }
        mBall.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        if (mBall != null) {
            mBall.setVisibility(View.GONE);
        }
    }
}
