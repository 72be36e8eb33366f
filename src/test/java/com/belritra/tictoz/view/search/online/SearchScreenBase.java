package com.belritra.tictoz.view.search.online;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.LinkApplication;
import com.belritra.tictoz.R;
import com.belritra.tictoz.entity.BaseMultiEntity;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.tictoz.entity.user.UserEntity;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.utils.gson.GsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the search screen as the Discover box does (EXTRA_KEYWORD, EXTRA_AUTO_SEARCH) with the
 * player service bound, lets the link engine stand-in answer (main looper) and records events.
 */
public abstract class SearchScreenBase {
    static final String LOFI_CHANNEL = "https://www.youtube.com/@lofibeats";
    Application mApp;
    ActivityController<SearchResultActivity_New> mController;
    SearchResultActivity_New mActivity;
    PlayerServicePlus mPlayer;
    final List<EventBase> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mPlayer = (PlayerServicePlus) bind(PlayerServicePlus.class);
        EventBus.getDefault().register(this);
    }

    Service bind(Class<? extends Service> cls) {
        Service service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(mApp, cls);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(mApp, cls), service.onBind(intent));
        return service;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    @Subscribe
    public void onEvent(EventBase event) {
        mEvents.add(event);
    }

    Intent searchIntent(String keyword) {
        return new Intent(mApp, SearchResultActivity_New.class).putExtra("EXTRA_KEYWORD", keyword).putExtra("EXTRA_AUTO_SEARCH", true);
    }

    void open(String keyword) {
        open(searchIntent(keyword));
    }

    void open(Intent intent) {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mController = Robolectric.buildActivity(SearchResultActivity_New.class, intent).setup();
        mActivity = mController.get();
        idle(1000);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds (work of other threads lands there).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    /**
     * Types into the search box and presses Go.
     */
    void type(String text) {
        TextView edit = mActivity.findViewById(R.id.edit_search);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle(1000);
    }

    void click(int id) {
        mActivity.findViewById(id).performClick();
        idle(1000);
    }

    View row(int position) {
        RecyclerView rv = mActivity.findViewById(R.id.rv_search_result);
        rv.scrollToPosition(position);
        idle(50);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        idle(1000);
    }

    boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * A view of the screen's loading view (the preview row has one too).
     */
    View loading(int id) {
        return mActivity.findViewById(R.id.loading_view).findViewById(id);
    }

    String tip(int id) {
        return ((TextView) loading(id)).getText().toString();
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (BaseMultiEntity e : mActivity.mList) {
            if (e instanceof SearchResultEntity) {
                titles.add(((SearchResultEntity) e).getTitle());
            }
        }
        return titles;
    }

    int position(String title) {
        for (int i = 0; i < mActivity.mList.size(); i++) {
            if (mActivity.mList.get(i) instanceof SearchResultEntity && title.equals(((SearchResultEntity) mActivity.mList.get(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    Intent started(Class<?> cls) {
        idle(100);
        Intent intent;
        do {
            intent = shadowOf(mApp).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
        assertTrue(cls.getSimpleName() + " not started", intent != null);
        return intent;
    }

    String lastEvent(int code) {
        for (int i = mEvents.size() - 1; i >= 0; i--) {
            if (mEvents.get(i).getCode() == code) {
                return mEvents.get(i).getData() == null ? "" : String.valueOf(mEvents.get(i).getData());
            }
        }
        return null;
    }

    static void setPro() {
        LinkApplication.getApplication().setUserInfo((UserEntity) GsonUtils.jsonToObject("{\"pro\":true}", UserEntity.class));
    }
}
