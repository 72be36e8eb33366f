/*
 * Reuses the shared message layout. It puts the time-limit tip in the text and relabels the OK
 * button with the go-Pro text.
 */
package com.belritra.tictoz.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belritra.tictoz.R;
import com.kcode.lib.base.dialog.BaseDialog;

/**
 * Media over 60 minutes need Pro; its button submits (the caller opens the price page).
 */
public class TimeLimitProDialog extends BaseDialog {

    public TimeLimitProDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tv_message_text)).setText(R.string.time_limit_tip);
        TextView ok = findViewById(R.id.tv_message_ok);
        ok.setText(R.string.search_go_pro);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the submit listener runs, so anything the
                // listener opens is not covered by this dialog. The listener must be set before
                // the button can be clicked.
                dismiss();
                mOnSubmitListener.onSubmit();
            }
        });
    }
}
