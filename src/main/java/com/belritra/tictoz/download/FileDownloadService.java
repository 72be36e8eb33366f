package com.belritra.tictoz.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.tictoz.DataBaseManager;
import com.belritra.tictoz.MidLayoutViewPlus;
import com.belritra.tictoz.NotificationClickReceiver;
import com.belritra.tictoz.R;
import com.belritra.tictoz.config.LinkConfig;
import com.belritra.tictoz.net.CookiesManagerUtils;
import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.gson.GsonUtils;
import com.kcode.lib.utils.http.HttpEntity;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Downloads what the search screen posts (event 20005: one file; 20007: source pages, parsed
 * here for the media of the wanted kind and quality) into the library folder, adds each file to
 * the library and updates the Library view. One file at a time, three with multithreading on.
 */
public class FileDownloadService extends Service implements OnParseRemoteUrlListener {
    private static final String TAG = "FileDownloadService";
    private static final String CHANNEL_ID = "download";
    private static final int NOTIFICATION_ID = 2001;

    private final IBinder mBinder = new LocalBinder();
    private final List<LinkConfig.DownloadInfo> mWaiting = new ArrayList<>();
    private final Map<Integer, LinkConfig.DownloadInfo> mParsing = new HashMap<>();
    private int mRunning;
    private int mWhat;
    private OnProgressListener mProgressListener;

    public class LocalBinder extends Binder {
        public FileDownloadService getService() {
            return FileDownloadService.this;
        }
    }

    public interface OnProgressListener {
        void onProgress(String title, int progress);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
        }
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

    public void setProgressListener(OnProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Files being parsed, waiting or downloading.
     */
    public int getTaskCount() {
        return mParsing.size() + mWaiting.size() + mRunning;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase base) {
        if (base.getCode() == 20005) {
            LinkConfig.DownloadInfo info = (LinkConfig.DownloadInfo) GsonUtils.jsonToObject((String) base.getData(), LinkConfig.DownloadInfo.class);
            if (info != null) {
                mWaiting.add(info);
                next();
            }
        } else if (base.getCode() == 20007) {
            LinkConfig.BatchInfo batch = (LinkConfig.BatchInfo) GsonUtils.jsonToObject((String) base.getData(), LinkConfig.BatchInfo.class);
            if (batch == null || batch.items == null) {
                return;
            }
            for (LinkConfig.DownloadInfo item : batch.items) {
                item.kind = batch.kind;
                item.quality = batch.quality;
                if (TextUtils.isEmpty(item.downloadLocation)) {
                    item.downloadLocation = batch.location;
                }
                LinkMobileUtil.get().setParseListener(this);
                mParsing.put(LinkMobileUtil.get().parseRemoteUrl(item.url, CookiesManagerUtils.getCookiesByUrl(item.url, this)), item);
            }
            updateTaskNum();
        }
    }

    /**
     * Takes the media of the item's kind whose format note is its quality (else the first one).
     */
    @Override
    public void onParseRemoteResponse(int callbackId, int status, String response) {
        LinkConfig.DownloadInfo item = mParsing.remove(callbackId);
        if (item == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (!"0000".equals(json.getJSONObject("code").optString("error"))) {
                throw new IllegalStateException(response);
            }
            JSONObject data = json.getJSONObject("data");
            JSONArray medias = data.getJSONArray("music".equals(item.kind) ? "audios" : "videos");
            JSONObject media = medias.getJSONObject(0);
            for (int i = 0; i < medias.length(); i++) {
                if (medias.getJSONObject(i).optString("formatNote").equalsIgnoreCase(item.quality)) {
                    media = medias.getJSONObject(i);
                }
            }
            JSONObject info = data.getJSONObject("info");
            item.mediaUrl = media.getString("url");
            item.quality = media.optString("formatNote");
            item.title = TextUtils.isEmpty(item.title) ? info.optString("title") : item.title;
            item.thumbnail = TextUtils.isEmpty(item.thumbnail) ? info.optString("thumbnail") : item.thumbnail;
            item.duration = TextUtils.isEmpty(item.duration) ? info.optString("duration") : item.duration;
            JSONObject meta = data.optJSONObject("meta");
            item.meta = meta == null ? "" : meta.toString();
            mWaiting.add(item);
        } catch (Exception e) {
            L.e(TAG, "no media for " + item.url + ": " + e.getMessage());
            notifyUser(getString(R.string.download_failed, item.title), -1);
        }
        next();
    }

    private void next() {
        int max = "1".equals(SharedPreferencesUtils.getKey(this, "IS_MULTITHREADING")) ? 3 : 1;
        while (mRunning < max && !mWaiting.isEmpty()) {
            start(mWaiting.remove(0));
        }
        updateTaskNum();
    }

    private void start(final LinkConfig.DownloadInfo info) {
        mRunning++;
        if (TextUtils.isEmpty(info.title)) {
            info.title = String.valueOf(System.currentTimeMillis());
        }
        String path = Uri.parse(info.mediaUrl).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        final String format = dot > 0 ? path.substring(dot + 1) : ("music".equals(info.kind) ? "mp3" : "mp4");
        String dir = TextUtils.isEmpty(info.downloadLocation) ? LocalFolderUpgrade.Instance().getLocalDir() + getString(R.string.app_name) : info.downloadLocation;
        HttpEntity.download(this, info.mediaUrl, dir, info.title.replaceAll("[\\\\/:*?\"<>|]", "_") + "." + format, ++mWhat, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                notifyUser(getString(R.string.download_progress, info.title), 0);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
                notifyUser(getString(R.string.download_progress, info.title), progress);
                if (mProgressListener != null) {
                    mProgressListener.onProgress(info.title, progress);
                }
            }

            @Override
            public void onFinish(int what, String filePath) {
                String now = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(new Date());
                DataBaseManager.Instance(FileDownloadService.this).addToLibrary(info.title, new File(filePath).length(), filePath, format, DataBaseManager.STATE_DOWNLOADED, info.mediaUrl, now, now, info.url, info.thumbnail, info.duration, "video".equals(info.kind) ? info.mediaUrl : "", info.downloadLocation, "", info.quality, info.param, info.meta, 0, info.kind);
                FileUtils.addAndUpdate2SystemStorage(filePath);
                notifyUser(getString(R.string.download_done, info.title), -1);
                if (MidLayoutViewPlus.Instance() != null) {
                    MidLayoutViewPlus.Instance().refreshAllLibrary();
                }
                done();
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                L.e(TAG, "download failed: " + exception);
                notifyUser(getString(R.string.download_failed, info.title), -1);
                done();
            }

            @Override
            public void onCancel(int what) {
                done();
            }
        });
    }

    private void done() {
        mRunning--;
        next();
    }

    private void updateTaskNum() {
        if (MidLayoutViewPlus.Instance() != null) {
            MidLayoutViewPlus.Instance().updateDownloadTask();
        }
    }

    /**
     * progress < 0: no progress bar. A click is a broadcast to NotificationClickReceiver.
     */
    private void notifyUser(String text, int progress) {
        Intent click = new Intent(this, NotificationClickReceiver.class).putExtra("type", NotificationClickReceiver.CLICK_DOWNLOADING_TYPE);
        PendingIntent pending = PendingIntent.getBroadcast(this, NotificationClickReceiver.CLICK_DOWNLOADING_TYPE, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name)).setContentText(text).setContentIntent(pending).setAutoCancel(true);
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
