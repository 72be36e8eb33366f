/*
 * Alert dialog for when the free downloads are used up, with one listener for both buttons.
 * show(boolean) records whether a batch triggered it so the listener can ask isBatch().
 */
package com.belritra.tictoz.view.search.online;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belritra.tictoz.R;

/**
 * Free downloads used: watch an ad (positive) or go Pro (negative).
 */
public class AdsAndProDialog extends AlertDialog {
    /**
     * Set on each show(boolean); stays false if the plain show() is used.
     */
    private boolean mBatch;

    public AdsAndProDialog(Context context, DialogInterface.OnClickListener listener) {
        super(context);
        setMessage(context.getString(R.string.search_limit_tip));
        // Both buttons share the listener, which tells them apart by the which argument.
        setButton(BUTTON_POSITIVE, context.getString(R.string.search_watch_ad), listener);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.search_go_pro), listener);
    }

    public void show(boolean batch) {
        mBatch = batch;
        show();
    }

    public boolean isBatch() {
        return mBatch;
    }
}
