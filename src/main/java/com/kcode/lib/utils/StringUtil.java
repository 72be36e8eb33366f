/*
 * Pure string helpers for link detection and formatting. host() pulls a lowercase host out of a
 * link, and the site checks match that host or its subdomains. The belriTra checks decide which
 * links get a marker for the link engine. Null input is treated as "" through trim().
 */
package com.kcode.lib.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text and link rules: what is a link, its site, and how it is marked for the link engine.
 */
public class StringUtil {
    private static final Pattern URL = Pattern.compile("^(https?://|www\\.)[^\\s/?#]+\\.[^\\s/?#]+([/?#]\\S*)?$", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is everything after an optional scheme up to the first "/", "?", "#" or ":". It may
     * match empty, so host() never returns null.
     */
    private static final Pattern HOST = Pattern.compile("^(?:[a-z]+://)?([^/?#:]*)");
    /** A TikTok video or photo page, whose query holds only share tracking. */
    private static final Pattern TIKTOK_ITEM = Pattern.compile("^([^?#]*/(video|photo)/\\d+)[/?#].*$");
    /**
     * A path ending in "/search" or "/web/q" followed by a non-empty query.
     */
    private static final Pattern SEARCH_PAGE = Pattern.compile("^[^?#]*/(search|web/q)\\?.+$");
    /**
     * A "list" parameter with a non-empty value, at the start of the query or after "&".
     */
    private static final Pattern LIST_PARAM = Pattern.compile("[?&]list=[^&#]+");

    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }

    public static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    private static String host(String url) {
        Matcher matcher = HOST.matcher(trim(url).toLowerCase(Locale.ROOT));
        matcher.lookingAt();
        return matcher.group(1);
    }

    private static boolean isSite(String url, String domain) {
        String host = host(url);
        // The dot in the suffix test accepts subdomains only: "m.tiktok.com" matches,
        // "nottiktok.com" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public static boolean isTicTok(String url) {
        return isSite(url, "tiktok.com");
    }

    public static boolean isYoutube(String url) {
        return isSite(url, "youtube.com") || isSite(url, "youtu.be");
    }

    public static boolean isSoundClound(String url) {
        return isSite(url, "soundcloud.com");
    }

    public static boolean is4Shared(String url) {
        return isSite(url, "4shared.com");
    }

    public static boolean isJamendo(String url) {
        return isSite(url, "jamendo.com");
    }

    /**
     * Whether the link's host holds the given name, e.g. "instagram".
     */
    public static boolean isPlatform(String url, String needle) {
        return host(url).contains(needle.toLowerCase(Locale.ROOT));
    }

    public static String getTiktokVideoStr(String url) {
        String s = trim(url);
        Matcher matcher = TIKTOK_ITEM.matcher(s);
        // Cuts everything after the numeric id, e.g. ".../@a/video/123?lang=en" gives
        // ".../@a/video/123". A link with nothing after the id does not match and comes back
        // trimmed but otherwise unchanged.
        return matcher.matches() ? matcher.group(1) : s;
    }

    /**
     * Keyword search pages of the search sites carry the search marker.
     */
    public static boolean belriTraSearchNew(String url) {
        return (isYoutube(url) || isSoundClound(url) || is4Shared(url) || isJamendo(url))
                && SEARCH_PAGE.matcher(trim(url)).matches();
    }

    /**
     * A YouTube link that names a list can carry the list marker (list the whole list).
     */
    public static boolean belriTraSearch(String url) {
        return isYoutube(url) && LIST_PARAM.matcher(trim(url)).find();
    }

    public static CharSequence getUnderLineSpannable(ClickableSpan span, String text, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        // An exclusive-exclusive span does not grow over text typed at its edges; start and end
        // must lie within text.
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static String getFormatTime(long millis, String pattern) {
        // A new formatter on each call, using the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
