package com.belritra.tictoz.view.search.online;

import android.content.Context;
import android.view.View;

import com.belritra.tictoz.R;
import com.kcode.lib.base.dialog.BaseDialog;

/**
 * Shown when the free downloads of the day are used: watch an ad for this download (submit true)
 * or go Pro (submit false). The second value is the held download.
 */
public class AdsAndProDialog extends BaseDialog {
    private Object mData;
    private boolean mBatch;

    public AdsAndProDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_ads_and_pro);
        findViewById(R.id.tv_watch_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(true);
            }
        });
        findViewById(R.id.tv_go_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(false);
            }
        });
    }

    private void submit(boolean watchAd) {
        dismiss();
        mOnSubmitListener.onSubmit(watchAd, mData);
    }

    /**
     * Holds a download (a download JSON, or a photo row) and whether it is a batch.
     */
    public void show(Object data, boolean batch) {
        mData = data;
        mBatch = batch;
        show();
    }

    public boolean isBatch() {
        return mBatch;
    }
}
