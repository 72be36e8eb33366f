/*
 * Shows a fix-script message that the user cannot close: it is not cancelable and its only button
 * is hidden. startFixScript shows it and closes it after a fixed delay, then notifies the submit
 * listener.
 */
package com.belritra.tictoz.dialog.resource;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belritra.tictoz.R;
import com.kcode.lib.base.dialog.BaseDialog;

/**
 * Shown while the parse scripts are updated after a script error; then it closes and submits.
 */
public class FixScriptDialog extends BaseDialog {

    public FixScriptDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        // With back and outside taps disabled and no button, only the timed run in startFixScript
        // closes the dialog.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_message_text)).setText(R.string.fix_script_tip);
        findViewById(R.id.tv_message_ok).setVisibility(View.GONE);
    }

    public void startFixScript() {
        show();
        // Posting to the main looper keeps dismiss and the listener on the UI thread. After 1500
        // ms the dialog closes and calls the submit listener, which must be set by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                mOnSubmitListener.onSubmit();
            }
        }, 1500);
    }
}
