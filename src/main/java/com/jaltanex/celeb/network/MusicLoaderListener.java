/*
 * Receives MusicLoadTask's result: a non-empty track list, or a failure.
 */
package com.jaltanex.celeb.network;

import dm.audiostreamer.MediaMetaData;

import java.util.List;

public interface MusicLoaderListener {
    void onMusicLoaded(List<MediaMetaData> musicList);
    void onLoadFailed();
}
