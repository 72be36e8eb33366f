/*
 * Checks whether a path exists and has the platform media scanner index a saved file.
 */
package com.belritra.filemanager.utils;

import android.media.MediaScannerConnection;

import com.belritra.tictoz.LinkApplication;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Lets the media store know the saved file.
     */
    public static void addAndUpdate2SystemStorage(String path) {
        // No MIME type and no callback are given, so the scan's result is not reported back here.
        MediaScannerConnection.scanFile(LinkApplication.getApplication(), new String[]{path}, null, null);
    }
}
