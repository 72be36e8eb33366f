/*
 * Shows full-screen the image whose address comes in the "EXTRA_THUMBNAIL" extra, loaded through
 * PicassoUtils into the preview view, with ic_search_cover passed for both drawable slots.
 */
package com.belritra.tictoz.view.preview;

import android.os.Bundle;

import com.belritra.tictoz.R;
import com.belritra.tictoz.picasso.PicassoUtils;
import com.belritra.tictoz.view.base.KyoBaseActivity;

/**
 * A photo row's picture on a full screen (extra "EXTRA_THUMBNAIL").
 */
public class CoverPreviewActivity extends KyoBaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cover_preview;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        PicassoUtils.loadImage(this, getIntent().getStringExtra("EXTRA_THUMBNAIL"), findViewById(R.id.iv_cover_preview),
                R.drawable.ic_search_cover, R.drawable.ic_search_cover);
    }
}
