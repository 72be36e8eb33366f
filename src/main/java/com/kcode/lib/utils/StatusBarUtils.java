/*
 * Moves a top bar's content below a translucent status bar.
 */
package com.kcode.lib.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtils {
    /**
     * Grows the view by the status bar's height and pads its content below the bar.
     */
    public static void setHeightAndPadding(Activity activity, View view) {
        // Looks up the platform's status bar height resource; if it is absent the height is 0 and
        // nothing changes.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only fixed heights grow: WRAP_CONTENT and MATCH_PARENT are negative constants and are
        // left alone. Example: 150 px with a 63 px bar becomes 213 px.
        if (params != null && params.height > 0) {
            params.height += height;
            view.setLayoutParams(params);
        }
        // Padding is added on top of existing padding, so a second call shifts the content down
        // again.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
