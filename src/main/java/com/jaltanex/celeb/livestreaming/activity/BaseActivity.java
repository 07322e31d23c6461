/*
 * Base for live-streaming screens that share one engine worker held by the application object.
 * onCreate starts the worker, and onPostCreate calls initUiAndEvents once the subclass's onCreate
 * has set its views. onDestroy calls deInitUiAndEvents before the platform teardown. The accessors
 * fetch the worker from the application on every call, so they all see the same shared worker.
 */
package com.jaltanex.celeb.livestreaming.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.livestreaming.model.EngineConfig;
import com.jaltanex.celeb.livestreaming.model.MyEngineEventHandler;
import com.jaltanex.celeb.livestreaming.model.WorkerThread;

import io.agora.rtc.RtcEngine;

/**
 * A live screen on the app's engine worker: its UI and events are set up once its views exist
 * and torn down when it is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The worker is started as soon as super.onCreate returns, so a subclass can use worker()
        // in its onCreate after calling super.
        super.onCreate(savedInstanceState);
        ((RazrApplication) getApplication()).startWorkerThread();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initUiAndEvents();
    }

    @Override
    protected void onDestroy() {
        // Subclass teardown runs before super.onDestroy, while the activity is still alive.
        deInitUiAndEvents();
        super.onDestroy();
    }

    protected abstract void initUiAndEvents();

    protected abstract void deInitUiAndEvents();

    protected final WorkerThread worker() {
        return ((RazrApplication) getApplication()).getWorkerThread();
    }

    protected final EngineConfig config() {
        // Each call goes through worker(), so the config, engine and handler come from the worker
        // the application holds at that moment.
        return worker().getEngineConfig();
    }

    protected final RtcEngine rtcEngine() {
        return worker().getRtcEngine();
    }

    protected final MyEngineEventHandler event() {
        return worker().eventHandler();
    }

    /**
     * Screens that show the network state override these two.
     */
    public void onNetworkQualityChanged(int quality) {
    }

    public void onConnectionStateChanged(int uid, int reason, int state) {
    }
}
