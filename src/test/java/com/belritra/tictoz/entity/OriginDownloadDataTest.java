package com.belritra.tictoz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belritra.tictoz.share.SharedPreferencesUtils;
import com.kcode.lib.utils.gson.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The default formats a parse reply offers (preview, dialog): the user's quality, else the first;
 * and the formats of a row offered without parsing.
 */
@RunWith(RobolectricTestRunner.class)
public class OriginDownloadDataTest {
    private static final String REPLY = "{\"code\":{\"error\":\"0000\"},\"data\":{\"info\":{\"title\":\"T\",\"duration\":\"3:45\"},"
            + "\"videos\":[{\"url\":\"v360\",\"formatNote\":\"360p\"},{\"url\":\"v720\",\"formatNote\":\"720p\"}],"
            + "\"audios\":[{\"url\":\"a128\",\"formatNote\":\"128k\"},{\"url\":\"a320\",\"formatNote\":\"320k\"}],\"meta\":{\"id\":\"x\"}}}";

    @Test
    public void defaultsFollowTheUsersQuality() {
        Application app = RuntimeEnvironment.getApplication();
        OriginDownloadData data = (OriginDownloadData) GsonUtils.jsonToObject(REPLY, OriginDownloadData.class);
        OriginDownloadData.DataBean bean = data.getData();
        assertEquals("0000", data.getCode().getError());
        bean.setDefaultVideo();
        bean.setDefaultAudio();
        assertEquals("v360", bean.getDefaultVideo().getUrl());
        assertEquals("a128", bean.getDefaultAudio().getUrl());

        SharedPreferencesUtils.setKey(app, "DEFAULT_QUALITY", "720P");
        bean.setDefaultVideo();
        bean.setDefaultAudio();
        assertEquals("v720", bean.getDefaultVideo().getUrl());
        assertEquals("a128", bean.getDefaultAudio().getUrl());

        SharedPreferencesUtils.setKey(app, "DEFAULT_QUALITY", "320k");
        bean.setDefaultAudio();
        assertEquals("a320", bean.getDefaultAudio().getUrl());

        OriginDownloadData audioOnly = (OriginDownloadData) GsonUtils.jsonToObject(REPLY.replaceFirst("\"videos\":\\[[^]]*]", "\"videos\":[]"), OriginDownloadData.class);
        audioOnly.getData().setDefaultVideo();
        assertNull(audioOnly.getData().getDefaultVideo());
    }

    @Test
    public void unparsedRowOffersItself() {
        SearchResultEntity row = (SearchResultEntity) GsonUtils.jsonToObject(
                "{\"title\":\"Surf\",\"url\":\"http://h/media/v.mp4\",\"ext\":\"mp4\",\"duration\":\"0:25\"}", SearchResultEntity.class);
        row.setVideoExist(true);
        OriginDownloadData data = row.getDownloadInfo();
        assertSame(data, row.getDownloadLocation(RuntimeEnvironment.getApplication()));
        assertEquals("http://h/media/v.mp4", data.getData().getVideos().get(0).getUrl());
        assertEquals("Surf", data.getData().getInfo().getTitle());
        assertTrue(data.getData().getAudios().isEmpty());
    }
}
