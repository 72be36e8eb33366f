/*
 * Holds the TitleListener that subclasses call from their button handlers. The base view attaches
 * no click handling itself, so each subclass decides which view maps to which right-button index.
 */
package com.belritra.tictoz.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the title bars: reports clicks on the left button and on the right buttons by index.
 */
public class CustomTitleSkinView extends RelativeLayout {
    /**
     * Protected so subclasses call it directly; it stays null until setTitleListener runs.
     */
    protected TitleListener mTitleListener;

    public CustomTitleSkinView(Context context) {
        super(context);
    }

    public CustomTitleSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleListener(TitleListener listener) {
        mTitleListener = listener;
    }

    public interface TitleListener {
        void onTitleLeft();

        void onTitleRight(int index);
    }
}
