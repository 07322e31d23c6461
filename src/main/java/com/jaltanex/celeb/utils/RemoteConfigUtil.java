/*
 * Reads typed values from the application's remote config object through a lazily created shared
 * instance, and turns any read or parse error into a log line and a default result.
 */
package com.jaltanex.celeb.utils;

import android.util.Log;

import com.jaltanex.celeb.RazrApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RemoteConfigUtil {
    public static RemoteConfigUtil instance;
    public static RemoteConfigUtil getInstance() {
        if (instance == null) {
            instance = new RemoteConfigUtil();
        }
        return instance;
    }

    /**
     * Parses the value as a JSON array of strings. On an error it keeps the elements added so far,
     * so ["a","b",3] yields [a, b], and a missing or malformed value yields an empty list.
     */
    public List<String> getStringList(String key) {
        List<String> result = new ArrayList<>();
        try {
            String strData = RazrApplication.remoteConfig.getValue(key).asString();
            JSONArray array = new JSONArray(strData);
            for (int i = 0; i < array.length(); i++){
                result.add((String) array.get(i));
            }
        }catch (Exception e){
            Log.d("RemoteConfigUtil", "error occurred -> " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Returns false when the read throws, so a failed lookup reads the same as a stored false.
     */
    public boolean getBooleanConfig(String key) {
        boolean config = false;
        try {
            config = RazrApplication.remoteConfig.getBoolean(key);
        }catch (Exception e){
            Log.d("RemoteConfigUtil", "error occurred -> " + e.getLocalizedMessage());
        }
        return config;
    }

}
