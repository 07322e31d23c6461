// Stand-in for ExoPlayer 2.9.6 SimpleExoPlayer: no decoding; every media item (window) lasts DEFAULT_DURATION_MS (30 s, settable) so playback ends and playlists advance.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    public static long DEFAULT_DURATION_MS = 30_000;
    private static final long PREPARE_DELAY_MS = 300;
    private static final long TICK_MS = 100;

    private interface Notification {
        void notify(Player.EventListener listener);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoRendererEventListener> videoListeners = new CopyOnWriteArrayList<>();
    private final List<PlayerMessage> messages = new ArrayList<>();
    private final TrackSelector trackSelector;
    private final Runnable tick = this::onTick;

    private int windowCount;
    private boolean looping;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    private boolean released;
    private int windowIndex;
    private long basePositionMs;
    private long baseRealtimeMs;
    private long lastTickPositionMs = -1;
    private int prepareToken;
    private boolean ticking;
    private float volume = 1f;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        windowCount = countWindows(mediaSource);
        looping = mediaSource instanceof LoopingMediaSource;
        windowIndex = 0;
        basePositionMs = 0;
        baseRealtimeMs = SystemClock.elapsedRealtime();
        lastTickPositionMs = -1;
        synchronized (messages) {
            messages.clear();
        }
        final int token = ++prepareToken;
        final Timeline timeline = new Timeline(windowCount);
        post(l -> l.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED));
        setLoading(true);
        setState(STATE_BUFFERING);
        // Readiness comes after a fixed 300 ms with nothing loaded; ExoPlayer becomes ready only
        // once enough media has buffered.
        handler.postDelayed(() -> {
            if (token == prepareToken && state == STATE_BUFFERING) {
                becomeReady();
            }
        }, PREPARE_DELAY_MS);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        syncPosition();
        this.playWhenReady = playWhenReady;
        final int s = state;
        post(l -> l.onPlayerStateChanged(playWhenReady, s));
        updateTicking();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        // An out-of-range window is silently ignored here; ExoPlayer throws
        // IllegalSeekPositionException.
        if (released || windowIndex < 0 || (windowCount > 0 && windowIndex >= windowCount)) {
            return;
        }
        boolean windowChanged = windowIndex != this.windowIndex;
        long position = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        if (windowCount > 0) {
            position = Math.min(position, DEFAULT_DURATION_MS);
        }
        this.windowIndex = windowIndex;
        basePositionMs = position;
        baseRealtimeMs = SystemClock.elapsedRealtime();
        lastTickPositionMs = position - 1;
        post(l -> l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
        if (windowChanged && state != STATE_IDLE) {
            post(l -> l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
        }
        post(Player.EventListener::onSeekProcessed);
        if (state == STATE_ENDED && position < DEFAULT_DURATION_MS) {
            final int token = ++prepareToken;
            setState(STATE_BUFFERING);
            handler.postDelayed(() -> {
                if (token == prepareToken && state == STATE_BUFFERING) {
                    becomeReady();
                }
            }, PREPARE_DELAY_MS);
        }
        updateTicking();
    }

    public void stop() {
        if (released) {
            return;
        }
        syncPosition();
        prepareToken++;
        setLoading(false);
        setState(STATE_IDLE);
    }

    public void release() {
        if (released) {
            return;
        }
        syncPosition();
        released = true;
        prepareToken++;
        state = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
        ticking = false;
        listeners.clear();
        videoListeners.clear();
        synchronized (messages) {
            messages.clear();
        }
    }

    @Override
    public void addListener(Player.EventListener listener) {
        if (!released) {
            listeners.addIfAbsent(listener);
        }
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
        if (!released) {
            videoListeners.addIfAbsent(listener);
        }
    }

    @Override
    public PlayerMessage createMessage(PlayerMessage.Target target) {
        // Messages without setHandler run on the main looper here; ExoPlayer's default is its
        // playback thread.
        return new PlayerMessage(this::addMessage, target, windowIndex, handler);
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public int z() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        if (isAdvancing()) {
            long elapsed = SystemClock.elapsedRealtime() - baseRealtimeMs;
            return Math.min(basePositionMs + elapsed, DEFAULT_DURATION_MS);
        }
        return basePositionMs;
    }

    public long getDuration() {
        return windowCount == 0 ? C.TIME_UNSET : DEFAULT_DURATION_MS;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    private void addMessage(PlayerMessage message) {
        if (released) {
            return;
        }
        // Messages with a position are delivered only by the 100 ms tick, so they can arrive up to
        // about 100 ms late; ExoPlayer checks roughly every 10 ms while playing.
        if (message.getPositionMs() == C.TIME_UNSET) {
            message.deliver();
            return;
        }
        synchronized (messages) {
            messages.add(message);
        }
    }

    private void becomeReady() {
        if (trackSelector instanceof MappingTrackSelector) {
            ((MappingTrackSelector) trackSelector).selectTracks();
        }
        setLoading(false);
        // Always reports empty track groups and selections; ExoPlayer reports the tracks of the
        // prepared media.
        post(l -> l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
        setState(STATE_READY);
    }

    private void onTick() {
        ticking = false;
        if (!isAdvancing()) {
            return;
        }
        long position = getCurrentPosition();
        deliverMessages(lastTickPositionMs, position);
        lastTickPositionMs = position;
        if (position >= DEFAULT_DURATION_MS) {
            onWindowEnd();
        }
        updateTicking();
    }

    private void onWindowEnd() {
        if (windowIndex < windowCount - 1 || looping) {
            windowIndex = windowIndex < windowCount - 1 ? windowIndex + 1 : 0;
            basePositionMs = 0;
            baseRealtimeMs = SystemClock.elapsedRealtime();
            lastTickPositionMs = -1;
            post(l -> l.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION));
            if (windowCount > 1) {
                post(l -> l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
            }
        } else {
            basePositionMs = DEFAULT_DURATION_MS;
            setState(STATE_ENDED);
        }
    }

    private void deliverMessages(long fromExclusive, long toInclusive) {
        List<PlayerMessage> due = new ArrayList<>();
        synchronized (messages) {
            for (PlayerMessage m : new ArrayList<>(messages)) {
                long p = m.getPositionMs();
                if (m.getWindowIndex() == windowIndex && p > fromExclusive && p <= toInclusive) {
                    due.add(m);
                    if (m.getDeleteAfterDelivery()) {
                        messages.remove(m);
                    }
                }
            }
        }
        for (PlayerMessage m : due) {
            m.deliver();
        }
    }

    private boolean isAdvancing() {
        return !released && state == STATE_READY && playWhenReady;
    }

    private void syncPosition() {
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        syncPosition();
        if (state == newState) {
            return;
        }
        state = newState;
        final boolean pwr = playWhenReady;
        post(l -> l.onPlayerStateChanged(pwr, newState));
        updateTicking();
    }

    private void setLoading(boolean isLoading) {
        if (loading != isLoading) {
            loading = isLoading;
            post(l -> l.onLoadingChanged(isLoading));
        }
    }

    private void updateTicking() {
        if (isAdvancing() && !ticking) {
            ticking = true;
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void post(Notification notification) {
        final List<Player.EventListener> snapshot = new ArrayList<>(listeners);
        handler.post(() -> {
            for (Player.EventListener l : snapshot) {
                if (listeners.contains(l)) {
                    notification.notify(l);
                }
            }
        });
    }

    private static int countWindows(MediaSource source) {
        if (source instanceof ConcatenatingMediaSource) {
            ConcatenatingMediaSource c = (ConcatenatingMediaSource) source;
            int n = 0;
            for (int i = 0; i < c.getSize(); i++) {
                n += countWindows(c.getMediaSource(i));
            }
            return n;
        }
        if (source instanceof LoopingMediaSource) {
            return countWindows(((LoopingMediaSource) source).getChildSource());
        }
        return source == null ? 0 : 1;
    }
}
