package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

/**
 * Stands in for NoHttp's download listener (1.0.x form: onProgress without speed).
 */
public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
