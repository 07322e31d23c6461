/*
 * Does the same reset and restore of TransitionImageView rounding as ImageTransitionUtil, but the
 * two levels are public fields of the instance. The caller sets maxProgress and minProgress before
 * the transition; both default to 0, and then every matched view ends at 0.
 */
package com.appeaser.imagetransitionlibrary;

import android.view.View;

import androidx.core.app.SharedElementCallback;

import java.util.List;

public final class RoundingProgressCallback extends SharedElementCallback {

    /**
     * Compared by exact equality with the view's progress, which setRoundingProgress clamps to
     * 0..1. A maxProgress of 1.5 therefore never matches at the start, and the end leaves views at
     * 1.
     */
    public float maxProgress;
    public float minProgress;

    @Override
    public void onSharedElementStart(List<String> sharedElementNames, List<View>
            sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);

        for (View sharedElement : sharedElements) {
            if (sharedElement instanceof TransitionImageView) {
                final TransitionImageView transitionImageView = ((TransitionImageView) sharedElement);

                // A view at the max rounding is set back to the min rounding
                if (transitionImageView.getRoundingProgress() == maxProgress) {
                    transitionImageView.setRoundingProgress(minProgress);
                }
            }
        }

    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames, List<View>
            sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);

        for (View sharedElement : sharedElements) {
            if (sharedElement instanceof TransitionImageView) {
                final TransitionImageView transitionImageView = ((TransitionImageView) sharedElement);

                transitionImageView.setRoundingProgress(maxProgress);
            }
        }
    }
};
