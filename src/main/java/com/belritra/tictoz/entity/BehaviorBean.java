/*
 * A Gson model read through getters only; data stays raw text, not a parsed object.
 */
package com.belritra.tictoz.entity;

/**
 * What a click on an ad opens; data is a JSON object text ("data1": buy now).
 */
public class BehaviorBean {
    private String url;
    private String data;

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }
}
