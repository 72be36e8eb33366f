/*
 * Implemented by screens that show ads; AdvPresenter keeps one and calls it once per successful
 * request.
 */
package com.belritra.tictoz.presenter.advertise;

/**
 * Receives the web API's ads reply (a ResponseBean) on the main thread.
 */
public interface AdvView {
    void onAdvResponse(Object result);
}
