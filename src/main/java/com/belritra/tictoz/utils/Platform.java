/*
 * Recognises a YouTube link that carries both a video and a list, using two regex checks on the
 * query and the short-link path.
 */
package com.belritra.tictoz.utils;

import com.kcode.lib.utils.StringUtil;

import java.util.regex.Pattern;

/**
 * Rules about which kind of link a site's URL is.
 */
public class Platform {
    private static final Pattern VIDEO = Pattern.compile("([?&]v=[^&#]+)|(youtu\\.be/[^/?#]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIST = Pattern.compile("[?&]list=[^&#]+");

    /**
     * A YouTube link that names both one video and the list it is played from.
     */
    public static boolean isYoutubeSingleAndEntireList(String url) {
        // Uses find, so the parameters can appear anywhere in the link; "watch?v=abc" with no list
        // gives false.
        return StringUtil.isYoutube(url) && VIDEO.matcher(url).find() && LIST.matcher(url).find();
    }
}
