/*
 * Shows the Discover page: a search box whose button opens the online search screen with the
 * keyword and an auto-search flag, plus a text banner and a present card filled from the ads
 * reply. loadHomeData requests the ads with this view as the AdvView, and onAdvResponse shows
 * those parts only to users who are not pro. The host can later toggle them with the hide methods
 * and addAdvData. setActivity must be called before any search, since the search intent is built
 * from and started by that activity.
 */
package com.belritra.tictoz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritra.tictoz.config.DataTrace;
import com.belritra.tictoz.config.LinkConfig;
import com.belritra.tictoz.entity.BannerEntity;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.belritra.tictoz.presenter.advertise.AdvPresenter;
import com.belritra.tictoz.presenter.advertise.AdvView;
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.belritra.tictoz.view.search.online.SearchResultActivity_New;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

import java.util.Collections;

/**
 * The Discover view: a search box that opens the search screen, the home ad banner and the
 * present card.
 */
public class DiscoverViewPlus extends LinearLayout implements AdvView {
    private Activity mActivity;
    private PlayerServicePlus mPlayerService;
    private EditText mSearchEdit;
    private TextView mPresent;
    private TextView mBanner;
    private int mAdvertiseCount;

    public DiscoverViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_discover_view, this);
        mSearchEdit = findViewById(R.id.discover_search_edit);
        mPresent = findViewById(R.id.discover_present);
        mBanner = findViewById(R.id.discover_banner);
        findViewById(R.id.discover_search_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed, and a blank box does nothing.
                String keyword = mSearchEdit.getText().toString().trim();
                if (!keyword.isEmpty()) {
                    openSearch(keyword);
                }
            }
        });
    }

    private void openSearch(String keyword) {
        Intent intent = new Intent(mActivity, SearchResultActivity_New.class);
        intent.putExtra("EXTRA_KEYWORD", keyword);
        intent.putExtra("EXTRA_AUTO_SEARCH", true);
        mActivity.startActivity(intent);
    }

    /**
     * The sniffer: searches the given link at once.
     */
    public void startParseUrl(String url) {
        // The link is also put in the box, so the searched text stays visible.
        mSearchEdit.setText(url);
        openSearch(url);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        mPlayerService = playerService;
    }

    public void setPlayTitleBg() {
        MidLayoutViewPlus.Instance().setPlayerTitleBg(R.color.colorPrimary);
    }

    public void loadHomeData() {
        new AdvPresenter(this).getAdvertisements(getContext(), BannerEntity.class);
    }

    /**
     * Takes the home ad banner and the present card out of the ads reply.
     */
    @Override
    public void onAdvResponse(Object result) {
        BannerEntity banner = LinkConfig.getBanner(result, "home_banner_ads");
        if (banner != null) {
            // Only the first broadcast's title is used; the banner becomes visible only for users
            // who are not pro.
            mBanner.setText(banner.getBroadcasts().get(0).getTitle());
            if (!LinkApplication.getApplication().isPro()) {
                addAdvData();
            }
        }
        BannerEntity present = LinkConfig.getBanner(result, "home_top_banner");
        // The present stays hidden for pro users, and also once the CLOSE_ACTIVITY preference
        // holds the value CLOSE_ACTIVITY.
        if (present != null && !LinkApplication.getApplication().isPro()
                && !SharedPreferencesUtils.getKey(getContext(), "CLOSE_ACTIVITY").equals("CLOSE_ACTIVITY")) {
            mPresent.setText(present.getBroadcasts().get(0).getTitle());
            mPresent.setVisibility(View.VISIBLE);
        }
    }

    public void addAdvData() {
        // Shows the banner only once it has text, so a call before onAdvResponse leaves its
        // visibility unchanged.
        if (mBanner.length() > 0) {
            mBanner.setVisibility(View.VISIBLE);
        }
    }

    public void hideAdvData() {
        mBanner.setVisibility(View.GONE);
    }

    public void hidePresentData() {
        mPresent.setVisibility(View.GONE);
    }

    /**
     * Counts the ads watched for a coupon and reports the count.
     */
    public void addAdvertiseCound(Context context, String coupon) {
        // The count lives only in this view, starts at 0 and is shared by all coupons, so each
        // reported value is the running total, e.g. the third ad reports "3".
        mAdvertiseCount++;
        DataTrace.dataTrace(context, "home_advertise_watched", Collections.singletonMap(coupon, String.valueOf(mAdvertiseCount)));
    }

    /**
     * After the limit ad, the held download (its JSON) goes to the download service.
     */
    public void onDownloadLimitAdsWatched(Object obj, boolean fromAd) {
        // Anything that is not a String is dropped.
        if (obj instanceof String) {
            EventBusManager.sendEvent(new EventBase<String>(20005, (String) obj));
        }
    }
}
