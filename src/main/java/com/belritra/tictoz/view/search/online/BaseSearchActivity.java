/*
 * Shared base for search screens. It wires the title, result list and Instagram login panel, and
 * leaves searching, pop width and re-searching to subclasses. onResume runs first-time setup once;
 * every resume then refreshes the download count and re-searches if an Instagram cookie has
 * appeared. The history pop comes from RecordsDao records matching the typed text. downloadLimit
 * counts free downloads and, at the limit, parks the data and shows the ads-or-Pro dialog, whose
 * positive answer hands the data to onDownloadLimitAdsWatched. initAdsAndPro must run before
 * downloadLimit can reach the limit, since that path shows mAdsAndProDialog.
 */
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
import com.belritra.tictoz.custom.title.CustomTitleSkinView;
import com.belritra.tictoz.custom.title.SearchTitleView;
import com.belritra.tictoz.db.search.RecordsDao;
import com.belritra.tictoz.entity.BaseMultiEntity;
import com.belritra.tictoz.entity.BroadcastEntity;
import com.belritra.tictoz.pop.menu.base.BasePoppuWindow;
import com.belritra.tictoz.router.IntentHelper;
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.belritra.tictoz.view.base.KyoBaseActivity;

import java.util.Collections;
import java.util.List;

/**
 * Base of the search screen: title, list, history pop, Instagram login panel, download limit.
 */
public abstract class BaseSearchActivity extends KyoBaseActivity implements CustomTitleSkinView.TitleListener, BasePoppuWindow.PopItemListener {
    protected SearchTitleView mTitle;
    protected RecyclerView mRv;
    protected List<BaseMultiEntity> mList;
    /**
     * Bound to the main looper, so work posted here runs on the UI thread; subclasses and helpers
     * reach it through getBaseHandler.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected View mLlIns;
    protected AdsAndProDialog mAdsAndProDialog;
    /**
     * The data of the download that hit the limit, kept while the dialog is open; each new limited
     * call overwrites it.
     */
    private Object mLimitData;
    private ListPopupWindow mAssociatePop;
    /**
     * Guards the one-time work in onResume.
     */
    private boolean mResumed;

    /**
     * Returns false when nothing was searched; the caller then focuses the search box and shows
     * the keyboard.
     */
    protected abstract boolean searchAndSetText();

    protected abstract int getMaxWidth();

    protected abstract void initFixScriptDialog();

    protected abstract void showFixScriptDialog();

    protected abstract boolean isHome();

    protected abstract void reSearch();

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle = findViewById(R.id.search_title);
        mRv = findViewById(R.id.rv_search_result);
        mLlIns = findViewById(R.id.ll_ins);
        mTitle.setTitleListener(this);
        // A tap on the search box opens the history pop.
        mTitle.getEdit_search().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssociate();
            }
        });
    }

    /**
     * Back from the Instagram login with cookies, it searches again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // First resume only: either the subclass searches, or the box gets focus and the keyboard.
        // initAutoSearchFlag runs after either.
        if (!mResumed) {
            mResumed = true;
            if (!searchAndSetText()) {
                mTitle.getEdit_search().requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            initAutoSearchFlag();
        }
        // Runs on every resume; the base showDownloadNum does nothing.
        showDownloadNum(DataBaseManager.Instance(this).countLibraryItem(0));
        // The panel still showing while a stored Instagram cookie exists means the login finished:
        // the panel is hidden and the search repeats.
        if (mLlIns.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "INSTAGRAM_COOKIES"))) {
            recoveryDataLayout();
            reSearch();
        }
    }

    protected void initAutoSearchFlag() {
    }

    public Handler getBaseHandler() {
        return handler;
    }

    private void showAssociate() {
        // Records matching the current text. With none, an open pop is closed instead of showing
        // an empty list.
        List<String> records = RecordsDao.getInstance(this, "search").getRecords(mTitle.getText(), "search");
        if (records.isEmpty()) {
            hideAssociate();
            return;
        }
        // The pop is built lazily once, but its adapter is replaced on every call so the rows
        // follow the text.
        if (mAssociatePop == null) {
            mAssociatePop = new ListPopupWindow(this);
            mAssociatePop.setAnchorView(mTitle);
            mAssociatePop.setWidth(getMaxWidth());
            mAssociatePop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Sends the picked record as action 0; the base handler only closes the pop,
                    // and subclasses extend it.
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
        // Only records a trace event with {"url": url}; no search starts here.
        DataTrace.dataTrace(this, "search_word", Collections.singletonMap("url", url));
    }

    public void clearClipboardManager() {
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Replaces the clip with empty plain text, so a later clipboard read finds no link.
        manager.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    public void jumpWithArgs(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        // Must follow startActivity for the animations to apply to that transition.
        overridePendingTransition(enterAnim, exitAnim);
    }

    protected void recoveryDataLayout() {
        mLlIns.setVisibility(View.GONE);
    }

    protected void showDownloadNum(int num) {
    }

    /**
     * True when the free downloads are used: the download waits for the ads-or-Pro dialog.
     */
    protected boolean downloadLimit(Object data, String sourceUrl, boolean isBatch) {
        // Under the limit the download is counted and proceeds (false). At the limit nothing is
        // counted, and the data waits for the dialog.
        if (!DownloadLimit.getInstance().isLimited()) {
            DownloadLimit.getInstance().addCount();
            return false;
        }
        mLimitData = data;
        mAdsAndProDialog.show(isBatch);
        return true;
    }

    protected void onDownloadLimitAdsWatched(Object data, String downloadJson, boolean isAuto) {
    }

    /**
     * With no ad network, the ad button goes on without an ad (isAuto false).
     */
    protected void initAdsAndPro() {
        mAdsAndProDialog = new AdsAndProDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The parked data goes back to the subclass. When it is a String it also
                    // serves as downloadJson; isAuto is false.
                    onDownloadLimitAdsWatched(mLimitData, mLimitData instanceof String ? (String) mLimitData : null, false);
                } else {
                    // Any button other than the positive one opens the price page.
                    toPrice();
                }
            }
        });
    }

    protected void initUnity() {
    }

    private void toPrice() {
        IntentHelper.toPriceSchema(this, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
    }

    public void bannerClick(BroadcastEntity broadcast, String tracePrefix) {
        IntentHelper.toWeb(this, broadcast.getBehavior().getUrl());
    }

    public void showRemoveAdDiaolg(String tracePrefix) {
        // "Go Pro" opens the price page; "close" has no listener and only dismisses.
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
