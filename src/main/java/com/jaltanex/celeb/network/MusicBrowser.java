/*
 * Loads a bundled music catalogue from the app's assets and turns it into MediaMetaData items for
 * the audio streamer. readMusicJson reads the whole asset into a String, and parseMediaList maps
 * each object of a named top-level array to one item. MusicLoadTask calls them in that order on a
 * background thread. Neither method throws: a read failure yields null, and a parse failure yields
 * the items built before it.
 */
package com.jaltanex.celeb.network;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonSyntaxException;

import dm.audiostreamer.MediaMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicBrowser {

    public static String readMusicJson(Context ctx) {
        String json = null;
        try {
            InputStream is;
            is = ctx.getAssets().open("music.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Below KitKat the decode is skipped, so json stays null and the caller cannot tell
            // this apart from a read failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json = new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    public static List<MediaMetaData> parseMediaList(String json, String type) {
        List<MediaMetaData> mediaList = new ArrayList<>();
        // Null input, as returned by a failed read, gives an empty list rather than null, so
        // callers can always call size().
        if (json == null) {
            return mediaList;
        }
        try {
            // The type argument picks the top-level array, e.g. "music" reads root["music"]; a
            // missing key throws JSONException, caught below, and yields an empty list.
            JSONArray jsonArray = new JSONObject(json).getJSONArray(type);
            for (int i = 0; i < jsonArray.length(); i++) {
                MediaMetaData mediaMeta = new MediaMetaData();
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                mediaMeta.setMediaId(jsonObj.optString("id"));
                mediaMeta.setMediaUrl(jsonObj.optString("site")+jsonObj.optString("source"));
                mediaMeta.setMediaTitle(jsonObj.optString("title"));

                mediaMeta.setMediaArtist(jsonObj.optString("artist"));
                mediaMeta.setMediaAlbum(jsonObj.optString("album"));
                mediaMeta.setMediaComposer(jsonObj.optString(""));
                mediaMeta.setMediaDuration(jsonObj.optString("duration"));
                mediaMeta.setMediaArt(jsonObj.optString("site")+jsonObj.optString("image"));
                mediaList.add(mediaMeta);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
        return mediaList;
    }
}
