/*
 * Marks the spot a download starts from and flies a small dot from there to a target view on an
 * overlay layer, usually the window's decor view from createAnimLayout. The positions of the
 * layer, this view and the target are read in window coordinates and turned into offsets within
 * the layer. The dot then moves by translation and is removed from the layer when the animation
 * ends.
 */
package com.belritra.tictoz.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.belritra.tictoz.R;

/**
 * Where a download starts: startParabola flies a dot from here to a target.
 */
public class ParabolaView extends View {
    public interface ParabolaStateListener {
        void onParabolaEnd();
    }

    public ParabolaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroup createAnimLayout(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    public void startParabola(Activity activity, ViewGroup layer, View target) {
        // The default flight lasts 600 ms.
        startParabola(activity, layer, target, 600);
    }

    public void startParabola(Activity activity, final ViewGroup layer, View target, int durationMs) {
        // The dot is 16dp square, which is 48px at density 3.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        int[] base = new int[2];
        int[] from = new int[2];
        int[] to = new int[2];
        // Subtracting the layer's own window position turns window coordinates into layer
        // coordinates. For example, a layer at y 100 and a view at y 400 give a translation of
        // 300.
        layer.getLocationInWindow(base);
        getLocationInWindow(from);
        target.getLocationInWindow(to);
        final ImageView dot = new ImageView(activity);
        dot.setImageResource(R.drawable.ic_search_dot);
        layer.addView(dot, new ViewGroup.LayoutParams(size, size));
        ObjectAnimator y = ObjectAnimator.ofFloat(dot, "translationY", from[1] - base[1], to[1] - base[1]);
        // Only the vertical move accelerates while the horizontal move stays linear, which bends
        // the path into a curve.
        y.setInterpolator(new AccelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(dot, "translationX", from[0] - base[0], to[0] - base[0]), y);
        set.setDuration(durationMs);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the dot at the end keeps repeated downloads from piling dots up in the
                // layer.
                layer.removeView(dot);
            }
        });
        set.start();
    }
}
