package com.yolanda.nohttp;

/**
 * Stands in for NoHttp's response headers: callers only pass it on (DownloadListener.onStart).
 */
public class Headers {
}
