package com.belritra.linkutil.callback;

/**
 * Stands in for the maker's link engine callback: the reply to LinkMobileUtil.search.
 */
public interface OnSearchListener {
    void onSearchResponse(int callbackId, int status, String response);
}
