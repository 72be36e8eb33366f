package com.belritra.tictoz.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belritra.tictoz.R;

/**
 * Marks where a download starts: startParabola flies a dot from this view along a parabola to a
 * target (the download icon), drawn in a layer.
 */
public class ParabolaView extends View {
    public interface ParabolaStateListener {
        void onParabolaEnd();
    }

    private static final String LAYER_TAG = "parabola_layer";

    public ParabolaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A full-window layer over the activity to fly in (one per window, reused).
     */
    public ViewGroup createAnimLayout(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        View layer = root.findViewWithTag(LAYER_TAG);
        if (layer == null) {
            layer = new FrameLayout(activity);
            layer.setTag(LAYER_TAG);
            root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return (ViewGroup) layer;
    }

    public void startParabola(Activity activity, ViewGroup layer, View target) {
        startParabola(activity, layer, target, 600);
    }

    public void startParabola(Activity activity, final ViewGroup layer, View target, int durationMs) {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        int[] base = new int[2];
        int[] from = new int[2];
        int[] to = new int[2];
        layer.getLocationInWindow(base);
        getLocationInWindow(from);
        target.getLocationInWindow(to);
        final float sx = from[0] - base[0] + (getWidth() - size) / 2f;
        final float sy = from[1] - base[1] + (getHeight() - size) / 2f;
        final float ex = to[0] - base[0] + (target.getWidth() - size) / 2f;
        final float ey = to[1] - base[1] + (target.getHeight() - size) / 2f;
        final float cy = Math.min(sy, ey) - 4 * size;
        final ImageView dot = new ImageView(activity);
        dot.setImageResource(R.drawable.ic_search_dot);
        layer.addView(dot, new ViewGroup.LayoutParams(size, size));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                dot.setTranslationX(sx + (ex - sx) * t);
                dot.setTranslationY((1 - t) * (1 - t) * sy + 2 * t * (1 - t) * cy + t * t * ey);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layer.removeView(dot);
            }
        });
        animator.start();
    }
}
