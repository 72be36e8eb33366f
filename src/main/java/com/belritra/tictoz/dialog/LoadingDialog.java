/*
 * A spinner dialog without a title. Back can cancel it only when cancelable is true, and taps
 * outside never do.
 */
package com.belritra.tictoz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.belritra.tictoz.R;

/**
 * A small spinner dialog shown while the home screen waits for work.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity, boolean cancelable) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the spinner, with the "Loading…" text when withText.
     */
    public void showDialog(boolean withText) {
        // Visibility is set on every showing, so a reused dialog matches the latest withText.
        findViewById(R.id.loading_text).setVisibility(withText ? View.VISIBLE : View.GONE);
        show();
    }
}
