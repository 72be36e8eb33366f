/*
 * Lists the database's playlists (remarks) in a dialog and, on a tap, adds the item passed to
 * showDialog to that playlist. init must run once before showDialog, because showDialog refreshes
 * the adapter that init creates. A library item uses its existing file id. A parsed link is looked
 * up in the library by its media source and, when not found, inserted as a new online entry whose
 * id is then used. After adding, the dialog closes and the mid layout's playlist cache is
 * refreshed if that view exists.
 */
package com.belritra.tictoz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.DataBaseManager;
import com.belritra.tictoz.MidLayoutViewPlus;
import com.belritra.tictoz.R;
import com.belritra.tictoz.entity.LibraryFileItem;
import com.belritra.tictoz.entity.OriginParseData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * "Add to playlist": the playlist tapped gets the item (a library row, or an OriginParseData
 * link, found in or added to the library as an online entry).
 */
public class BottomPlayListDialogPlus extends Dialog {
    private final List<DataBaseManager.Remark> mRemarks = new ArrayList<>();
    private BaseQuickAdapter<DataBaseManager.Remark, BaseViewHolder> mAdapter;
    /**
     * Set by showDialog and read on each tap. It must be a LibraryFileItem or an OriginParseData,
     * or the cast in addTo throws.
     */
    private Object mData;

    public BottomPlayListDialogPlus(Activity activity) {
        super(activity);
    }

    public void init() {
        setContentView(R.layout.dialog_bottom_playlist);
        mAdapter = new BaseQuickAdapter<DataBaseManager.Remark, BaseViewHolder>(R.layout.item_library_row, mRemarks) {
            @Override
            protected void convert(BaseViewHolder helper, DataBaseManager.Remark item) {
                // The add marker is hidden, because a tap anywhere on the row adds the item.
                helper.setText(R.id.tv_row_title, item.mName).setGone(R.id.tv_row_add, false);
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
        // Playlists are reloaded on every showing, so playlists created since the last one appear.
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
            // Looks up with true first and then with false, so an existing entry of either kind
            // for the same source is reused rather than duplicated.
            DataBaseManager.LibraryItem item = db.getMusicBySourceUrl(source, true);
            if (item == null) {
                item = db.getMusicBySourceUrl(source, false);
            }
            if (item != null) {
                fileId = item.mFileId;
            } else {
                // The "yyyy.MM.dd HH:mm" time fills both time columns of the new entry.
                String now = StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm");
                OriginParseData.InfoBean info = data.getInfo();
                // Inserted as an online mp3 entry at 128k with zero size, keeping the link's url
                // as its source.
                fileId = db.addToLibrary(info.getTitle(), 0L, "", "mp3", DataBaseManager.STATE_ONLINE, "", now, now, data.getUrl(), info.getThumbnail(), info.getDuration(), "", "", "", "128k", "", "", 1, "");
            }
        }
        db.addToPlaylist(fileId, remark.mRemarkId, false, null);
        dismiss();
        // Instance() can be null when that view has not been built, and then only the database
        // changes.
        if (MidLayoutViewPlus.Instance() != null) {
            MidLayoutViewPlus.Instance().refreshPlaylistCache();
        }
    }
}
