/*
 * Regex tests that tell TikTok hashtag and playlist links from account pages, plus trimming of an
 * account tab; every method trims whitespace first. HOST accepts an optional scheme and any
 * subdomain before tiktok.com.
 */
package com.belritra.tictoz.utils;

import java.util.regex.Pattern;

/**
 * Rules for TikTok account, hashtag and playlist links.
 */
public class TikTokChannelPlaylistUtil {
    private static final String HOST = "^(?:https?://)?(?:[^/?#\\s]*\\.)?tiktok\\.com/";
    /**
     * Anchored only at the start and used with find, so "tiktok.com/tag/cats/more" still counts.
     */
    private static final Pattern TAG_OR_PLAYLIST = Pattern.compile(HOST + "(?:tag/[^/?#]+|@[^/?#]+/playlist/[^/?#]+)", Pattern.CASE_INSENSITIVE);
    /** An account page or one of its tabs, with an optional query. */
    private static final Pattern ACCOUNT = Pattern.compile(HOST + "@[^/?#]+(?:/(?:videos|like|favorites))?/?(?:[?#].*)?$", Pattern.CASE_INSENSITIVE);

    public static boolean isTikTokHashtagOrPlaylistUrl(String url) {
        return TAG_OR_PLAYLIST.matcher(url.trim()).find();
    }

    public static boolean isTikTokAccountUrl(String url) {
        return ACCOUNT.matcher(url.trim()).matches();
    }

    /**
     * The link without a trailing account tab (/videos, /like, /favorites).
     */
    public static String trimTiktokUrlSuffix(String url) {
        // Example: ".../@name/like/" becomes ".../@name"; a tab followed by a query is kept,
        // because the pattern is anchored at the end.
        return url.trim().replaceFirst("(?i)/(videos|like|favorites)/?$", "");
    }
}
