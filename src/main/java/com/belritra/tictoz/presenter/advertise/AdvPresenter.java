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
    private static final String TAG = "AdvPresenter";
    private AdvView mView;

    public AdvPresenter(AdvView view) {
        mView = view;
    }

    /**
     * The reply's data is the JSON text of the banners; cls names what the caller reads from it.
     */
    public void getAdvertisements(Context context, final Class<?> cls) {
        final String url = ((LinkApplication) context.getApplicationContext()).getHost() + "api/ads";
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
                    L.e(TAG, "ads of " + cls.getSimpleName() + " failed: " + e);
                }
            }
        }).start();
    }

    /**
     * The body of a GET of url, read as UTF-8.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
