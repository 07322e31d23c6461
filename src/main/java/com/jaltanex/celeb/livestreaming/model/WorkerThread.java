package com.jaltanex.celeb.livestreaming.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Background thread with its own Looper on which the live-streaming engine work runs.
 */
public class WorkerThread extends Thread {

    public final Context context;
    public Handler handler;
    public volatile boolean ready;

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
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper());
        ready = true;
        Looper.loop();
    }
}
