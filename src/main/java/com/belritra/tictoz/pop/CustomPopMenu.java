package com.belritra.tictoz.pop;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritra.tictoz.pop.bean.PopMenuItem;
import com.belritra.tictoz.pop.menu.base.BasePoppuWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of icon rows; the action given to the listener is the row's index.
 */
public class CustomPopMenu extends BasePoppuWindow {
    private final List<PopMenuItem> mItems = new ArrayList<>();

    public CustomPopMenu(Activity activity, View anchor) {
        super(activity, anchor);
    }

    public CustomPopMenu addItem(PopMenuItem item) {
        mItems.add(item);
        return this;
    }

    public CustomPopMenu setListener(PopItemListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected View createContent() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mItems.size(); i++) {
            final int action = i;
            final PopMenuItem item = mItems.get(i);
            TextView row = new TextView(mActivity);
            row.setText(item.mText);
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad * 2, pad);
            row.setCompoundDrawablePadding(pad);
            row.setCompoundDrawablesWithIntrinsicBounds(item.mIconRes, 0, 0, 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(action, item);
                }
            });
            layout.addView(row);
        }
        return layout;
    }
}
