/*
 * Switches a list area between a loading spinner and a result panel made of a picture, two tips
 * and a retry button. showLoading shows only the spinner, while showFailed and showNoData both
 * show the same panel; callers fill its picture and tips through the other setters. The retry
 * button calls the listener's onFailedClickListener, so setListener must run before the button can
 * be pressed.
 */
package com.belritra.tictoz;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A list's state: a spinner while loading, else a picture, two tips and a retry button.
 */
public class LoadingView extends FrameLayout {
    public interface LoadingViewListener {
        void onFailedClickListener();

        void onNoDataClick();

        void onFeedBackClick();
    }

    /**
     * All views are found once in the constructor from layout_loading_view.
     */
    private final View mProgress;
    private final ImageView mBg;
    private final TextView mFirstTip;
    private final TextView mSecondTip;
    private final TextView mRetry;
    private LoadingViewListener mListener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_loading_view, this, true);
        mProgress = findViewById(R.id.pb_loading);
        mBg = findViewById(R.id.iv_loading_bg);
        mFirstTip = findViewById(R.id.tv_loading_first_tip);
        mSecondTip = findViewById(R.id.tv_loading_second_tip);
        mRetry = findViewById(R.id.tv_loading_retry);
        mRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFailedClickListener();
            }
        });
    }

    public void setListener(LoadingViewListener listener) {
        mListener = listener;
    }

    public void showLoading() {
        show(true);
    }

    public void showFailed() {
        show(false);
    }

    public void showNoData() {
        show(false);
    }

    private void show(boolean loading) {
        // The spinner and the panel are always set opposite, so exactly one of them shows.
        mProgress.setVisibility(loading ? VISIBLE : GONE);
        mBg.setVisibility(loading ? GONE : VISIBLE);
        mFirstTip.setVisibility(loading ? GONE : VISIBLE);
        mSecondTip.setVisibility(loading ? GONE : VISIBLE);
        mRetry.setVisibility(loading ? GONE : VISIBLE);
    }

    public void initRetryText() {
        mRetry.setText(R.string.search_retry);
    }

    public void showFirstTip(String tip) {
        mFirstTip.setText(tip);
    }

    public void showSecondTip(CharSequence tip) {
        mSecondTip.setText(tip);
    }

    public void showNoDataBg(int drawableRes) {
        mBg.setImageResource(drawableRes);
    }

    public void setMovementMethod() {
        // Lets links inside the second tip respond to taps, for example when showSecondTip gets
        // spanned text.
        mSecondTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setErrorTip(String tip) {
        mFirstTip.setText(tip);
        // Clears the second tip so that text from an earlier state doesn't stay under the new
        // error.
        mSecondTip.setText("");
    }
}
