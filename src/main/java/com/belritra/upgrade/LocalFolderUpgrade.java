/*
 * Lazily created singleton giving the download root folder from the application context. Callers
 * may register an UpdateLocationListener on it.
 */
package com.belritra.upgrade;

import com.belritra.tictoz.LinkApplication;

import java.io.File;

/**
 * Where downloads go: the app's external files folder.
 */
public class LocalFolderUpgrade {
    private static LocalFolderUpgrade sInstance;
    private UpdateLocationListener mListener;

    public interface UpdateLocationListener {
        void onResetLocation(String location, boolean cover);
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized LocalFolderUpgrade Instance() {
        if (sInstance == null) {
            sInstance = new LocalFolderUpgrade();
        }
        return sInstance;
    }

    public void setListener(UpdateLocationListener listener) {
        mListener = listener;
    }

    /**
     * The download root, ending with a separator.
     */
    public String getLocalDir() {
        // The trailing separator lets callers append a file name directly.
        return LinkApplication.getApplication().getExternalFilesDir(null).getAbsolutePath() + File.separator;
    }
}
