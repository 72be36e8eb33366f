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
 * Shown while the parse scripts are brought up to date after a script error; when done it closes
 * and submits, so the caller can try again.
 */
public class FixScriptDialog extends BaseDialog {
    private static final long FIX_MS = 1500;

    public FixScriptDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_message_text)).setText(R.string.fix_script_tip);
        findViewById(R.id.tv_message_cancel).setVisibility(View.GONE);
        findViewById(R.id.tv_message_ok).setVisibility(View.GONE);
    }

    public void startFixScript() {
        show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                mOnSubmitListener.onSubmit();
            }
        }, FIX_MS);
    }
}
