/*
 * File downloader that runs each request on its own new thread. It streams the URL into the target
 * file and posts the outcome through PosterHandler. The returned id is only a counter value; the
 * listener identifies the request by the caller's what value.
 */
package com.kcode.lib.utils.http;

import android.content.Context;

import com.yolanda.nohttp.PosterHandler;
import com.yolanda.nohttp.download.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads a URL into dir/fileName on a worker thread; the listener hears the end on the main
 * thread.
 */
public class HttpEntity {
    /**
     * Shared by all calls, so ids keep rising for the life of the process, starting at 1.
     */
    private static final AtomicInteger sRequestId = new AtomicInteger();

    /**
     * Starts the download and returns its request id (> 0).
     */
    public static int download(Context context, final String url, final String dir, final String fileName, final int what, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(dir, fileName);
                Runnable end;
                try {
                    // Creates the missing parent folders; if they already exist this has no
                    // effect.
                    file.getParentFile().mkdirs();
                    try (InputStream in = new URL(url).openStream()) {
                        // Overwrites any existing file of the same name.
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    end = new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(what, file.getAbsolutePath());
                        }
                    };
                } catch (final IOException e) {
                    // A failed download leaves no partial file behind.
                    file.delete();
                    end = new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(what, e);
                        }
                    };
                }
                // Success and failure both reach the listener through this post, never straight
                // from the worker thread.
                PosterHandler.getInstance().postDelayed(end, 0);
            }
        }).start();
        // Returned at once, usually before the download ends; the listener gets what, not this id.
        return sRequestId.incrementAndGet();
    }
}
