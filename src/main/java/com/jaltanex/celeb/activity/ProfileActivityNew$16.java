package com.jaltanex.celeb.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Reports load progress as a percent, for example 50 of 200 gives 25.
 */
public class ProfileActivityNew$16 implements ImageLoadingProgressListener {
    public ProfileActivityNew activity;

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        activity.imageProgressBar.setProgress(Math.round(100.0f * current / total));
    }
}
