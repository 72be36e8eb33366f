/*
 * A bound service that takes download requests from EventBus and runs them one after another.
 * Single items go straight into mWaiting. Batch items are first sent to the link parser and
 * tracked in mParsing under the parser's callback id; they join mWaiting once
 * onParseRemoteResponse finds their media URL. next() starts the head of mWaiting whenever
 * mRunning is false. Every download outcome ends in done(), which clears the flag and calls next()
 * again, so the queue drains in arrival order. Each step refreshes the Library view's task count
 * and posts a status notification.
 */
package com.belritra.tictoz.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.tictoz.DataBaseManager;
import com.belritra.tictoz.MidLayoutViewPlus;
import com.belritra.tictoz.NotificationClickReceiver;
import com.belritra.tictoz.R;
import com.belritra.tictoz.config.LinkConfig;
import com.belritra.tictoz.net.CookiesManagerUtils;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;
import com.kcode.lib.utils.http.HttpEntity;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads what the search screen posts (event 20005: one file; 20007: source pages, parsed
 * here for the media of the wanted kind and quality), one at a time, into the library folder,
 * adds each file to the library and updates the Library view.
 */
public class FileDownloadService extends Service implements OnParseRemoteUrlListener {
    private static final String CHANNEL_ID = "download";

    private final IBinder mBinder = new LocalBinder();
    /**
     * First in, first out: items are appended, and next() takes index 0.
     */
    private final List<LinkConfig.DownloadInfo> mWaiting = new ArrayList<>();
    /**
     * Keyed by the id that parseRemoteUrl returns; an entry leaves only when the reply for that id
     * arrives.
     */
    private final Map<Integer, LinkConfig.DownloadInfo> mParsing = new HashMap<>();
    /**
     * True from start() until done(). It guards next() so that at most one download runs at a
     * time.
     */
    private boolean mRunning;

    public class LocalBinder extends Binder {
        public FileDownloadService getService() {
            return FileDownloadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26; on older versions the channel id given
            // to the builder is ignored.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.search_title_download), NotificationManager.IMPORTANCE_LOW));
        }
        // Registered here and unregistered in onDestroy. The subscriber is not sticky, so events
        // posted while the service is not running are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Files being parsed, waiting or downloading.
     */
    public int getTaskCount() {
        // A running download counts as one; for example, 2 parsing, 3 waiting and 1 running give
        // 6.
        return mParsing.size() + mWaiting.size() + (mRunning ? 1 : 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase base) {
        if (base.getCode() == 20005) {
            // The event data is the item's JSON text. The item skips parsing, so it must already
            // carry a mediaUrl, which start() reads.
            mWaiting.add((LinkConfig.DownloadInfo) GsonUtils.jsonToObject((String) base.getData(), LinkConfig.DownloadInfo.class));
            next();
        } else if (base.getCode() == 20007) {
            LinkConfig.BatchInfo batch = (LinkConfig.BatchInfo) GsonUtils.jsonToObject((String) base.getData(), LinkConfig.BatchInfo.class);
            for (LinkConfig.DownloadInfo item : batch.items) {
                // Kind and quality come from the batch and are copied to each item, because
                // onParseRemoteResponse reads them per item.
                item.kind = batch.kind;
                item.quality = batch.quality;
                // The listener is set before every request, so the reply comes back to this
                // service.
                LinkMobileUtil.get().setParseListener(this);
                // The cookies stored for the page URL are sent with the parse request.
                mParsing.put(LinkMobileUtil.get().parseRemoteUrl(item.url, CookiesManagerUtils.getCookiesByUrl(item.url, this)), item);
            }
            // Nothing starts here; batch downloads begin only as parse replies arrive.
            updateTaskNum();
        }
    }

    /**
     * Takes the media of the item's kind whose format note is its quality (else the first one).
     */
    @Override
    public void onParseRemoteResponse(int callbackId, int status, String response) {
        // The entry is removed first, so a repeated or unknown callback id finds nothing and is
        // ignored.
        LinkConfig.DownloadInfo item = mParsing.remove(callbackId);
        if (item == null) {
            return;
        }
        try {
            // "music" reads data.audios; any other kind reads data.videos. Missing keys, an empty
            // list (index 0 below) or unparsable text throw JSONException, and the item gets a
            // failed notice instead of being queued.
            JSONArray medias = new JSONObject(response).getJSONObject("data").getJSONArray("music".equals(item.kind) ? "audios" : "videos");
            JSONObject media = medias.getJSONObject(0);
            // Every match overwrites media, so the last match wins. With notes "720p", "480p",
            // "720P" and quality "720p", the third entry is used; with no match, the first one
            // stays.
            for (int i = 0; i < medias.length(); i++) {
                if (medias.getJSONObject(i).getString("formatNote").equalsIgnoreCase(item.quality)) {
                    media = medias.getJSONObject(i);
                }
            }
            item.mediaUrl = media.getString("url");
            // The quality is replaced by the note actually chosen, so the library records the real
            // format.
            item.quality = media.getString("formatNote");
            mWaiting.add(item);
        } catch (JSONException e) {
            notifyUser(getString(R.string.download_failed, item.title));
        }
        // next() runs on both paths, so the queue and the task count move on even when the item
        // failed.
        next();
    }

    private void next() {
        if (!mRunning && !mWaiting.isEmpty()) {
            start(mWaiting.remove(0));
        }
        updateTaskNum();
    }

    private void start(final LinkConfig.DownloadInfo info) {
        mRunning = true;
        // The extension is the text after the URL's last dot: "b.mp4" gives "mp4", while
        // "b.mp4?t=1" gives "mp4?t=1".
        final String format = info.mediaUrl.substring(info.mediaUrl.lastIndexOf('.') + 1);
        // An empty location falls back to the same default folder that SingleDownloadDialog shows.
        String dir = TextUtils.isEmpty(info.downloadLocation) ? LocalFolderUpgrade.Instance().getLocalDir() + getString(R.string.app_name) : info.downloadLocation;
        notifyUser(getString(R.string.download_progress, info.title));
        // Characters not allowed in file names (\ / : * ? " < > |) become "_", so the title "a/b:
        // c" is saved as "a_b_ c.mp4".
        HttpEntity.download(this, info.mediaUrl, dir, info.title.replaceAll("[\\\\/:*?\"<>|]", "_") + "." + format, 0, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                // One stamp fills both time columns of the new entry.
                String now = StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm");
                // Video entries store the media URL again as the video URL; music leaves it empty.
                // downloadLocation is stored as given, so an empty one stays empty even though the
                // file went to the default folder.
                DataBaseManager.Instance(FileDownloadService.this).addToLibrary(info.title, new File(filePath).length(), filePath, format, DataBaseManager.STATE_DOWNLOADED, info.mediaUrl, now, now, info.url, info.thumbnail, info.duration, "video".equals(info.kind) ? info.mediaUrl : "", info.downloadLocation, "", info.quality, "", "", 0, info.kind);
                FileUtils.addAndUpdate2SystemStorage(filePath);
                notifyUser(getString(R.string.download_done, info.title));
                // A null Library view instance just skips the refresh.
                if (MidLayoutViewPlus.Instance() != null) {
                    MidLayoutViewPlus.Instance().refreshAllLibrary();
                }
                // Every outcome (finish, error, cancel) ends in done(). That is what lets the next
                // item start; a path without it would stall the queue.
                done();
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                notifyUser(getString(R.string.download_failed, info.title));
                done();
            }

            @Override
            public void onCancel(int what) {
                done();
            }
        });
    }

    private void done() {
        mRunning = false;
        next();
    }

    private void updateTaskNum() {
        if (MidLayoutViewPlus.Instance() != null) {
            MidLayoutViewPlus.Instance().updateDownloadTask();
        }
    }

    /**
     * A click is a broadcast to NotificationClickReceiver.
     */
    private void notifyUser(String text) {
        // Every notice uses notification id 2001, so each one replaces the last and only the
        // latest status shows.
        Intent click = new Intent(this, NotificationClickReceiver.class).putExtra("type", NotificationClickReceiver.CLICK_DOWNLOADING_TYPE);
        // FLAG_UPDATE_CURRENT refreshes the extras of a reused PendingIntent; FLAG_IMMUTABLE is
        // required from API 31.
        PendingIntent pending = PendingIntent.getBroadcast(this, NotificationClickReceiver.CLICK_DOWNLOADING_TYPE, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher).setContentTitle(text).setContentIntent(pending).setAutoCancel(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(2001, builder.build());
    }
}
