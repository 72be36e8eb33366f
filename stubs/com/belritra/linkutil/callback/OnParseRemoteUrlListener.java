package com.belritra.linkutil.callback;

/**
 * Stands in for the maker's link engine callback: the reply to LinkMobileUtil.parseRemoteUrl.
 */
public interface OnParseRemoteUrlListener {
    void onParseRemoteResponse(int callbackId, int status, String response);
}
