/*
 * Builds, on each call to show, a vertical list of icon-and-text rows in a focusable PopupWindow
 * under the anchor. addItem and setListener return this, so calls can be chained. The listener has
 * to be set before any row is clicked, since a click dismisses the window and then calls the
 * listener with the row's index and its PopMenuItem.
 */
package com.belritra.tictoz.pop;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belritra.tictoz.pop.bean.PopMenuItem;
import com.belritra.tictoz.pop.menu.base.BasePoppuWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of icon rows under an anchor; the action given to the listener is the row's index.
 */
public class CustomPopMenu extends BasePoppuWindow {
    /**
     * The order of addItem calls sets each row's index, which is the action reported.
     */
    private final List<PopMenuItem> mItems = new ArrayList<>();
    private final Activity mActivity;
    private final View mAnchor;
    private PopItemListener mListener;

    public CustomPopMenu(Activity activity, View anchor) {
        mActivity = activity;
        mAnchor = anchor;
    }

    public CustomPopMenu addItem(PopMenuItem item) {
        mItems.add(item);
        return this;
    }

    public CustomPopMenu setListener(PopItemListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Focusable, so the pop-up takes key input such as the back key while it is open.
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 12 dp converted to pixels; with a density of 2.0 this gives 24 px.
        int pad = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mItems.size(); i++) {
            // Each row captures its own index; the third item added reports action 2.
            final int action = i;
            final PopMenuItem item = mItems.get(i);
            TextView row = new TextView(mActivity);
            row.setText(item.mText);
            row.setPadding(pad, pad, pad, pad);
            // Puts the icon on the left at its intrinsic size.
            row.setCompoundDrawablesWithIntrinsicBounds(item.mIconRes, 0, 0, 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the menu is already gone when the listener acts, for
                    // example by opening another screen.
                    popupWindow.dismiss();
                    mListener.onPopItemSelect(action, item);
                }
            });
            layout.addView(row);
        }
        // Drops the window below the anchor, aligned to its left edge.
        popupWindow.showAsDropDown(mAnchor);
    }
}
