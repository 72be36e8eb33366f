package com.belritra.tictoz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kcode.lib.utils.StringUtil;

import org.junit.Test;

/**
 * The link rules the search screen's branches rest on: link or keyword, site, search markers,
 * kinds of YouTube and TikTok links, channel bases and tab suffixes, the 60-minute rule.
 */
public class LinkRulesTest {
    private static final String KEYWORD_URL = "https://music.youtube.com/search?q=tiktok+instagram&hl=en&t=1";

    @Test
    public void linkOrKeywordAndSiteByHost() {
        assertTrue(StringUtil.isUrl(" https://www.youtube.com/@lofibeats "));
        assertTrue(StringUtil.isUrl("www.tiktok.com/@dancequeen"));
        assertFalse(StringUtil.isUrl("lofi beats"));
        assertFalse(StringUtil.isUrl("node.js"));
        // a keyword naming another site stays a YouTube search (host, not text)
        assertTrue(StringUtil.isYoutube(KEYWORD_URL));
        assertFalse(StringUtil.isTicTok(KEYWORD_URL));
        assertFalse(StringUtil.isPlatform(KEYWORD_URL, "instagram"));
        assertTrue(StringUtil.isPlatform("https://www.instagram.com/p/CxBeach0001/", "instagram"));
        assertFalse(StringUtil.isYoutube("https://notyoutube.com/watch?v=x"));
    }

    @Test
    public void searchMarkersOnlyWhereTheyFit() {
        assertTrue(StringUtil.belriTraSearchNew(KEYWORD_URL));
        assertTrue(StringUtil.belriTraSearchNew("https://www.4shared.com/web/q?query=rain&type=music"));
        assertFalse(StringUtil.belriTraSearchNew("https://www.youtube.com/@lofibeats/videos"));
        assertTrue(StringUtil.belriTraSearch("https://www.youtube.com/watch?v=LfRain00001&list=PLchillmix01"));
        assertFalse(StringUtil.belriTraSearch("https://www.youtube.com/watch?v=LfRain00001"));
        // a TikTok video loses its share tracking; a page of a list keeps its page
        assertEquals("https://www.tiktok.com/@chefmia/video/7300000000000000013",
                StringUtil.getTiktokVideoStr("https://www.tiktok.com/@chefmia/video/7300000000000000013?is_from_webapp=1"));
        assertEquals("https://www.tiktok.com/@chefmia/videos?page=1",
                StringUtil.getTiktokVideoStr("https://www.tiktok.com/@chefmia/videos?page=1"));
    }

    @Test
    public void youtubeKinds() {
        assertTrue(Platform.isYoutubeSingleAndEntireList("https://www.youtube.com/watch?v=LfRain00001&list=PLchillmix01"));
        assertTrue(Platform.isYoutubeSingleAndEntireList("https://youtu.be/LfRain00001?list=PLchillmix01"));
        assertFalse(Platform.isYoutubeSingleAndEntireList("https://www.youtube.com/playlist?list=PLchillmix01"));
        assertTrue(YouTubeChannelPlaylistUtil.isYoutubePlaylistLink("https://www.youtube.com/playlist?list=PLchillmix01"));
        assertFalse(YouTubeChannelPlaylistUtil.isYoutubePlaylistLink("https://www.youtube.com/watch?v=a&list=PLchillmix01"));
        assertTrue(YouTubeChannelPlaylistUtil.isYouTubeChannel("https://m.youtube.com/@lofibeats/shorts"));
        assertTrue(YouTubeChannelPlaylistUtil.isYouTubeChannel("https://www.youtube.com/channel/UCLofiBeats24"));
        assertFalse(YouTubeChannelPlaylistUtil.isYouTubeChannel("https://www.youtube.com/watch?v=LfRain00001"));
        assertEquals("https://www.youtube.com/@lofibeats",
                YouTubeChannelPlaylistUtil.interceptChannelLinkUrl("https://www.youtube.com/@lofibeats/featured?si=1"));
        assertEquals("https://www.youtube.com/@lofibeats",
                YouTubeChannelPlaylistUtil.trimUrlSuffix("https://www.youtube.com/@lofibeats/shorts/"));
    }

    @Test
    public void tiktokKinds() {
        assertTrue(TikTokChannelPlaylistUtil.isTikTokHashtagOrPlaylistUrl("https://www.tiktok.com/tag/dance"));
        assertTrue(TikTokChannelPlaylistUtil.isTikTokHashtagOrPlaylistUrl("https://www.tiktok.com/@chefmia/playlist/Easy-Dinners-7300000000000000001"));
        assertTrue(TikTokChannelPlaylistUtil.isTikTokAccountUrl("https://www.tiktok.com/@dancequeen?lang=en"));
        assertTrue(TikTokChannelPlaylistUtil.isTikTokAccountUrl("https://www.tiktok.com/@dancequeen/like"));
        assertFalse(TikTokChannelPlaylistUtil.isTikTokAccountUrl("https://www.tiktok.com/@chefmia/video/7300000000000000013"));
        assertEquals("https://www.tiktok.com/@dancequeen",
                YouTubeChannelPlaylistUtil.interceptChannelLinkUrl("https://www.tiktok.com/@dancequeen?lang=en"));
        assertEquals("https://www.tiktok.com/@dancequeen",
                TikTokChannelPlaylistUtil.trimTiktokUrlSuffix("https://www.tiktok.com/@dancequeen/favorites"));
    }

    @Test
    public void overSixtyMinutes() {
        assertTrue(TimeLimitMoreThan60.isGreaterThan60Minutes("61:05"));
        assertTrue(TimeLimitMoreThan60.isGreaterThan60Minutes("1:02:10"));
        assertTrue(TimeLimitMoreThan60.isGreaterThan60Minutes("3601"));
        assertFalse(TimeLimitMoreThan60.isGreaterThan60Minutes("60:00"));
        assertFalse(TimeLimitMoreThan60.isGreaterThan60Minutes("59:59"));
        assertFalse(TimeLimitMoreThan60.isGreaterThan60Minutes("live"));
    }
}
