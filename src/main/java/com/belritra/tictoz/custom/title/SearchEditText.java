/*
 * An EditText whose getContent returns the entered text with leading and trailing whitespace
 * trimmed, so "  song " becomes "song".
 */
package com.belritra.tictoz.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box; getContent is its text without surrounding blanks.
 */
public class SearchEditText extends EditText {
    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getContent() {
        return getText().toString().trim();
    }
}
