/*
 * Runs the main screen: MidLayoutViewPlus holds the pages, and the four tab buttons switch among
 * them. initEvent starts and binds the download service, binds the player service, loads the
 * playlist and the home ads, then handles the launch intent. Each bound service is handed to the
 * middle view as it connects, and both the player's change callbacks and event 10003 refresh its
 * play status. The ads reply routes the top and exit banners to the middle view, which calls back
 * into the dialog methods here. onDestroy detaches the listeners and unbinds both services.
 */
package com.belritra.tictoz;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritra.tictoz.config.DataTrace;
import com.belritra.tictoz.config.LinkConfig;
import com.belritra.tictoz.download.FileDownloadService;
import com.belritra.tictoz.entity.BannerEntity;
import com.belritra.tictoz.entity.BehaviorBean;
import com.belritra.tictoz.entity.BroadcastEntity;
import com.belritra.tictoz.entity.LibraryFileItem;
import com.belritra.tictoz.entity.user.UserEntity;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.belritra.tictoz.picasso.PicassoUtils;
import com.belritra.tictoz.presenter.advertise.AdvPresenter;
import com.belritra.tictoz.presenter.advertise.AdvView;
import com.belritra.tictoz.router.IntentHelper;
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.belritra.tictoz.view.base.KyoBaseActivity;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.gson.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

/**
 * The launcher: hosts MidLayoutViewPlus and the tab bar, binds the player and the download
 * service, loads the home ads and shows the home dialogs.
 */
public class MainActivity extends KyoBaseActivity implements AdvView {
    /**
     * TABS[i] and VIEWS[i] are paired by index, so the i-th tab button shows the i-th page; both
     * arrays must keep the same length and order.
     */
    private static final int[] TABS = {R.id.tab_discover, R.id.tab_library, R.id.tab_playlist, R.id.tab_me};
    private static final int[] VIEWS = {MidLayoutViewPlus.fDiscover_view, MidLayoutViewPlus.fLibrary_view,
            MidLayoutViewPlus.fPlaylist_view, MidLayoutViewPlus.fMe_view};
    /**
     * Set in initEvent; Instance returns null before that.
     */
    private static MainActivity mInstance;

    @ViewInject(R.id.mid_view)
    private MidLayoutViewPlus mMidView;
    private PlayerServicePlus mPlayerService;
    private BannerEntity mExitApp;

    public static MainActivity Instance() {
        return mInstance;
    }

    /**
     * Every playlist change only refreshes the middle view's status, except clearing all, which
     * calls clearPlay instead.
     */
    private final PlayerServicePlus.PlayMusicChangeListener mPlayListener = new PlayerServicePlus.PlayMusicChangeListener() {
        @Override
        public void onCurrentPlayMusicChanged(Object music, int fileId) {
            mMidView.refreshStatus(mPlayerService);
        }

        @Override
        public void onMultiPlaylist(List<LibraryFileItem> list, int currentFileId) {
            mMidView.refreshStatus(mPlayerService);
        }

        @Override
        public void onPlaylistMultiRemove(List list) {
            mMidView.refreshStatus(mPlayerService);
        }

        @Override
        public void onRemovePlaylistItem(int fileId, boolean remove) {
            mMidView.refreshStatus(mPlayerService);
        }

        @Override
        public void onClearAllPlayMusic() {
            mMidView.clearPlay();
        }
    };

    private final ServiceConnection mPlayerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mPlayerService stays null until this runs, so refreshStatus can receive null from
            // earlier events.
            mPlayerService = ((PlayerServicePlus.LocalBinder) service).getService();
            mPlayerService.setListener(mPlayListener);
            mMidView.initPlayer(mPlayerService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPlayerService = null;
        }
    };

    private final ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is handed over first, and then the no-argument call runs with it already
            // set.
            mMidView.bindDownloadService(((FileDownloadService.LocalBinder) service).getService());
            mMidView.bindDownloadService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    /**
     * 10003: the play state changed.
     */
    @Override
    public void onMessageEvent(EventBase base) {
        // Other event codes are ignored.
        if (base.getCode() == 10003) {
            mMidView.refreshStatus(mPlayerService);
        }
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        mInstance = this;
        mMidView.setActivity(this);
        for (int i = 0; i < TABS.length; i++) {
            // Copied into a final local so that each click listener keeps its own page.
            final int view = VIEWS[i];
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMidView.switchShowView(view);
                    mMidView.showPresent();
                }
            });
        }
        mMidView.loadPlaylist(this);
        mMidView.loadHomeData();
        new AdvPresenter(this).getAdvertisements(this, BannerEntity.class);
        // Started as well as bound, so unbinding in onDestroy does not by itself stop the download
        // service.
        startService(new Intent(this, FileDownloadService.class));
        bindService(new Intent(this, PlayerServicePlus.class), mPlayerConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, FileDownloadService.class), mDownloadConnection, BIND_AUTO_CREATE);
        // The launch intent is handled last, after the middle view has its activity and data
        // requests.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * "atcion"="showmusic" opens the player, EXTRA_TO_LIBRARY shows the Library, and a shared text
     * with a link opens the search for that link.
     */
    private void handleIntent(Intent intent) {
        // The three checks are independent, so one intent can trigger more than one of them.
        if ("showmusic".equals(intent.getStringExtra("atcion"))) {
            IntentHelper.showMusicPlayer(this);
        }
        if (intent.getBooleanExtra("EXTRA_TO_LIBRARY", false)) {
            mMidView.switchShowView(MidLayoutViewPlus.fLibrary_view);
            mMidView.switch2Library();
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (Intent.ACTION_SEND.equals(intent.getAction()) && text != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            // Only the first link in the shared text is searched; text with no link does nothing.
            if (matcher.find()) {
                mMidView.sniffer(matcher.group());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The middle view handles back first; the activity finishes only when it returns false.
        if (!mMidView.onBackPressed()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The player may not have connected yet.
        if (mPlayerService != null) {
            mPlayerService.removeListener(mPlayListener);
        }
        mMidView.removePlaylistener();
        mMidView.removeDownloadService();
        unbindService(mPlayerConnection);
        unbindService(mDownloadConnection);
        super.onDestroy();
    }

    /**
     * The top banner goes to the present, the exit banner to the back press.
     */
    @Override
    public void onAdvResponse(Object result) {
        ResponseBean response = (ResponseBean) result;
        // Any error code other than "00000" ends here, leaving earlier banners as they were.
        if (!"00000".equals(response.getCode().getError())) {
            return;
        }
        // Banners are told apart by their rect's bar name; banners on other bars are ignored.
        for (BannerEntity banner : LinkConfig.getBannerData((String) response.getData())) {
            String bar = banner.getBroadcastRect().getBar();
            if ("home_top_banner".equals(bar)) {
                mMidView.setTopBannerEntity(banner);
            } else if ("app_exit_banner".equals(bar)) {
                mMidView.setExitApp(banner);
            }
        }
    }

    public void setExitAppBanner(BannerEntity banner) {
        mExitApp = banner;
        // Also stored as JSON under APP_EXIT, so the banner is kept beyond this object.
        SharedPreferencesUtils.setKey(this, "APP_EXIT", GsonUtils.jsonToString(banner));
    }

    /**
     * Asks the web API for the user of this install (its GUID, made once) and shows it in Me.
     */
    public void getUserInfoByGuid() {
        // The GUID is made once and kept under GUID, so later calls ask for the same user.
        String guid = SharedPreferencesUtils.getKey(this, "GUID");
        if (guid.isEmpty()) {
            guid = UUID.randomUUID().toString();
            SharedPreferencesUtils.setKey(this, "GUID", guid);
        }
        final String url = LinkApplication.getApplication().getHost() + "api/user?guid=" + guid;
        // The request runs on a plain thread; the user is set and Me is refreshed back on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseBean bean = (ResponseBean) GsonUtils.jsonToObject(AdvPresenter.get(url), ResponseBean.class);
                    final UserEntity user = (UserEntity) GsonUtils.jsonToObject(GsonUtils.jsonToString(bean.getData()), UserEntity.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinkApplication.getApplication().setUserInfo(user);
                            mMidView.refreshMe(false);
                        }
                    });
                } catch (IOException e) {
                    // A failed request is only logged, and the user stays as it was.
                    L.e("MainActivity", "user info failed: " + e);
                }
            }
        }).start();
    }

    /**
     * Builds the shared home dialog with a text and an action label; both the close and action
     * buttons only dismiss until the caller replaces their listeners, as the other dialog methods
     * do.
     */
    private Dialog makeDialog(String text, int action) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_home);
        ((TextView) dialog.findViewById(R.id.home_dialog_text)).setText(text);
        ((TextView) dialog.findViewById(R.id.home_dialog_action)).setText(action);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.home_dialog_close).setOnClickListener(dismiss);
        dialog.findViewById(R.id.home_dialog_action).setOnClickListener(dismiss);
        return dialog;
    }

    /**
     * A banner's click: to the price page when it says buy now, else to its page.
     */
    private void openBehavior(String url, boolean isBuyNow, String buyNowEvent, String clickEvent) {
        // One trace event is sent either way, named by whichever branch runs.
        DataTrace.dataTrace(this, isBuyNow ? buyNowEvent : clickEvent, null);
        if (isBuyNow) {
            // Goes to the buy page under the API host, without a coupon.
            IntentHelper.toPriceSchema(this, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
        } else {
            IntentHelper.toWeb(this, url);
        }
    }

    public void closeAppDialogToBuy(String coupon, BannerEntity exitApp) {
        String url = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
        // An empty coupon gives the plain buy URL; any other coupon is appended as a query, e.g.
        // coupon AB gives the buy URL followed by ?coupon=AB.
        IntentHelper.toPriceSchema(this, coupon.isEmpty() ? url : url + "?coupon=" + coupon, "", "", 2);
    }

    /**
     * The exit banner's broadcast at the bottom, with a buy button and an exit button.
     */
    public void showExitAppBottomDialog() {
        // setExitAppBanner must have run first, since the text comes from the first broadcast of
        // mExitApp.
        final Dialog dialog = makeDialog(mExitApp.getBroadcasts().get(0).getTitle(), R.string.home_buy_now);
        ((TextView) dialog.findViewById(R.id.home_dialog_close)).setText(R.string.home_exit);
        // Replaces the plain dismiss, so the close button also finishes the activity.
        dialog.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.findViewById(R.id.home_dialog_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Buys through the middle view with an empty coupon.
                mMidView.closeAppDialogToBuy("");
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    public void showHow2DownloadGuard() {
        Dialog dialog = makeDialog(getString(R.string.home_guide), R.string.home_ok);
        // Only the OK action remains, and it just dismisses.
        dialog.findViewById(R.id.home_dialog_close).setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * The present's page in a dialog; its button buys or opens the page, and "Don't show again"
     * hides every present.
     */
    public void loadWebDialog(final String url, final boolean isBuyNow, final String buyNowEvent, final String clickEvent) {
        // The text is empty because the page in the web view is the content.
        final Dialog dialog = makeDialog("", isBuyNow ? R.string.home_buy_now : R.string.home_open);
        WebView web = dialog.findViewById(R.id.home_dialog_web);
        web.setVisibility(View.VISIBLE);
        web.loadUrl(url);
        dialog.findViewById(R.id.home_dialog_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openBehavior(url, isBuyNow, buyNowEvent, clickEvent);
            }
        });
        ((TextView) dialog.findViewById(R.id.home_dialog_close)).setText(R.string.home_never_show);
        dialog.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Besides dismissing, the close button hides every present through the middle
                // view.
                mMidView.hideAllPresent();
            }
        });
        dialog.show();
    }

    /**
     * The library pop-up: the banner's first broadcast, its image and its click.
     */
    public void loadImageDialog(BannerEntity banner, final String buyNowEvent, final String clickEvent, String showEvent) {
        BroadcastEntity broadcast = banner.getBroadcasts().get(0);
        final BehaviorBean behavior = broadcast.getBehavior();
        boolean buyNow = false;
        try {
            // data holds JSON whose boolean data1 selects buy now; a missing key or data that is
            // not JSON gives false.
            buyNow = new JSONObject(behavior.getData()).optBoolean("data1");
        } catch (JSONException e) {
            L.e("MainActivity", "banner data is not JSON: " + behavior.getData());
        }
        final boolean isBuyNow = buyNow;
        final Dialog dialog = makeDialog(broadcast.getTitle(), isBuyNow ? R.string.home_buy_now : R.string.home_open);
        ImageView image = dialog.findViewById(R.id.home_dialog_image);
        image.setVisibility(View.VISIBLE);
        // The default banner image shows while the image loads and when loading fails.
        PicassoUtils.loadImage(this, broadcast.getImage(), image, R.drawable.ic_home_banner_default, R.drawable.ic_home_banner_default);
        dialog.findViewById(R.id.home_dialog_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openBehavior(behavior.getUrl(), isBuyNow, buyNowEvent, clickEvent);
            }
        });
        dialog.show();
        // The show event is traced only after the dialog is shown.
        DataTrace.dataTrace(this, showEvent, null);
    }
}
