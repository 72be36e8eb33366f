/*
 * A plain TextView subclass with no added behaviour, giving layouts a distinct class to inflate.
 */
package com.belritra.tictoz.custom.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view for buttons and tips of skinned screens.
 */
public class CustomTextSkinView extends TextView {
    public CustomTextSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
