/*
 * Regexes that recognise YouTube playlist and channel links and cut channel or account links back
 * to their base. CHANNEL_BASE also matches tiktok.com/@name, so interceptChannelLinkUrl cuts
 * TikTok accounts too, while isYouTubeChannel accepts only YouTube links.
 */
package com.belritra.tictoz.utils;

import com.kcode.lib.utils.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rules for YouTube channel and playlist links (the channel base rule serves TikTok accounts too).
 */
public class YouTubeChannelPlaylistUtil {
    private static final String HOST = "^(?:https?://)?(?:[^/?#\\s]*\\.)?";
    /** The base of a channel or account: youtube.com/@name, /channel/id, /c/name, /user/name, tiktok.com/@name. */
    private static final Pattern CHANNEL_BASE = Pattern.compile("(" + HOST
            + "(?:youtube\\.com/(?:@[^/?#]+|(?:channel|c|user)/[^/?#]+)|tiktok\\.com/@[^/?#]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAYLIST = Pattern.compile(HOST + "youtube\\.com/playlist\\?(?:[^#]*&)?list=[^&#]+", Pattern.CASE_INSENSITIVE);

    public static boolean isYoutubePlaylistLink(String url) {
        return PLAYLIST.matcher(url.trim()).find();
    }

    public static boolean isYouTubeChannel(String url) {
        // The isYoutube check keeps TikTok accounts out, even though CHANNEL_BASE matches them.
        return StringUtil.isYoutube(url) && CHANNEL_BASE.matcher(url.trim()).find();
    }

    /**
     * The link without a trailing channel tab (/videos, /shorts, /streams).
     */
    public static String trimUrlSuffix(String url) {
        // Example: ".../@name/shorts/" becomes ".../@name".
        return url.trim().replaceFirst("(?i)/(videos|shorts|streams)/?$", "");
    }

    /**
     * A channel or account link cut back to its base (no tab, path or query); other links as
     * they are.
     */
    public static String interceptChannelLinkUrl(String url) {
        Matcher matcher = CHANNEL_BASE.matcher(url.trim());
        return matcher.find() ? matcher.group(1) : url;
    }
}
