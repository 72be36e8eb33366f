/*
 * Gson wrappers shared through one Gson instance. Parsing returns null instead of throwing on
 * empty or malformed input.
 */
package com.kcode.lib.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * The object the JSON text describes, or null for an empty or unreadable text.
     */
    public static Object jsonToObject(String json, Class<?> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Serializes with the same shared Gson settings used for parsing.
     */
    public static String jsonToString(Object object) {
        return GSON.toJson(object);
    }
}
