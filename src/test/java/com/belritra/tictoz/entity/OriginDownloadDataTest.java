/*
 * Parses a reply holding a 360p and a 720p video, then checks that setDefaultVideo takes the first
 * video while no DEFAULT_QUALITY is saved, and the 720p one once the saved value is "720P". That
 * second case shows a saved quality still matches a format note written in different case ("720P"
 * against "720p").
 */
package com.belritra.tictoz.entity;

import static org.junit.Assert.assertEquals;

import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.kcode.lib.utils.gson.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The default format of a parse reply (preview, format dialog): the user's quality, else the first.
 */
@RunWith(RobolectricTestRunner.class)
public class OriginDownloadDataTest {

    @Test
    public void defaultFollowsTheUsersQuality() {
        OriginDownloadData.DataBean bean = ((OriginDownloadData) GsonUtils.jsonToObject("{\"data\":{\"videos\":["
                + "{\"url\":\"v360\",\"formatNote\":\"360p\"},{\"url\":\"v720\",\"formatNote\":\"720p\"}]}}", OriginDownloadData.class)).getData();
        bean.setDefaultVideo();
        assertEquals("v360", bean.getDefaultVideo().getUrl());
        SharedPreferencesUtils.setKey(RuntimeEnvironment.getApplication(), "DEFAULT_QUALITY", "720P");
        bean.setDefaultVideo();
        assertEquals("v720", bean.getDefaultVideo().getUrl());
    }
}
