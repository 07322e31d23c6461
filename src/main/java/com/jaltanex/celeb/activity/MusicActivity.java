/*
 * Lists the tracks delivered by a background MusicLoadTask and plays them through the shared
 * AudioStreamingManager, mirroring its callbacks on screen. onCreate wires the views, subscribes
 * this activity for playback callbacks and starts the load. onMusicLoaded fills the track list,
 * hands it to the manager and builds the row labels; onLoadFailed shows the empty text instead. A
 * row tap plays that track, the play/pause label follows updatePlaybackState, and the seek bar
 * follows position updates against a maximum set per track. onDestroy unsubscribes and releases
 * the player.
 */
package com.jaltanex.celeb.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.network.MusicLoadTask;
import com.jaltanex.celeb.network.MusicLoaderListener;

import java.util.ArrayList;
import java.util.List;

import dm.audiostreamer.AudioStreamingManager;
import dm.audiostreamer.CurrentSessionCallback;
import dm.audiostreamer.MediaMetaData;

/**
 * The artist's music: the tracks of the bundled music.json, played through the audio streamer.
 */
public class MusicActivity extends RazrActivity implements MusicLoaderListener, CurrentSessionCallback {

    private AudioStreamingManager streamingManager;
    /**
     * One list instance serves both the manager's media list and the row click lookup, so list
     * positions and tracks stay aligned.
     */
    private final List<MediaMetaData> tracks = new ArrayList<>();
    private TextView nowPlaying, playPause, emptyText;
    private SeekBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        nowPlaying = findViewById(R.id.tv_now_playing);
        playPause = findViewById(R.id.tv_play_pause);
        emptyText = findViewById(R.id.tv_no_music);
        progress = findViewById(R.id.sb_progress);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        streamingManager = AudioStreamingManager.getInstance(this);
        streamingManager.subscribesCallBack(this);
        // Play only resumes when the manager already holds a current track; before the first row
        // tap this does nothing.
        playPause.setOnClickListener(v -> {
            if (streamingManager.isPlaying()) {
                streamingManager.handlePauseRequest();
            } else if (streamingManager.getCurrentAudio() != null) {
                streamingManager.handlePlayRequest();
            }
        });

        ListView list = findViewById(R.id.lv_tracks);
        // Rows are built from tracks in the same order, so the clicked position indexes the
        // matching track. No adapter exists before the load, so no click can come earlier.
        list.setOnItemClickListener((parent, view, position, id) -> streamingManager.playAudio(tracks.get(position)));

        MusicLoadTask task = new MusicLoadTask();
        // The task gets the application context, not the activity.
        task.context = getApplicationContext();
        task.listener = this;
        task.execute();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first means no further callbacks reach this activity's views while the
        // player is torn down.
        streamingManager.unSubscribeCallBack();
        streamingManager.cleanupPlayer(false, true);
        super.onDestroy();
    }

    @Override
    public void onMusicLoaded(List<MediaMetaData> musicList) {
        // Clearing first makes a repeated load replace the tracks rather than append to them.
        tracks.clear();
        tracks.addAll(musicList);
        streamingManager.setMediaList(tracks);
        List<String> rows = new ArrayList<>();
        for (MediaMetaData track : tracks) {
            // Each row reads as title, a middle dot, then artist, e.g. "Song · Band".
            rows.add(track.getMediaTitle() + " · " + track.getMediaArtist());
        }
        ((ListView) findViewById(R.id.lv_tracks)).setAdapter(new ArrayAdapter<>(this, R.layout.row_music_track, R.id.tv_track, rows));
    }

    @Override
    public void onLoadFailed() {
        emptyText.setVisibility(TextView.VISIBLE);
    }

    @Override
    public void updatePlaybackState(int state) {
        // Every state other than STATE_PLAYING, including paused or stopped, shows the play label.
        playPause.setText(state == AudioStreamingManager.STATE_PLAYING ? R.string.str_pause : R.string.str_play);
    }

    @Override
    public void playSongComplete() {
        progress.setProgress(0);
    }

    @Override
    public void currentSeekBarPosition(int position) {
        progress.setProgress(position);
    }

    @Override
    public void playCurrent(int index, MediaMetaData currentAudio) {
        // Current, next and previous callbacks all go through showTrack, so the title and bar
        // range update the same way however the track changed.
        showTrack(currentAudio);
    }

    @Override
    public void playNext(int index, MediaMetaData currentAudio) {
        showTrack(currentAudio);
    }

    @Override
    public void playPrevious(int index, MediaMetaData currentAudio) {
        showTrack(currentAudio);
    }

    private void showTrack(MediaMetaData track) {
        nowPlaying.setText(track.getMediaTitle());
        try {
            // The duration text is read as whole seconds and multiplied by 1000, so "215" gives a
            // maximum of 215000. A null or non-numeric duration throws NumberFormatException and
            // leaves the bar with a maximum of 0.
            progress.setMax(Integer.parseInt(track.getMediaDuration()) * 1000);
        } catch (NumberFormatException e) {
            progress.setMax(0);
        }
    }
}
