/*
 * Loads a remote image into an ImageView with Picasso, showing the placeholder while it loads and
 * the error image when loading fails.
 */
package com.belritra.tictoz.picasso;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoUtils {

    public static void loadImage(Context context, String url, ImageView target, int placeholderRes, int errorRes) {
        // A null or empty url shows the error image at once, without starting a request.
        if (TextUtils.isEmpty(url)) {
            target.setImageResource(errorRes);
            return;
        }
        Picasso.with(context).load(url).placeholder(placeholderRes).error(errorRes).into(target);
    }
}
