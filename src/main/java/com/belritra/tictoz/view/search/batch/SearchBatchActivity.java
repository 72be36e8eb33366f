package com.belritra.tictoz.view.search.batch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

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
 * Lists the items of a link ("EXTRA_URL"; "EXTRA_FLAG" "0" = the link of the results, listed as a
 * whole list) through the link engine; the user picks items and downloads them in the default
 * quality as one batch (event 20007). For a user who is not pro the 60-minute rule and the free
 * download limit apply.
 */
public class SearchBatchActivity extends KyoBaseActivity implements OnSearchListener {
    private final List<SearchResultEntity> mSelected = new ArrayList<>();
    private BatchAdapter mAdapter;
    private TextView mTip;
    private TextView mDownload;
    private int mSearchId = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_batch;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTip = findViewById(R.id.tv_batch_tip);
        mDownload = findViewById(R.id.tv_batch_download);
        mAdapter = new BatchAdapter();
        RecyclerView list = findViewById(R.id.rv_batch);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SearchResultEntity item = mAdapter.getItem(position);
                if (!mSelected.remove(item)) {
                    mSelected.add(item);
                }
                mAdapter.notifyItemChanged(position);
                showCount();
            }
        });
        findViewById(R.id.tv_batch_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean all = mSelected.size() == mAdapter.getData().size();
                mSelected.clear();
                if (!all) {
                    mSelected.addAll(mAdapter.getData());
                }
                mAdapter.notifyDataSetChanged();
                showCount();
            }
        });
        findViewById(R.id.tv_batch_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        showCount();
        String url = getIntent().getStringExtra("EXTRA_URL");
        if ("0".equals(getIntent().getStringExtra("EXTRA_FLAG")) && StringUtil.belriTraSearch(url) && !url.contains("&BelriTraList=1")) {
            url = url.concat("&BelriTraList=1");
        }
        LinkMobileUtil.get().setSearchListener(this);
        mSearchId = LinkMobileUtil.get().search(url, CookiesManagerUtils.getCookiesByUrl(url, this));
    }

    @Override
    public void onSearchResponse(int callbackId, int status, String response) {
        if (callbackId != mSearchId) {
            return;
        }
        SearchResults results = null;
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            if (data != null && !data.has("info")) {
                results = (SearchResults) GsonUtils.jsonToObject(data.toString(), SearchResults.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (results == null || results.getItems() == null || results.getItems().isEmpty()) {
            mTip.setText(R.string.batch_empty);
            return;
        }
        mTip.setVisibility(View.GONE);
        mSelected.addAll(results.getItems());
        mAdapter.setNewData(results.getItems());
        showCount();
    }

    private void showCount() {
        mDownload.setText(getString(R.string.batch_download, mSelected.size()));
    }

    private void download() {
        if (mSelected.isEmpty()) {
            CustomToast.showToast(this, getString(R.string.batch_none), 0);
            return;
        }
        if (!LinkApplication.getApplication().isPro()) {
            for (SearchResultEntity item : mSelected) {
                if (!TextUtils.isEmpty(item.getDuration()) && TimeLimitMoreThan60.isGreaterThan60Minutes(item.getDuration())) {
                    showTimeLimit();
                    return;
                }
            }
        }
        List<SearchResultEntity> items = new ArrayList<>();
        for (SearchResultEntity item : mAdapter.getData()) {
            if (mSelected.contains(item)) {
                if (DownloadLimit.getInstance().isLimited()) {
                    break;
                }
                DownloadLimit.getInstance().addCount();
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            CustomToast.showToast(this, getString(R.string.search_limit_tip), 0);
            return;
        }
        String quality = LinkApplication.getApplication().getDefaultQuality().toLowerCase();
        String json = quality.contains("p")
                ? LinkConfig.getBatchDownloadJson(this, items, "video", quality)
                : LinkConfig.getBatchDownloadJson(this, items, "music", quality.isEmpty() ? "128k" : quality);
        EventBusManager.sendEvent(new EventBase<>(20007, json));
        CustomToast.showToast(this, getString(R.string.batch_started, items.size()), R.drawable.ic_toast_success);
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
                IntentHelper.toPriceSchema(SearchBatchActivity.this, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
            }
        });
        dialog.show();
    }

    private class BatchAdapter extends BaseQuickAdapter<SearchResultEntity, BaseViewHolder> {
        BatchAdapter() {
            super(R.layout.item_search_batch, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, SearchResultEntity item) {
            CheckBox box = helper.getView(R.id.cb_batch_item);
            box.setText(TextUtils.isEmpty(item.getDuration()) ? item.getTitle() : item.getTitle() + "  " + item.getDuration());
            box.setChecked(mSelected.contains(item));
        }
    }
}
