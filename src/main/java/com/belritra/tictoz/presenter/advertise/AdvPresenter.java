/*
 * Builds the ads URL from the application's host and fetches it on a new background thread. The
 * body is parsed into a ResponseBean with Gson and handed to the view through a main-looper
 * Handler. A network failure is only logged, and the view is then never called.
 */
package com.belritra.tictoz.presenter.advertise;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belritra.tictoz.LinkApplication;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.log.L;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.gson.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the ads of the web API ("api/ads") off the main thread and answers the view on it.
 */
public class AdvPresenter extends KyoBasePresenter {
    private AdvView mView;

    public AdvPresenter(AdvView view) {
        mView = view;
    }

    public void getAdvertisements(Context context, final Class<?> cls) {
        // The host string is joined directly to "api/ads", so it has to end with a slash.
        final String url = ((LinkApplication) context.getApplicationContext()).getHost() + "api/ads";
        // Bound to the main looper, so onAdvResponse runs on the UI thread even though the post
        // comes from the worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseBean bean = (ResponseBean) GsonUtils.jsonToObject(get(url), ResponseBean.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.onAdvResponse(bean);
                        }
                    });
                } catch (IOException e) {
                    // cls serves only to name the calling screen in the log line.
                    L.e("AdvPresenter", "ads of " + cls.getSimpleName() + " failed: " + e);
                }
            }
        }).start();
    }

    /**
     * The body of a GET of url, read as UTF-8.
     */
    public static String get(String url) throws IOException {
        // Example: a 10000-byte body is read in chunks of at most 4096 bytes, such as 4096, 4096
        // and 1808, until read returns -1.
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decodes all the bytes at once at the end, so a multibyte character split across two
        // reads is not damaged.
        return out.toString("UTF-8");
    }
}
