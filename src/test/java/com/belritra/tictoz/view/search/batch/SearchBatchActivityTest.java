/*
 * Drives SearchBatchActivity under Robolectric on a playlist URL and records the data of every
 * EventBus event with code 20007 it posts, to see what each download click sends. A first click
 * with everything picked is stopped by the Pro dialog. A second click, with row 0 unpicked, sends
 * one batch and closes the screen. A second screen then sends nothing, so the free-download count
 * outlives the first activity.
 */
package com.belritra.tictoz.view.search.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.R;
import com.belritra.tictoz.dialog.TimeLimitProDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kcode.lib.event.EventBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The batch screen: a playlist's picked items go as one 20007 batch; for a user who is not pro
 * the 60-minute rule and the free download limit hold.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchBatchActivityTest {
    /**
     * The data strings of caught 20007 events, in posting order; events with other codes are
     * ignored.
     */
    private final List<String> mSent = new ArrayList<>();

    @Subscribe
    public void onEvent(EventBase event) {
        if (event.getCode() == 20007) {
            mSent.add((String) event.getData());
        }
    }

    @After
    public void tearDown() {
        // The default EventBus is a process-wide singleton, so a registration left behind would
        // keep this object receiving events in later tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs the activity through its full setup lifecycle, then advances the main looper 300 ms so
     * replies posted with a delay (100 ms in LinkMobileUtil) have arrived and the list is filled
     * before any click.
     */
    private SearchBatchActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchBatchActivity.class)
                .putExtra("EXTRA_URL", "https://www.youtube.com/playlist?list=PLchillmix01");
        SearchBatchActivity activity = Robolectric.buildActivity(SearchBatchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /**
     * The playlist must show four rows. Tapping row 0 unpicks it, so the download click covers the
     * three rows after it.
     */
    private void unpickTheMixAndDownload(SearchBatchActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_batch);
        assertEquals(4, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.tv_batch_download).performClick();
    }

    @Test
    public void downloadsThePickedItemsAsOneBatch() {
        // Registered here rather than in a @Before method; tearDown unregisters in either case.
        EventBus.getDefault().register(this);
        SearchBatchActivity activity = open();
        // all are picked; the first, a 62-minute mix, needs Pro
        activity.findViewById(R.id.tv_batch_download).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimeLimitProDialog);
        unpickTheMixAndDownload(activity);
        // Exactly one event proves the refused first click posted nothing.
        assertEquals(1, mSent.size());
        // The batch is JSON with kind, quality and an items array, and the items keep list order:
        // item 0 is the entry right after the unpicked row.
        JsonObject batch = JsonParser.parseString(mSent.get(0)).getAsJsonObject();
        assertEquals("music", batch.get("kind").getAsString());
        assertEquals("128k", batch.get("quality").getAsString());
        assertEquals(3, batch.getAsJsonArray("items").size());
        assertEquals("https://www.youtube.com/watch?v=LfStudy0002", batch.getAsJsonArray("items").get(0).getAsJsonObject().get("url").getAsString());
        // The screen finishes itself once the batch is sent.
        assertTrue(activity.isFinishing());
        // the three free downloads of today are used
        unpickTheMixAndDownload(open());
        // Still one event: the new screen's download click is refused without posting.
        assertEquals(1, mSent.size());
    }
}
