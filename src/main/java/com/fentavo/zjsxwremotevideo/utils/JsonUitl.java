package com.fentavo.zjsxwremotevideo.utils;

import com.google.gson.Gson;

/**
 * JSON text to object (Gson).
 */
public class JsonUitl {

    private static final Gson GSON = new Gson();

    /** The object the JSON text describes, or null when it is not valid JSON. */
    public static <T> T stringToObject(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
