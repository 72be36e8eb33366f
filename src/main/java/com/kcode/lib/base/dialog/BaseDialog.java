/*
 * Plain dialog base that keeps one OnSubmitListener, for subclasses to report their answer.
 */
package com.kcode.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that reports its answer through OnSubmitListener.
 */
public class BaseDialog extends Dialog {
    /**
     * Protected so subclasses can call it; it stays null until setOnSubmitListener is called.
     */
    protected OnSubmitListener mOnSubmitListener;

    public BaseDialog(Context context) {
        super(context);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        mOnSubmitListener = listener;
    }

    public interface OnSubmitListener {
        void onCancel();

        void onSubmit(Object... values);
    }
}
