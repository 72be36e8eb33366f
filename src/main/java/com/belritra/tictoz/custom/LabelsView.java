/*
 * Builds one TextView per string and keeps at most one selected index in mSelected. A tap goes
 * through select, which highlights the tapped child and clears the others, and then tells the
 * listener. setSelects calls select directly, so selection set from code stays silent. setLabels
 * resets the selection, so a selection made before it is lost.
 */
package com.belritra.tictoz.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of single-choice labels: a tap tells the listener, setSelects does not.
 */
public class LabelsView extends LinearLayout {
    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    private OnLabelSelectChangeListener mListener;
    /**
     * -1 means nothing is selected, and getSelectLabels then returns an empty list.
     */
    private int mSelected = -1;

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabels(List<String> labels) {
        removeAllViews();
        mSelected = -1;
        if (labels == null) {
            return;
        }
        // 8dp of padding, which is 24px at density 3.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            final TextView label = new TextView(getContext());
            label.setText(labels.get(i));
            label.setPadding(pad, pad, pad, pad);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected label again does nothing, so the listener never hears a
                    // deselect and isSelect is always true.
                    if (position == mSelected) {
                        return;
                    }
                    select(position);
                    // A listener must be set before the first tap, since it is called without a
                    // null check.
                    mListener.onLabelSelectChange(label, label.getText(), true, position);
                }
            });
            addView(label);
        }
    }

    public void setSelects(int[] positions) {
        // Only the first position is used. An index past the last label is ignored, and an empty
        // array throws.
        if (positions[0] < getChildCount()) {
            select(positions[0]);
        }
    }

    public List<Integer> getSelectLabels() {
        List<Integer> list = new ArrayList<>();
        if (mSelected >= 0) {
            list.add(mSelected);
        }
        return list;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        mListener = listener;
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            // The selected label gets a light blue fill and the others turn transparent.
            getChildAt(i).setBackgroundColor(i == position ? 0xFF90CAF9 : Color.TRANSPARENT);
        }
    }
}
