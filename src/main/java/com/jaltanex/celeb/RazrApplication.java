/*
 * Starts process-wide services once per process: it stores a static context, sets up Google
 * Analytics, the Facebook SDK, the image loader, Firebase Analytics and Remote Config, records
 * install versus update through a stored flag, and then starts Branch and MoEngage. The static
 * fields filled in onCreate are read later through getAppContext and getTracker. The class
 * registers itself for activity lifecycle callbacks, and only the resume callback acts. A worker
 * thread is created on request and shared through synchronized accessors.
 */
package com.jaltanex.celeb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.livestreaming.model.WorkerThread;
import com.jaltanex.celeb.utils.BranchUtil;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class RazrApplication extends Application implements Application.ActivityLifecycleCallbacks{

    /**
     * Null until startWorkerThread runs, and getWorkerThread returns it as is, so callers before
     * that see null.
     */
    public WorkerThread workerThread;

    public static GoogleAnalytics analytics;
    public static FirebaseAnalytics firebaseAnalytics;
    public static FirebaseRemoteConfig remoteConfig;
    public static String packageName;

    /**
     * Shared across the process and created lazily by getTracker.
     */
    public static Tracker tracker;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so classes in secondary dex files
        // can load before onCreate runs.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getAppContext already returns this instance during the remaining
        // setup steps.
        appContext = this;
        registerActivityLifecycleCallbacks(this);
        analytics=GoogleAnalytics.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        packageName=getApplicationContext().getPackageName();

        initImageLoader(getApplicationContext());

        firebaseAnalytics=FirebaseAnalytics.getInstance(this);
        remoteConfig=FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings remoteConfigSettings=new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(remoteConfigSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // The stored flag is false only until the else branch writes it, so the first launch
        // reports an install and every later launch reports an update.
        if(PPSharedPreference.getInstance().isUpdate()){
            Log.d("RazrApplication","Update");
            // App Did Update
            MoEngageUtil.trackAppStatus(getApplicationContext(),false);
        }
        else {
            Log.d("RazrApplication","Install");
            // App Did Install
            MoEngageUtil.trackAppStatus(getApplicationContext(),true);
            PPSharedPreference.getInstance().setUpdate(true);
        }

        // Branch object initialization
        BranchUtil.getInstance().initBranch(this);

        // MoEngage Integration
        MoEngageUtil.initMoEngage(this);
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3 ).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    public static Context getAppContext() {
        return RazrApplication.appContext;
    }
    public static volatile Context appContext;

    synchronized public Tracker getTracker()
    {
        // Relies on analytics having been set in onCreate, and synchronization keeps concurrent
        // callers from creating two trackers.
        if (tracker==null)
        {
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    synchronized public WorkerThread getWorkerThread() {
        return this.workerThread;
    }

    synchronized public void startWorkerThread() {
        if (this.workerThread == null) {
            this.workerThread = new WorkerThread(getApplicationContext());
            this.workerThread.start();
            // Blocks the caller until the new thread is ready, so a later getWorkerThread returns
            // a usable thread, and repeat calls do nothing once it exists.
            this.workerThread.waitForReady();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Reports each resumed screen to MoEngage by its simple class name.
        MoEngageUtil.trackActivityEntered(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
