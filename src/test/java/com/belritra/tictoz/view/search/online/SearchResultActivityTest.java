package com.belritra.tictoz.view.search.online;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.R;
import com.belritra.tictoz.entity.BaseMultiEntity;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.tictoz.music.player.PlayerServicePlus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    private Application mApp;
    private ActivityController<SearchResultActivity_New> mController;
    private SearchResultActivity_New mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(mApp, PlayerServicePlus.class);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(mApp, PlayerServicePlus.class),
                Robolectric.buildService(PlayerServicePlus.class).create().get().onBind(intent));
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    private void open(String keyword) {
        Intent intent = new Intent(mApp, SearchResultActivity_New.class)
                .putExtra("EXTRA_KEYWORD", keyword).putExtra("EXTRA_AUTO_SEARCH", true);
        mController = Robolectric.buildActivity(SearchResultActivity_New.class, intent).setup();
        mActivity = mController.get();
        idle(1000);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (BaseMultiEntity e : mActivity.mList) {
            titles.add(e instanceof SearchResultEntity ? ((SearchResultEntity) e).getTitle() : "#" + e.getItemType());
        }
        return titles;
    }

    @Test
    public void keywordSearch() {
        open("lofi");
        RecyclerView rv = mActivity.findViewById(R.id.rv_search_result);
        System.out.println(titles() + " rv children " + rv.getChildCount() + " vis " + rv.getVisibility());
    }
}
