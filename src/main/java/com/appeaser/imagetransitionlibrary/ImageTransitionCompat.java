/*
 * Does the same work as ImageTransition but on the AndroidX ChangeBounds, so it can run in
 * androidx.transition scenes. Values captured at both ends pass through
 * ImageTransitionCompatHelper, and the helper is given the bounds animator from super along with
 * both value maps.
 */
package com.appeaser.imagetransitionlibrary;

import android.animation.Animator;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionValues;

public class ImageTransitionCompat extends ChangeBounds {

    @Override
    public void captureEndValues(@NonNull TransitionValues transitionValues) {
        super.captureEndValues(transitionValues);

        ImageTransitionCompatHelper.captureValues(transitionValues.view, transitionValues.values);
    }

    @Override
    public void captureStartValues(@NonNull TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);

        ImageTransitionCompatHelper.captureValues(transitionValues.view, transitionValues.values);
    }

    @Override
    public Animator createAnimator(@NonNull ViewGroup sceneRoot, @NonNull TransitionValues startValues,
                                   @NonNull TransitionValues endValues) {
        // Unlike ImageTransition, the bounds animator is built before the null check, and when
        // either side is missing it is returned as it stands instead of null.
        Animator changeBounds = super.createAnimator(sceneRoot, startValues, endValues);
        if (startValues == null || endValues == null) {
            return changeBounds;
        }
        return ImageTransitionCompatHelper.createAnimator(changeBounds, sceneRoot, endValues.view, startValues.values, endValues.values);
    }

    @Override
    public String[] getTransitionProperties() {
        // The helper receives ChangeBounds's own property names, and whatever it returns is the
        // list the framework sees.
        String[] defaultTransitionProperties = super.getTransitionProperties();
         return ImageTransitionCompatHelper.getTransitionProperties(defaultTransitionProperties);
    }
}
