/*
 * Adds a rounding-progress property to image transitions. captureValues records a
 * TransitionImageView's rounding progress under one key, and getTransitionProperties appends that
 * key to a transition's property list. createAnimator combines the rounding change with a bounds
 * animator. Both start and end values must be captured before createAnimator runs; if either is
 * absent or they are equal, it returns the bounds animator alone.
 */
package com.appeaser.imagetransitionlibrary;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Map;

/**
 * Rounding capture and animation shared by {@link ImageTransition} and {@link ImageTransitionCompat}.
 */
final class ImageTransitionCompatHelper {

    /**
     * Key for the rounding progress in both captured value maps; createAnimator reads it back from
     * each map.
     */
    static final String PROPNAME_ROUNDING = "imagetransition:rounding";

    private ImageTransitionCompatHelper() {
    }

    /**
     * Captures the rounding progress of a {@link TransitionImageView}.
     */
    static void captureValues(View view, Map<String, Object> values) {
        // Other view types add nothing, so createAnimator finds null for them and skips rounding.
        if (view instanceof TransitionImageView) {
            values.put(PROPNAME_ROUNDING, ((TransitionImageView) view).getRoundingProgress());
        }
    }

    /**
     * Runs the bounds change together with the change of rounding between the captured values.
     */
    static Animator createAnimator(Animator changeBounds, ViewGroup sceneRoot, View view, Map<String, Object> startValues,
                      Map<String, Object> endValues) {
        Float start = (Float) startValues.get(PROPNAME_ROUNDING);
        Float end = (Float) endValues.get(PROPNAME_ROUNDING);
        // For example, start 0f and end 1f animate, while 1f and 1f return changeBounds unchanged,
        // which may itself be null.
        if (start == null || end == null || start.equals(end)) {
            return changeBounds;
        }
        Animator rounding = ObjectAnimator.ofFloat(view, TransitionImageView.ROUNDING_PROGRESS_PROPERTY, start, end);
        if (changeBounds == null) {
            return rounding;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(changeBounds, rounding);
        return set;
    }

    /**
     * The given property names plus the rounding.
     */
    static String[] getTransitionProperties(String[] properties) {
        // copyOf leaves the input array untouched; for example, {"a","b"} becomes
        // {"a","b",PROPNAME_ROUNDING}.
        String[] all = Arrays.copyOf(properties, properties.length + 1);
        all[properties.length] = PROPNAME_ROUNDING;
        return all;
    }
}
