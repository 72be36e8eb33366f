/*
 * Checks StringUtil's link predicates and TimeLimitMoreThan60 on fixed strings, with no Android
 * runtime involved.
 */
package com.belritra.tictoz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kcode.lib.utils.StringUtil;

import org.junit.Test;

/**
 * The link rules the search branches rest on: link or keyword, site by host, search markers,
 * TikTok share tracking, the 60-minute rule.
 */
public class LinkRulesTest {

    @Test
    public void linksSitesAndMarkers() {
        // One URL serves several checks. Its query names tiktok and instagram, yet the site checks
        // answer false, so they go by the host and not the query; its search path makes
        // belriTraSearchNew true.
        String keywordUrl = "https://music.youtube.com/search?q=tiktok+instagram&hl=en";
        // Spaces around the text and a missing scheme still count as a link, while a dotted word
        // such as node.js does not.
        assertTrue(StringUtil.isUrl(" www.tiktok.com/@dancequeen "));
        assertFalse(StringUtil.isUrl("node.js"));
        assertTrue(StringUtil.isYoutube(keywordUrl));
        assertFalse(StringUtil.isTicTok(keywordUrl) || StringUtil.isPlatform(keywordUrl, "instagram"));
        assertTrue(StringUtil.belriTraSearchNew(keywordUrl));
        assertFalse(StringUtil.belriTraSearchNew("https://www.youtube.com/@lofibeats/videos"));
        assertTrue(StringUtil.belriTraSearch("https://www.youtube.com/watch?v=LfRain00001&list=PLchillmix01"));
        assertFalse(StringUtil.belriTraSearch("https://www.youtube.com/watch?v=LfRain00001"));
        // After a /video/ id the query is dropped; on other pages, such as an account's videos
        // tab, the query is kept as it is.
        assertEquals("https://www.tiktok.com/@chefmia/video/73",
                StringUtil.getTiktokVideoStr("https://www.tiktok.com/@chefmia/video/73?is_from_webapp=1"));
        assertEquals("https://www.tiktok.com/@chefmia/videos?page=1",
                StringUtil.getTiktokVideoStr("https://www.tiktok.com/@chefmia/videos?page=1"));
    }

    @Test
    public void overSixtyMinutes() {
        // Hours:minutes:seconds, minutes:seconds and bare seconds are all read. 1:00:01 and 3601
        // are both one second past the hour and give true, exactly 60:00 gives false, and text
        // that is no time gives false without throwing.
        assertTrue(TimeLimitMoreThan60.isGreaterThan60Minutes("1:00:01"));
        assertTrue(TimeLimitMoreThan60.isGreaterThan60Minutes("3601"));
        assertFalse(TimeLimitMoreThan60.isGreaterThan60Minutes("60:00"));
        assertFalse(TimeLimitMoreThan60.isGreaterThan60Minutes("live"));
    }
}
