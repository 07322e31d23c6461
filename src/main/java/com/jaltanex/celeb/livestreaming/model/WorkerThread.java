/*
 * Runs a Looper on its own thread and posts every engine call onto it, so setup, join, leave and
 * preview run one at a time in the order they were requested. Callers must call start() and then
 * waitForReady() before any posting method, because handler stays null until run() creates it. The
 * thread also owns the EngineConfig and the MyEngineEventHandler whose callback object the engine
 * receives when it is first created.
 */
package com.jaltanex.celeb.livestreaming.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Background thread with its own Looper on which the live-streaming engine work runs.
 */
public class WorkerThread extends Thread {

    public final Context context;
    public Handler handler;
    /**
     * Written after handler and volatile, so a thread that sees true also sees the handler.
     */
    public volatile boolean ready;

    private final EngineConfig engineConfig = new EngineConfig();
    private final MyEngineEventHandler engineEventHandler = new MyEngineEventHandler();
    private RtcEngine rtcEngine;

    public WorkerThread(Context context) {
        this.context = context;
    }

    /**
     * Blocks the caller until run() has prepared the Looper and its handler.
     */
    public final void waitForReady() {
        while (!ready) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted waiter restores its interrupt flag and returns at once, so ready
                // may still be false at that point.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        // Bound to this thread's Looper, so every Runnable posted below runs here, one after
        // another in post order.
        handler = new Handler(Looper.myLooper());
        ready = true;
        Looper.loop();
    }

    public EngineConfig getEngineConfig() {
        return engineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return engineEventHandler;
    }

    /**
     * The engine is made on first use, as a live-broadcast channel member with video.
     */
    public synchronized RtcEngine getRtcEngine() {
        // synchronized, so concurrent first calls still create only one engine; later calls return
        // that same instance.
        if (rtcEngine == null) {
            // The shared event handler is registered at creation, so screens added to it later
            // still receive events.
            rtcEngine = RtcEngine.create(context, context.getString(R.string.agora_app_id), engineEventHandler.rtcEventHandler);
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            rtcEngine.enableVideo();
        }
        return rtcEngine;
    }

    /**
     * The role is kept at once, so the screen can read it back while the engine is set up here.
     */
    public final void configEngine(final int clientRole, final VideoEncoderConfiguration.VideoDimensions dimensions) {
        engineConfig.clientRole = clientRole;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Frame rate, bitrate and orientation are fixed; only the size follows the chosen
                // dimensions.
                getRtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(dimensions,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, VideoEncoderConfiguration.STANDARD_BITRATE,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
                getRtcEngine().setClientRole(clientRole);
            }
        });
    }

    /**
     * Joins with the token the last Agora key request stored.
     */
    public final void joinChannel(final String channel, final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the task runs, not when joinChannel is called; the value is null if
                // nothing was stored.
                String token = PPSharedPreference.getInstance().getPreferences().getString("agora_token", null);
                getRtcEngine().joinChannel(token, channel, "", uid);
                // Recorded only after the join call returns on this thread, so a read right after
                // joinChannel() may still show the previous channel.
                engineConfig.channel = channel;
            }
        });
    }

    public final void leaveChannel(final String channel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getRtcEngine().leaveChannel();
                // Cleared after leaving, so channel is null between a leave and the next join.
                engineConfig.channel = null;
            }
        });
    }

    public final void preview(final boolean start, final SurfaceView view, final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    // The canvas is bound before startPreview within one task, so the preview
                    // starts with this view and uid.
                    getRtcEngine().setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    getRtcEngine().startPreview();
                } else {
                    getRtcEngine().stopPreview();
                }
            }
        });
    }
}
