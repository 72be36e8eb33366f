package com.belritra.tictoz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.DataBaseManager;
import com.belritra.tictoz.MidLayoutViewPlus;
import com.belritra.tictoz.R;
import com.belritra.tictoz.custom.CustomToast;
import com.belritra.tictoz.entity.LibraryFileItem;
import com.belritra.tictoz.entity.OriginParseData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * "Add to playlist": lists the playlists; the one tapped gets the item (a library row, or an
 * OriginParseData link, which is first found in or added to the library as an online entry).
 */
public class BottomPlayListDialogPlus extends Dialog {
    private final List<DataBaseManager.Remark> mRemarks = new ArrayList<>();
    private BaseQuickAdapter<DataBaseManager.Remark, BaseViewHolder> mAdapter;
    private Object mData;

    public BottomPlayListDialogPlus(Activity activity) {
        super(activity);
    }

    public void init() {
        setContentView(R.layout.dialog_bottom_playlist);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAdapter = new BaseQuickAdapter<DataBaseManager.Remark, BaseViewHolder>(R.layout.item_library_row, mRemarks) {
            @Override
            protected void convert(BaseViewHolder helper, DataBaseManager.Remark item) {
                helper.setText(R.id.tv_row_title, item.mName)
                        .setText(R.id.tv_row_info, getContext().getString(R.string.playlist_count, item.mCount))
                        .setGone(R.id.tv_row_add, false);
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                addTo(mRemarks.get(position));
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_bottom_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
    }

    public void showDialog(Object data) {
        mData = data;
        mRemarks.clear();
        mRemarks.addAll(DataBaseManager.Instance(getContext()).getRemarks());
        mAdapter.notifyDataSetChanged();
        show();
    }

    private void addTo(DataBaseManager.Remark remark) {
        DataBaseManager db = DataBaseManager.Instance(getContext());
        int fileId;
        if (mData instanceof LibraryFileItem) {
            fileId = ((LibraryFileItem) mData).mItem.mFileId;
        } else {
            OriginParseData data = (OriginParseData) mData;
            String source = LibraryFileItem.getMediaSource(data.getUrl(), true);
            DataBaseManager.LibraryItem item = db.getMusicBySourceUrl(source, true);
            if (item == null) {
                item = db.getMusicBySourceUrl(source, false);
            }
            if (item != null) {
                fileId = item.mFileId;
            } else {
                String now = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(new Date());
                OriginParseData.InfoBean info = data.getInfo();
                fileId = db.addToLibrary(info.getTitle(), 0L, "", "mp3", DataBaseManager.STATE_ONLINE, "", now, now, data.getUrl(), info.getThumbnail(), info.getDuration(), "", "", "", "128k", "", "", 1, "");
            }
        }
        db.addToPlaylist(fileId, remark.mRemarkId, false, null);
        CustomToast.showToast(getContext(), getContext().getString(R.string.playlist_added, remark.mName), R.drawable.ic_toast_success);
        dismiss();
        if (MidLayoutViewPlus.Instance() != null) {
            MidLayoutViewPlus.Instance().refreshPlaylistCache();
        }
    }
}
