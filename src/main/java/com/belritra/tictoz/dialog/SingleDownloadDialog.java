/*
 * Shows one search row's download formats as a list and hands the chosen format and target folder
 * to the submit listener. Callers move it between three states with showLoading, loadData and
 * showScriptError. All three go through showState, which stores the row and data, clears the
 * selection and the direct flag, and shows the dialog. Row clicks reach the listener given to
 * setOnItemClickLitener, and selectData is how that listener changes the highlighted choice. The
 * retry link calls the LoadingView listener, and the download area submits.
 */
package com.belritra.tictoz.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.LoadingView;
import com.belritra.tictoz.R;
import com.belritra.tictoz.custom.ParabolaView;
import com.belritra.tictoz.entity.OriginDownloadData;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.base.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The formats of one item to pick and download to the folder shown, with a loading state and a
 * script-error card. Submit values: format, folder, the parsed data (or the row when direct),
 * direct, "video"/"music", the parabola view, the download button, the dialog's layer.
 */
public class SingleDownloadDialog extends BaseDialog {
    private final TextView mTitle;
    private final View mLoading;
    private final View mError;
    private final TextView mFolder;
    private final FormatAdapter mAdapter = new FormatAdapter();
    private LoadingView.LoadingViewListener mListener;
    /**
     * Stays -1 until setCallbackId stores an id; the dialog only keeps it and returns it.
     */
    private int mCallbackId = -1;
    private SearchResultEntity mEntity;
    private OriginDownloadData mData;
    private boolean mDirect;
    /**
     * The exact format object that is highlighted and submitted. It is null while loading, in the
     * error state, or when a parse offered no formats at all.
     */
    private Object mSelected;
    private String mLocation;

    public SingleDownloadDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_single_download);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitle = findViewById(R.id.tv_single_title);
        mLoading = findViewById(R.id.tv_single_loading);
        mError = findViewById(R.id.ll_single_error);
        mFolder = findViewById(R.id.tv_single_folder);
        RecyclerView formats = findViewById(R.id.rv_single_formats);
        formats.setLayoutManager(new LinearLayoutManager(activity));
        formats.setAdapter(mAdapter);
        // The folder starts as the app-name folder under the local dir; resetDownloadPath replaces
        // both the stored path and the shown text.
        resetDownloadPath(LocalFolderUpgrade.Instance().getLocalDir() + activity.getString(R.string.app_name));
        findViewById(R.id.tv_single_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must have been called before the retry link can be clicked.
                mListener.onFailedClickListener();
            }
        });
        findViewById(R.id.rl_single_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParabolaView parabola = findViewById(R.id.pv_single_parabola);
                // A null selection is not an AudiosBean, so it is sent as "video". The parabola's
                // parent is passed as the layer that its animation runs in.
                mOnSubmitListener.onSubmit(mSelected, mLocation, mDirect ? mEntity : mData, mDirect,
                        mSelected instanceof OriginDownloadData.DataBean.AudiosBean ? "music" : "video",
                        parabola, v, parabola.getParent());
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
     * Lists the formats under a heading row, the default one chosen; direct: the row itself is
     * downloaded (not parsed).
     */
    public void loadData(SearchResultEntity entity, OriginDownloadData data, boolean direct) {
        // The data must carry both lists, even if empty, because both lists are copied into the
        // rows below.
        OriginDownloadData.DataBean bean = data.getData();
        bean.setDefaultVideo();
        bean.setDefaultAudio();
        List<Object> items = new ArrayList<Object>(bean.getVideos());
        items.addAll(bean.getAudios());
        // The heading goes first, so 2 videos and 1 audio give 4 rows: heading, video, video,
        // audio.
        items.add(0, getContext().getString(R.string.search_more_formats));
        showState(entity, data, items, false, false);
        // showState clears mDirect and mSelected, so both are set only after it runs; setting them
        // before would lose them.
        mDirect = direct;
        // A video is preferred as the first choice; with no video the default audio is used, and
        // with neither the selection is null.
        mSelected = bean.getDefaultVideo() != null ? bean.getDefaultVideo() : bean.getDefaultAudio();
    }

    /**
     * Null items empty the list. The title still comes from the placeholder, so it must carry data
     * with info.
     */
    public void showLoading(SearchResultEntity entity, OriginDownloadData placeholder, boolean loading) {
        showState(entity, placeholder, null, loading, false);
    }

    public void showScriptError() {
        // Reuses the row and data of the previous state, so one of the other show methods must
        // have run first. The selection is cleared, so a submit now sends null.
        showState(mEntity, mData, null, false, true);
    }

    private void showState(SearchResultEntity entity, OriginDownloadData data, List<Object> items, boolean loading, boolean error) {
        mEntity = entity;
        mData = data;
        mDirect = false;
        mSelected = null;
        mAdapter.setNewData(items);
        // data.getData().getInfo() must be non-null in every state.
        mTitle.setText(data.getData().getInfo().getTitle());
        mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        mError.setVisibility(error ? View.VISIBLE : View.GONE);
        show();
    }

    public void resetDownloadPath(String location) {
        mLocation = location;
        mFolder.setText(location);
    }

    public void selectData(int position, Object item) {
        mSelected = item;
        // Every row is redrawn, so the old highlight clears and the new one appears.
        mAdapter.notifyDataSetChanged();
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
            // The heading is the only String item; every other item is cast to FormatBean.
            helper.setText(R.id.tv_single_format, item instanceof String ? (String) item : ((OriginDownloadData.DataBean.FormatBean) item).getFormatNote());
            // Rows are compared by identity, so only the exact object in mSelected is tinted; 0
            // leaves a row uncolored.
            helper.itemView.setBackgroundColor(item == mSelected ? 0x331E88E5 : 0);
        }
    }
}
