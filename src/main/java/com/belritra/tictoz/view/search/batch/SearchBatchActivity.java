/*
 * Loads the items behind one link and offers them as a checklist for a single batch download.
 * initEvent starts a LinkMobileUtil search and keeps its id. onSearchResponse fills the list and
 * marks every item selected. Row taps toggle membership in mSelected, and the adapter redraws
 * checkboxes from that list. download() applies the Pro duration rule and the per-download limit,
 * builds the batch JSON, posts it and closes the screen.
 */
package com.belritra.tictoz.view.search.batch;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.tictoz.LinkApplication;
import com.belritra.tictoz.R;
import com.belritra.tictoz.business.DownloadLimit;
import com.belritra.tictoz.config.LinkConfig;
import com.belritra.tictoz.custom.CustomToast;
import com.belritra.tictoz.dialog.TimeLimitProDialog;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.tictoz.entity.SearchResults;
import com.belritra.tictoz.net.CookiesManagerUtils;
import com.belritra.tictoz.router.IntentHelper;
import com.belritra.tictoz.utils.TimeLimitMoreThan60;
import com.belritra.tictoz.view.base.KyoBaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of a link ("EXTRA_URL", "EXTRA_FLAG"); the picked ones are downloaded in the
 * default quality as one batch (event 20007).
 */
public class SearchBatchActivity extends KyoBaseActivity implements OnSearchListener {
    /**
     * Shared selection state: the adapter reads it to draw checkboxes, row taps toggle it, and
     * download() sends what it holds in insertion order.
     */
    private final List<SearchResultEntity> mSelected = new ArrayList<>();
    private BatchAdapter mAdapter;
    /**
     * Id returned by search(); responses carrying any other id are ignored, because the listener
     * is set on the shared LinkMobileUtil instance.
     */
    private int mSearchId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_batch;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mAdapter = new BatchAdapter();
        RecyclerView list = findViewById(R.id.rv_batch);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SearchResultEntity item = mAdapter.getItem(position);
                // remove() returns false when the item was not selected, so one call both unchecks
                // and tells an add is needed; this relies on SearchResultEntity equality.
                if (!mSelected.remove(item)) {
                    mSelected.add(item);
                }
                // Only this row rebinds, and convert re-reads mSelected to set the box.
                mAdapter.notifyItemChanged(position);
            }
        });
        findViewById(R.id.tv_batch_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        String url = getIntent().getStringExtra("EXTRA_URL");
        // With flag "0" and a YouTube link that names a list, the list marker is appended once,
        // e.g. "...watch?v=a&list=PL1" becomes "...&list=PL1&BelriTraList=1"; the contains check
        // stops a second copy.
        if ("0".equals(getIntent().getStringExtra("EXTRA_FLAG")) && StringUtil.belriTraSearch(url) && !url.contains("&BelriTraList=1")) {
            url = url.concat("&BelriTraList=1");
        }
        // The listener is registered before the search starts; onSearchResponse filters callbacks
        // by mSearchId.
        LinkMobileUtil.get().setSearchListener(this);
        mSearchId = LinkMobileUtil.get().search(url, CookiesManagerUtils.getCookiesByUrl(url, this));
    }

    @Override
    public void onSearchResponse(int callbackId, int status, String response) {
        if (callbackId != mSearchId) {
            return;
        }
        try {
            // The reply is an object whose "data" string holds SearchResults JSON. A missing
            // "data" gives "", which jsonToObject turns into null, so the list stays empty.
            // Unparsable outer JSON lands in the catch below.
            SearchResults results = (SearchResults) GsonUtils.jsonToObject(new JSONObject(response).optString("data"), SearchResults.class);
            if (results != null && results.getItems() != null) {
                // Every result starts selected; it is added before setNewData so the first bind
                // already shows the boxes checked.
                mSelected.addAll(results.getItems());
                mAdapter.setNewData(results.getItems());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void download() {
        // For non-Pro users, one selected item over 60 minutes blocks the whole batch: the dialog
        // is shown and nothing is counted.
        if (!LinkApplication.getApplication().isPro()) {
            for (SearchResultEntity item : mSelected) {
                if (TimeLimitMoreThan60.isGreaterThan60Minutes(item.getDuration())) {
                    showTimeLimit();
                    return;
                }
            }
        }
        List<SearchResultEntity> items = new ArrayList<>();
        for (SearchResultEntity item : mSelected) {
            // The limit is checked before each item. Items before the limit are counted and kept,
            // and the rest are dropped with one toast. Example: 5 selected with room for 2 sends
            // 2.
            if (DownloadLimit.getInstance().isLimited()) {
                CustomToast.showToast(this, getString(R.string.search_limit_tip), 0);
                break;
            }
            DownloadLimit.getInstance().addCount();
            items.add(item);
        }
        // Nothing selected, or the limit was already reached: no event is sent and the screen
        // stays open.
        if (items.isEmpty()) {
            return;
        }
        // A quality containing "p" (e.g. "720p") requests video. Anything else is audio, e.g.
        // "320k", and an empty setting falls back to "128k".
        String quality = LinkApplication.getApplication().getDefaultQuality().toLowerCase();
        String json = quality.contains("p")
                ? LinkConfig.getBatchDownloadJson(this, items, "video", quality)
                : LinkConfig.getBatchDownloadJson(this, items, "music", quality.isEmpty() ? "128k" : quality);
        // The batch JSON travels as event 20007, and the screen closes right after posting.
        EventBusManager.sendEvent(new EventBase<>(20007, json));
        finish();
    }

    private void showTimeLimit() {
        TimeLimitProDialog dialog = new TimeLimitProDialog(this);
        dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit(Object... values) {
                // Confirming opens the price page; cancelling only closes the dialog.
                IntentHelper.toPriceSchema(SearchBatchActivity.this, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
            }
        });
        dialog.show();
    }

    private class BatchAdapter extends BaseQuickAdapter<SearchResultEntity, BaseViewHolder> {
        BatchAdapter() {
            // Starts with no data; setNewData fills it once the search replies.
            super(R.layout.item_search_batch, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, SearchResultEntity item) {
            CheckBox box = helper.getView(R.id.cb_batch_item);
            box.setText(item.getTitle());
            box.setChecked(mSelected.contains(item));
        }
    }
}
