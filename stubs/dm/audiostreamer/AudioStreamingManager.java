// Stand-in for DMAudioStreamer 1.0.0 AudioStreamingManager: no sound; a track's position advances in time and it ends after getMediaDuration() seconds (30 s if absent).
package dm.audiostreamer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class AudioStreamingManager {
    public static final int STATE_NONE = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;

    private static final long DEFAULT_DURATION_MS = 30_000;
    private static final long TICK_MS = 500;
    private static volatile AudioStreamingManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private final List<MediaMetaData> mediaList = new ArrayList<>();
    private CurrentSessionCallback currentSessionCallback;
    private MediaMetaData currentAudio;
    private MediaMetaData loadedAudio;
    private int index;
    private boolean playMultiple;
    private int state = STATE_NONE;
    private long positionMs;
    private long resumedAt;

    private AudioStreamingManager() {
    }

    /**
     * In this stub the context argument is never read. The library's getInstance uses it for its
     * player and streaming service.
     */
    public static AudioStreamingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioStreamingManager.class) {
                if (instance == null) {
                    instance = new AudioStreamingManager();
                }
            }
        }
        return instance;
    }

    public void subscribesCallBack(CurrentSessionCallback callback) {
        currentSessionCallback = callback;
    }

    public void unSubscribeCallBack() {
        currentSessionCallback = null;
    }

    public void setMediaList(List<MediaMetaData> list) {
        mediaList.clear();
        mediaList.addAll(list);
    }

    public void setPlayMultiple(boolean playMultiple) {
        this.playMultiple = playMultiple;
    }

    public MediaMetaData getCurrentAudio() {
        return currentAudio;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public void playAudio(MediaMetaData audio) {
        onPlay(audio);
    }

    public void onPlay(MediaMetaData audio) {
        if (audio == null) {
            return;
        }
        int i = mediaList.indexOf(audio);
        if (i >= 0) {
            index = i;
        }
        if (sameTrack(audio, currentAudio) && isPlaying()) {
            handlePauseRequest();
            return;
        }
        currentAudio = audio;
        handlePlayRequest();
        if (currentSessionCallback != null) {
            currentSessionCallback.playCurrent(index, currentAudio);
        }
    }

    public void onSkipToNext() {
        if (playMultiple && index + 1 < mediaList.size()) {
            MediaMetaData next = mediaList.get(index + 1);
            onPlay(next);
            if (currentSessionCallback != null) {
                currentSessionCallback.playNext(index, next);
            }
        }
    }

    public void onSkipToPrevious() {
        if (playMultiple && index - 1 >= 0 && index - 1 < mediaList.size()) {
            MediaMetaData previous = mediaList.get(index - 1);
            onPlay(previous);
            if (currentSessionCallback != null) {
                currentSessionCallback.playPrevious(index, previous);
            }
        }
    }

    public void handlePlayRequest() {
        if (currentAudio == null || isPlaying()) {
            return;
        }
        if (!sameTrack(loadedAudio, currentAudio) || state == STATE_STOPPED) {
            loadedAudio = currentAudio;
            positionMs = 0;
        }
        resumedAt = SystemClock.elapsedRealtime();
        setState(STATE_PLAYING);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    public void handlePauseRequest() {
        if (!isPlaying()) {
            return;
        }
        positionMs = currentPosition();
        handler.removeCallbacks(tick);
        setState(STATE_PAUSED);
    }

    /**
     * In this stub the stopService flag is ignored, because there is no service to stop. The
     * library uses the flag to decide whether its streaming service is stopped.
     */
    public void cleanupPlayer(boolean notify, boolean stopService) {
        handler.removeCallbacks(tick);
        positionMs = 0;
        if (state != STATE_NONE && state != STATE_STOPPED) {
            state = STATE_STOPPED;
            if (notify && currentSessionCallback != null) {
                currentSessionCallback.updatePlaybackState(STATE_STOPPED);
            }
        }
    }

    private long currentPosition() {
        if (!isPlaying()) {
            return positionMs;
        }
        return Math.min(positionMs + SystemClock.elapsedRealtime() - resumedAt, durationMs(loadedAudio));
    }

    private void onTick() {
        if (!isPlaying()) {
            return;
        }
        long position = currentPosition();
        if (currentSessionCallback != null) {
            currentSessionCallback.currentSeekBarPosition((int) position);
        }
        if (position >= durationMs(loadedAudio)) {
            positionMs = position;
            setState(STATE_STOPPED);
            if (currentSessionCallback != null) {
                currentSessionCallback.playSongComplete();
            }
            onSkipToNext();
            return;
        }
        handler.postDelayed(tick, TICK_MS);
    }

    private void setState(int newState) {
        state = newState;
        if (currentSessionCallback != null) {
            currentSessionCallback.updatePlaybackState(newState);
        }
    }

    private static boolean sameTrack(MediaMetaData a, MediaMetaData b) {
        if (a == b) {
            return true;
        }
        return a != null && b != null && a.getMediaId() != null && a.getMediaId().equalsIgnoreCase(b.getMediaId());
    }

    private static long durationMs(MediaMetaData audio) {
        String text = audio == null ? null : audio.getMediaDuration();
        if (text == null || text.trim().isEmpty()) {
            return DEFAULT_DURATION_MS;
        }
        try {
            long seconds = 0;
            for (String part : text.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
            return seconds > 0 ? seconds * 1000 : DEFAULT_DURATION_MS;
        } catch (NumberFormatException e) {
            return DEFAULT_DURATION_MS;
        }
    }
}
