package com.belritra.tictoz.view.search.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.R;
import com.belritra.tictoz.dialog.TimeLimitProDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kcode.lib.event.EventBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
 * S7's batch screen: a playlist's items listed by the engine, picked, sent as one 20007 batch;
 * for a free user the 60-minute rule and the free download limit hold.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchBatchActivityTest {
    public static class Batches {
        final List<String> sent = new ArrayList<>();

        @Subscribe
        public void on(EventBase event) {
            if (event.getCode() == 20007) {
                sent.add((String) event.getData());
            }
        }
    }

    private SearchBatchActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchBatchActivity.class)
                .putExtra("EXTRA_URL", "https://www.youtube.com/playlist?list=PLchillmix01")
                .putExtra("EXTRA_FLAG", "1");
        SearchBatchActivity activity = Robolectric.buildActivity(SearchBatchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView list = activity.findViewById(R.id.rv_batch);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(4, list.getAdapter().getItemCount());
        // the first item is the 62-minute mix: unpick it
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return activity;
    }

    @Test
    public void downloadsThePickedItemsAsOneBatch() {
        Batches batches = new Batches();
        EventBus.getDefault().register(batches);
        try {
            SearchBatchActivity activity = open();
            // pick all again: the mix needs Pro, nothing is sent
            activity.findViewById(R.id.tv_batch_all).performClick();
            activity.findViewById(R.id.tv_batch_download).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof TimeLimitProDialog);
            assertTrue(batches.sent.isEmpty());

            activity = open();
            activity.findViewById(R.id.tv_batch_download).performClick();
            assertEquals(1, batches.sent.size());
            JsonObject batch = JsonParser.parseString(batches.sent.get(0)).getAsJsonObject();
            assertEquals("music", batch.get("kind").getAsString());
            assertEquals("128k", batch.get("quality").getAsString());
            assertEquals(3, batch.getAsJsonArray("items").size());
            assertEquals("https://www.youtube.com/watch?v=LfStudy0002", batch.getAsJsonArray("items").get(0).getAsJsonObject().get("url").getAsString());
            assertTrue(activity.isFinishing());

            // the three free downloads of today are used
            open().findViewById(R.id.tv_batch_download).performClick();
            assertEquals(1, batches.sent.size());
        } finally {
            EventBus.getDefault().unregister(batches);
        }
    }
}
