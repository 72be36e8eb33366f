package com.belritra.tictoz.pop.menu.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A pop-up shown under an anchor view; subclasses build its content and report a choice to the
 * listener.
 */
public abstract class BasePoppuWindow {
    public interface PopItemListener {
        void onPopItemSelect(int action, Object data);
    }

    protected final Activity mActivity;
    protected final View mAnchor;
    protected PopItemListener mListener;
    protected PopupWindow mPopupWindow;

    public BasePoppuWindow(Activity activity, View anchor) {
        mActivity = activity;
        mAnchor = anchor;
    }

    protected abstract View createContent();

    public void show() {
        mPopupWindow = new PopupWindow(createContent(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(mAnchor);
    }

    protected void select(int action, Object data) {
        mPopupWindow.dismiss();
        if (mListener != null) {
            mListener.onPopItemSelect(action, data);
        }
    }
}
