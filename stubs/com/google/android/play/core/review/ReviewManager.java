// Stand-in for Play Core 1.x's ReviewManager: the in-app review flow; here every request fails (no Play Store).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forException(new IllegalStateException("Play Store is not available."));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.forException(new IllegalStateException("Play Store is not available."));
    }
}
