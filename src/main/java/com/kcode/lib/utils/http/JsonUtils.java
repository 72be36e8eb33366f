/*
 * Checks whether a string parses as a JSON object; null or text whose trimmed form doesn't start
 * with a brace is rejected before parsing.
 */
package com.kcode.lib.utils.http;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static boolean isJSONObject(String text) {
        if (text == null || !text.trim().startsWith("{")) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
