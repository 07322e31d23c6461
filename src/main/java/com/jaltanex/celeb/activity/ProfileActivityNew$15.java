package com.jaltanex.celeb.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Toggles imageProgressBar around an image load and shows the profile image view only after the
 * load succeeds.
 */
public class ProfileActivityNew$15 extends SimpleImageLoadingListener {
    public ProfileActivityNew activity;

    @Override
    public void a(String imageUri, View view) {
        activity.imageProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        activity.imageProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        activity.imageProgressBar.setVisibility(View.GONE);
        activity.profileImageTransition.setVisibility(View.VISIBLE);
    }
}
