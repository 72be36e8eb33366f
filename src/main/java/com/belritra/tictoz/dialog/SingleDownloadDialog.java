package com.belritra.tictoz.dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.LoadingView;
import com.belritra.tictoz.R;
import com.belritra.tictoz.custom.ParabolaView;
import com.belritra.tictoz.entity.OriginDownloadData;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.tictoz.picasso.PicassoUtils;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.base.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The formats of one item (a "Video" and an "Audio" section) to pick one and download it to the
 * folder shown. It also shows a loading state while the item is parsed and a card when the site's
 * parse script failed. Submit values: [0] chosen format or null, [1] folder, [2] the parsed data
 * (or the row itself when it is offered without parsing), [3] whether it is such a row, [4] kind
 * "video" or "music", [5] the parabola view, [6] the download button, [7] the dialog's layer.
 */
public class SingleDownloadDialog extends BaseDialog {
    private final ImageView mCover;
    private final TextView mTitle;
    private final TextView mLoading;
    private final View mError;
    private final TextView mFolder;
    private final ParabolaView mParabola;
    private final RelativeLayout mStart;
    private final ViewGroup mEnd;
    private final FormatAdapter mAdapter = new FormatAdapter();
    private LoadingView.LoadingViewListener mListener;
    private int mCallbackId = -1;
    private SearchResultEntity mEntity;
    private OriginDownloadData mData;
    private boolean mDirect;
    private Object mSelected;
    private String mLocation;

    public SingleDownloadDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_single_download);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCover = findViewById(R.id.iv_single_cover);
        mTitle = findViewById(R.id.tv_single_title);
        mLoading = findViewById(R.id.tv_single_loading);
        mError = findViewById(R.id.ll_single_error);
        mFolder = findViewById(R.id.tv_single_folder);
        mParabola = findViewById(R.id.pv_single_parabola);
        mStart = findViewById(R.id.rl_single_download);
        mEnd = findViewById(R.id.fl_single_root);
        RecyclerView formats = findViewById(R.id.rv_single_formats);
        formats.setLayoutManager(new LinearLayoutManager(activity));
        formats.setAdapter(mAdapter);
        resetDownloadPath(LocalFolderUpgrade.Instance().getLocalDir() + activity.getString(R.string.app_name));
        findViewById(R.id.tv_single_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mOnSubmitListener.onCancel();
            }
        });
        findViewById(R.id.tv_single_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFailedClickListener();
            }
        });
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSubmitListener.onSubmit(mSelected, mLocation, mDirect ? mEntity : mData, mDirect,
                        mSelected instanceof OriginDownloadData.DataBean.AudiosBean ? "music" : "video",
                        mParabola, mStart, mEnd);
            }
        });
    }

    public void setCallbackId(int callbackId) {
        mCallbackId = callbackId;
    }

    public int getCallbackId() {
        return mCallbackId;
    }

    /**
     * Lists the formats of the item, the default one chosen. direct: the row itself is what is
     * downloaded (it was not parsed).
     */
    public void loadData(SearchResultEntity entity, OriginDownloadData data, boolean direct) {
        mEntity = entity;
        mData = data;
        mDirect = direct;
        OriginDownloadData.DataBean bean = data.getData();
        bean.setDefaultVideo();
        bean.setDefaultAudio();
        mSelected = bean.getDefaultVideo() != null ? bean.getDefaultVideo() : bean.getDefaultAudio();
        List<Object> items = new ArrayList<>();
        if (bean.getVideos() != null && !bean.getVideos().isEmpty()) {
            items.add(getContext().getString(R.string.single_dl_video));
            items.addAll(bean.getVideos());
        }
        if (bean.getAudios() != null && !bean.getAudios().isEmpty()) {
            items.add(getContext().getString(R.string.single_dl_audio));
            items.addAll(bean.getAudios());
        }
        mAdapter.setNewData(items);
        showState(data, false, false);
    }

    /**
     * The item's title and cover while its formats are read.
     */
    public void showLoading(SearchResultEntity entity, OriginDownloadData placeholder, boolean loading) {
        mEntity = entity;
        mData = placeholder;
        mDirect = false;
        mSelected = null;
        mAdapter.setNewData(null);
        showState(placeholder, loading, false);
    }

    /**
     * The card telling the site's parse script failed, with a retry.
     */
    public void showScriptError() {
        mSelected = null;
        mAdapter.setNewData(null);
        showState(mData, false, true);
    }

    private void showState(OriginDownloadData data, boolean loading, boolean error) {
        if (data != null) {
            mTitle.setText(data.getData().getInfo().getTitle());
            PicassoUtils.loadImage(getContext(), data.getData().getInfo().getThumbnail(), mCover, R.drawable.ic_search_cover, R.drawable.ic_search_cover);
        }
        mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        mError.setVisibility(error ? View.VISIBLE : View.GONE);
        if (!isShowing()) {
            show();
        }
    }

    public void resetDownloadPath(String location) {
        mLocation = location;
        mFolder.setText(getContext().getString(R.string.single_dl_folder, location));
    }

    /**
     * Chooses a listed format (section titles are not chosen).
     */
    public void selectData(int position, Object item) {
        if (item instanceof OriginDownloadData.DataBean.VideosBean || item instanceof OriginDownloadData.DataBean.AudiosBean) {
            mSelected = item;
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setListener(LoadingView.LoadingViewListener listener) {
        mListener = listener;
    }

    public void setOnItemClickLitener(BaseQuickAdapter.OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    private class FormatAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
        FormatAdapter() {
            super(R.layout.item_single_format, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            TextView text = helper.getView(R.id.tv_single_format);
            if (item instanceof OriginDownloadData.DataBean.VideosBean) {
                text.setText(((OriginDownloadData.DataBean.VideosBean) item).getFormatNote());
            } else if (item instanceof OriginDownloadData.DataBean.AudiosBean) {
                text.setText(((OriginDownloadData.DataBean.AudiosBean) item).getFormatNote());
            } else {
                text.setText((String) item);
            }
            text.setTypeface(item instanceof String ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            text.setBackgroundColor(item == mSelected ? 0x331E88E5 : 0);
        }
    }
}
