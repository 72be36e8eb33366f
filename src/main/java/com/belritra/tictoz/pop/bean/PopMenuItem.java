/*
 * An immutable pair of a drawable resource id and a label; CustomPopMenu reads the fields directly
 * when it builds a row.
 */
package com.belritra.tictoz.pop.bean;

/**
 * One row of a pop menu: an icon and its text.
 */
public class PopMenuItem {
    public final int mIconRes;
    public final String mText;

    public PopMenuItem(int iconRes, String text) {
        mIconRes = iconRes;
        mText = text;
    }
}
