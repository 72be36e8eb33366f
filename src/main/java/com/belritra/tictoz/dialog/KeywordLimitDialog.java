/*
 * A message dialog without a title that shows the keyword limit tip and closes when OK is tapped.
 */
package com.belritra.tictoz.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belritra.tictoz.R;
import com.kcode.lib.base.dialog.BaseDialog;

/**
 * Tells that the search screen's box takes links only (keywords are searched from Discover).
 */
public class KeywordLimitDialog extends BaseDialog {

    public KeywordLimitDialog(Activity activity) {
        super(activity);
        // requestWindowFeature must come before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tv_message_text)).setText(R.string.keyword_limit_tip);
        findViewById(R.id.tv_message_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
