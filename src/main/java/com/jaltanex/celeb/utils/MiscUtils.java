/*
 * Holds one shared Gson that reads and writes Date fields through UTCDateTypeAdapter with the
 * pattern yyyy-MM-dd HH:mm:ss.
 */
package com.jaltanex.celeb.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class MiscUtils {
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new UTCDateTypeAdapter("yyyy-MM-dd HH:mm:ss"))
            .create();

    /**
     * Falls back to a plain Gson without the date adapter, but only if the public field has been
     * set to null.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
