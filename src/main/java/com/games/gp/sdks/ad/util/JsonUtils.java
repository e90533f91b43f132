package com.games.gp.sdks.ad.util;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * The number under key as an int; def when the key is missing or holds no number (e.g. "5").
     */
    public static int GetInt(JSONObject json, String key, int def) {
        if (json == null || key == null) {
            return def;
        }
        Object value = json.opt(key);
        // intValue truncates a fractional number, e.g. 2.9 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    /**
     * The string under key; def when the key is missing or holds no string (e.g. 5).
     */
    public static String GetString(JSONObject json, String key, String def) {
        if (json == null || key == null) {
            return def;
        }
        Object value = json.opt(key);
        return value instanceof String ? (String) value : def;
    }
}
