/*
 * Closes the soft keyboard for the window that holds the given view.
 */
package com.belritra.tictoz.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardHelper {

    public static void hideSoftInput(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard however it was opened; the window token comes from the view,
        // so the view must be attached.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
