/*
 * Runs the asset read and parse on a background thread, then reports to the listener on the main
 * thread. Callers must set context and listener before execute, because both are read only through
 * these public fields.
 */
package com.jaltanex.celeb.network;

import android.content.Context;
import android.os.AsyncTask;

import dm.audiostreamer.MediaMetaData;

import java.util.List;

public final class MusicLoadTask extends AsyncTask<Void, Void, Void> {

    public Context context;
    public MusicLoaderListener listener;
    public List<MediaMetaData> tracks;

    @Override
    public Void doInBackground(Void... params) {
        String json = MusicBrowser.readMusicJson(context);
        tracks = MusicBrowser.parseMediaList(json, "music");
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Only a non-empty list counts as loaded; the empty list that a null json produces goes to
        // onLoadFailed.
        if (listener != null && tracks != null && tracks.size() >= 1) {
            listener.onMusicLoaded(tracks);
        } else if (listener != null) {
            listener.onLoadFailed();
        }
    }
}
