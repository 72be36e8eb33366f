/*
 * Tests FileDownloadService against WebApiServer. setUp creates the service and launches the home
 * screen bound to it. Events 20005 and 20007 queue single and batch downloads on the shared
 * EventBus. runDownloads idles the looper until the task count reaches zero, then reads the
 * library. Parsing goes through LinkMobileUtil, whose listener receives the raw JSON reply.
 */
package com.belritra.tictoz.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.tictoz.DataBaseManager;
import com.belritra.tictoz.LibraryTest;
import com.belritra.tictoz.MainActivity;
import com.belritra.tictoz.NotificationClickReceiver;
import com.belritra.tictoz.R;
import com.belritra.tictoz.config.LinkConfig;
import com.belritra.tictoz.entity.OriginDownloadData;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.webapi.WebApiServer;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.utils.gson.GsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {
    private static final String COFFEE = "https://www.youtube.com/watch?v=LfCoffe0003";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ServiceController<FileDownloadService> mService;
    private MainActivity mHome;

    @Before
    public void setUp() {
        WebApiServer.start();
        mService = Robolectric.buildService(FileDownloadService.class).create();
        mHome = LibraryTest.launchHome(mService.get());
    }

    @After
    public void tearDown() {
        mService.destroy();
    }

    private List<DataBaseManager.LibraryItem> runDownloads() throws InterruptedException {
        // i == 0 forces one round, so queued tasks start before the count is checked. It runs at
        // most 500 rounds of 50 ms looper time plus a 20 ms real sleep.
        for (int i = 0; i < 500 && (i == 0 || mService.get().getTaskCount() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return DataBaseManager.Instance(mContext).getAllLibraryItems(DataBaseManager.STATE_ONLINE, false);
    }

    @Test
    public void singleDownloadLandsInTheLibrary() throws Exception {
        final String[] reply = new String[1];
        LinkMobileUtil.get().setParseListener(new OnParseRemoteUrlListener() {
            @Override
            public void onParseRemoteResponse(int callbackId, int status, String response) {
                // The reply goes into a one-element array because the anonymous listener can only
                // capture final locals.
                reply[0] = response;
            }
        });
        LinkMobileUtil.get().parseRemoteUrl(COFFEE, "");
        // Five seconds of looper time let the posted parse reply arrive before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        OriginDownloadData.DataBean data = ((OriginDownloadData) GsonUtils.jsonToObject(reply[0], OriginDownloadData.class)).getData();
        // Builds the download request from the parsed info and the audio at index 1, so the stored
        // quality must equal that entry's format note.
        String json = LinkConfig.getDownloadJson(COFFEE, data.getInfo(), null, data.getAudios().get(1), null, "", data.getMeta());

        // 20005 queues the single download that the service picks up from the bus.
        EventBusManager.sendEvent(new EventBase<>(20005, json));
        DataBaseManager.LibraryItem item = runDownloads().get(0);
        assertEquals("Coffee Shop Lofi", item.mShowname);
        assertEquals(data.getAudios().get(1).getFormatNote(), item.mQuality);
        // The download wrote a non-empty file at the stored path.
        assertTrue(new File(item.mPath).length() > 0);
        assertEquals(1, ((RecyclerView) mHome.findViewById(R.id.rv_library)).getAdapter().getItemCount());
        NotificationManager manager = mContext.getSystemService(NotificationManager.class);
        assertEquals(NotificationClickReceiver.class.getName(), shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void batchParsesEachSourceForTheWantedQuality() throws Exception {
        List<SearchResultEntity> rows = Arrays.asList(new SearchResultEntity("Coffee", "", COFFEE, "3:45"), new SearchResultEntity("Gone", "", "https://www.youtube.com/watch?v=NoSuchVid99", ""));
        // 20007 queues one task per row at once, two here, before any of them runs.
        EventBusManager.sendEvent(new EventBase<>(20007, LinkConfig.getBatchDownloadJson(mContext, rows, "video", "720p")));
        assertEquals(2, mService.get().getTaskCount());

        List<DataBaseManager.LibraryItem> items = runDownloads();
        // The second video id yields no library row, so only Coffee is stored, as 720p mp4 video.
        assertEquals(1, items.size());
        assertEquals("Coffee", items.get(0).mShowname);
        assertEquals("720p", items.get(0).mQuality);
        assertEquals("mp4", items.get(0).mFormat);
        assertTrue(new File(items.get(0).mPath).length() > 0);
    }
}
