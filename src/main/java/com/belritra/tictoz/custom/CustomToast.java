/*
 * Shows a short toast and, when an icon id is given and the toast has a view group, puts that
 * drawable left of the message text.
 */
package com.belritra.tictoz.custom;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast with an optional icon (0 = none) left of the text.
 */
public class CustomToast {
    public static void showToast(Context context, String text, int iconDrawableRes) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // When getView() returns null, as it does for text toasts on newer Android releases, the
        // icon is skipped and plain text shows.
        if (iconDrawableRes != 0 && toast.getView() instanceof android.view.ViewGroup) {
            android.widget.TextView textView = toast.getView().findViewById(android.R.id.message);
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(iconDrawableRes, 0, 0, 0);
            }
        }
        toast.show();
    }
}
