package com.belritra.tictoz.view.search.online;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.DataBaseManager;
import com.belritra.tictoz.LinkApplication;
import com.belritra.tictoz.R;
import com.belritra.tictoz.business.DownloadLimit;
import com.belritra.tictoz.config.DataTrace;
import com.belritra.tictoz.custom.CustomToast;
import com.belritra.tictoz.custom.title.CustomTitleSkinView;
import com.belritra.tictoz.custom.title.SearchTitleView;
import com.belritra.tictoz.db.search.RecordsDao;
import com.belritra.tictoz.entity.BaseMultiEntity;
import com.belritra.tictoz.entity.BroadcastEntity;
import com.belritra.tictoz.pop.menu.base.BasePoppuWindow;
import com.belritra.tictoz.router.IntentHelper;
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.belritra.tictoz.view.base.KyoBaseActivity;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.NetWorkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the search screen: the search title, the result list, the search history pop under the
 * box, the Instagram login panel and the free download limit with its ads-or-Pro dialog.
 */
public abstract class BaseSearchActivity extends KyoBaseActivity implements CustomTitleSkinView.TitleListener, BasePoppuWindow.PopItemListener {
    protected SearchTitleView mTitle;
    protected RecyclerView mRv;
    protected List<BaseMultiEntity> mList;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected View mLlIns;
    protected AdsAndProDialog mAdsAndProDialog;
    private ListPopupWindow mAssociatePop;
    private boolean mResumed;

    /**
     * True when the screen was opened to search at once (no keyboard then).
     */
    protected abstract boolean searchAndSetText();

    protected abstract int getMaxWidth();

    protected abstract void initFixScriptDialog();

    protected abstract void showFixScriptDialog();

    /**
     * True when this search screen is the app's home (back then keeps the app running).
     */
    protected abstract boolean isHome();

    protected abstract void reSearch();

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle = findViewById(R.id.search_title);
        mRv = findViewById(R.id.rv_search_result);
        mLlIns = findViewById(R.id.ll_ins);
        mTitle.setTitleListener(this);
        mTitle.getEdit_search().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssociate();
            }
        });
    }

    /**
     * The first resume of a screen that does not search at once opens the keyboard. Coming back
     * from the Instagram login with cookies stored brings the results back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mResumed) {
            mResumed = true;
            if (!searchAndSetText()) {
                mTitle.getEdit_search().requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            initAutoSearchFlag();
        }
        showDownloadNum(DataBaseManager.Instance(this).countLibraryItem(0));
        if (mLlIns.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "INSTAGRAM_COOKIES"))) {
            recoveryDataLayout();
            if (NetWorkUtils.isNetAvaliable(this)) {
                reSearch();
            } else {
                showNetWorkError();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mAssociatePop != null && mAssociatePop.isShowing()) {
            hideAssociate();
        } else if (isHome()) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    protected void initAutoSearchFlag() {
    }

    public Handler getBaseHandler() {
        return handler;
    }

    /**
     * The history pop (width getMaxWidth): earlier searches that contain the box's text.
     */
    private void showAssociate() {
        List<String> records = RecordsDao.getInstance(this, "search").getRecords(mTitle.getText(), "search");
        if (records.isEmpty()) {
            hideAssociate();
            return;
        }
        if (mAssociatePop == null) {
            mAssociatePop = new ListPopupWindow(this);
            mAssociatePop.setAnchorView(mTitle);
            mAssociatePop.setWidth(getMaxWidth());
            mAssociatePop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onPopItemSelect(0, parent.getItemAtPosition(position));
                }
            });
        }
        mAssociatePop.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, records));
        mAssociatePop.show();
    }

    public void hideAssociate() {
        if (mAssociatePop != null) {
            mAssociatePop.dismiss();
        }
    }

    @Override
    public void onPopItemSelect(int action, Object data) {
        hideAssociate();
    }

    public void searchWord(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        DataTrace.dataTrace(this, "search_word", map);
    }

    /**
     * Empties the clipboard, so a typed link is not offered again as a copied one.
     */
    public void clearClipboardManager() {
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    public void jumpWithArgs(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    protected void showNetWorkError() {
        CustomToast.showToast(this, getString(R.string.network_error), 0);
    }

    protected void recoveryDataLayout() {
        mLlIns.setVisibility(View.GONE);
    }

    /**
     * The number of unread downloads (the title's badge).
     */
    protected void showDownloadNum(int num) {
    }

    /**
     * The free download limit for a user who is not pro: true when today's free downloads are used;
     * the ads-or-Pro dialog then holds the download. Otherwise the download is counted.
     */
    protected boolean downloadLimit(Object data, String sourceUrl, boolean isBatch) {
        if (!DownloadLimit.getInstance().isLimited()) {
            DownloadLimit.getInstance().addCount();
            return false;
        }
        Map<String, String> map = new HashMap<>();
        map.put("url", sourceUrl);
        DataTrace.dataTrace(this, "download_limit", map);
        mAdsAndProDialog.show(data, isBatch);
        return true;
    }

    /**
     * The held download goes on after an ad; isAuto is whether an ad was shown.
     */
    protected void onDownloadLimitAdsWatched(Object data, String downloadJson, boolean isAuto) {
        DataTrace.dataTrace(this, isAuto ? "download_limit_ad" : "download_limit_no_ad", null);
    }

    /**
     * There is no ad network in this app, so the ad button goes on without an ad (isAuto false).
     */
    protected void initAdsAndPro() {
        mAdsAndProDialog = new AdsAndProDialog(this);
        mAdsAndProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit(Object... values) {
                Object data = values[1];
                if ((Boolean) values[0]) {
                    onDownloadLimitAdsWatched(data, data instanceof String ? (String) data : null, false);
                } else {
                    toPrice();
                }
            }
        });
    }

    /**
     * Readies the rewarded ads; there is no ad network in this app, so there is nothing to ready.
     */
    protected void initUnity() {
    }

    private void toPrice() {
        IntentHelper.toPriceSchema(this, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
    }

    public void bannerClick(BroadcastEntity broadcast, String tracePrefix) {
        DataTrace.dataTrace(this, tracePrefix + "banner_click", null);
        if (broadcast.getBehavior() != null && !TextUtils.isEmpty(broadcast.getBehavior().getUrl())) {
            IntentHelper.toWeb(this, broadcast.getBehavior().getUrl());
        }
    }

    public void showRemoveAdDiaolg(String tracePrefix) {
        DataTrace.dataTrace(this, tracePrefix + "remove_ad", null);
        new AlertDialog.Builder(this)
                .setMessage(R.string.search_remove_ad_tip)
                .setPositiveButton(R.string.search_go_pro, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toPrice();
                    }
                })
                .setNegativeButton(R.string.search_close, null)
                .show();
    }

    public void onPermissionGranted(int keyCode) {
    }

    public void onPermissionNotGranted() {
    }
}
