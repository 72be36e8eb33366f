package com.belritra.tictoz.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belritra.tictoz.R;

/**
 * The first-download guide of the search screen: it points at a row's Formats button.
 */
public class SearchGuardViewNew extends SearchGuardView {
    public SearchGuardViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bar at the top that takes the status bar's height.
     */
    public View getTitle() {
        return findViewById(R.id.v_guard_title);
    }

    public void showGuard() {
        setVisibility(VISIBLE);
    }
}
