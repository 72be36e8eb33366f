/*
 * A LinearLayoutManager with the default vertical, non-reversed layout and no added behaviour.
 */
package com.belritra.tictoz.custom.manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical list manager of the search results.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
