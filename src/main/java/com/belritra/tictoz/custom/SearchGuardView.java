package com.belritra.tictoz.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belritra.tictoz.R;

/**
 * A full-screen guide over the search results; its "Got it" button tells the listener.
 */
public class SearchGuardView extends FrameLayout {
    public interface onSearchGuardListener {
        void onGotIt();
    }

    private onSearchGuardListener mListener;

    public SearchGuardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_search_guard, this, true);
        findViewById(R.id.tv_guard_got_it).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGotIt();
                }
            }
        });
    }

    public void setListener(onSearchGuardListener listener) {
        mListener = listener;
    }
}
