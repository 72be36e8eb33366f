/*
 * Inflates the guide layout into itself and passes taps on its got-it button to the listener.
 * showGuard makes the guide visible, and getTitle exposes the guide's title view.
 */
package com.belritra.tictoz.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belritra.tictoz.R;

/**
 * The first-download guide over the search results.
 */
public class SearchGuardViewNew extends FrameLayout {
    private SearchGuardView.onSearchGuardListener mListener;

    public SearchGuardViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_search_guard, this, true);
        findViewById(R.id.tv_guard_got_it).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must be called before the user can tap, since the listener is called
                // without a null check.
                mListener.onGotIt();
            }
        });
    }

    public void setListener(SearchGuardView.onSearchGuardListener listener) {
        mListener = listener;
    }

    public View getTitle() {
        return findViewById(R.id.v_guard_title);
    }

    public void showGuard() {
        // Only shows the guide; hiding it after got-it is left to the listener.
        setVisibility(VISIBLE);
    }
}
