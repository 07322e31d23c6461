/*
 * Extends the platform ChangeBounds transition so that each view it captures also goes through
 * ImageTransitionCompatHelper. The helper adds to the captured value maps and is given the bounds
 * animator to build the final animator. The property list reported to the framework is routed
 * through the helper as well.
 */
package com.appeaser.imagetransitionlibrary;

import android.animation.Animator;
import android.content.Context;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * {@link ChangeBounds} transition that hands value capture and animator creation
 * on to {@link ImageTransitionCompatHelper}.
 */
public class ImageTransition extends ChangeBounds {

  public ImageTransition() {
    super();
  }

  public ImageTransition(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void captureEndValues(TransitionValues transitionValues) {
    // The bounds are recorded by super first, so the map already holds the ChangeBounds values
    // when the helper sees it.
    super.captureEndValues(transitionValues);

    ImageTransitionCompatHelper.captureValues(transitionValues.view, transitionValues.values);
  }

  @Override
  public void captureStartValues(TransitionValues transitionValues) {
    super.captureStartValues(transitionValues);

    ImageTransitionCompatHelper.captureValues(transitionValues.view, transitionValues.values);
  }

  @Override
  public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
    // A side is null when the view is missing at the start or end of the scene change; returning
    // null means no animation runs for that view.
    if (startValues == null || endValues == null) {
      return null;
    }
    Animator changeBounds = super.createAnimator(sceneRoot, startValues, endValues);
    return ImageTransitionCompatHelper.createAnimator(changeBounds, sceneRoot, endValues.view, startValues.values, endValues.values);
  }

  @Override
  public String[] getTransitionProperties() {
    // ChangeBounds's own property names are handed to the helper, and its result is the list the
    // framework receives.
    String[] defaultTransitionProperties = super.getTransitionProperties();
    return ImageTransitionCompatHelper.getTransitionProperties(defaultTransitionProperties);
  }
}
