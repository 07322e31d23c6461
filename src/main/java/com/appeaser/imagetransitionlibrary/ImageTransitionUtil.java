/*
 * Provides one shared SharedElementCallback that switches TransitionImageView shared elements
 * between square and fully rounded corners. When a shared element transition starts, views that
 * are fully rounded are set to no rounding. When it ends, every such view is set back to full
 * rounding. Views of other types are skipped.
 */
package com.appeaser.imagetransitionlibrary;

import android.view.View;

import androidx.core.app.SharedElementCallback;

import java.util.List;

/**
 * Shared element callback that resets and restores the rounding of {@link TransitionImageView} elements.
 */
public class ImageTransitionUtil {

  /**
   * The callback keeps no fields of its own, so the one instance can be registered on any number
   * of screens.
   */
  public static SharedElementCallback SHARED_ELEMENT_CALLBACK = new SharedElementCallback() {

    @Override
    public void onSharedElementStart(List<String> sharedElementNames, List<View>
        sharedElements, List<View> sharedElementSnapshots) {
      super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);

      for (View sharedElement : sharedElements) {
        if (sharedElement instanceof TransitionImageView) {
          // MAX and MIN are 1 and 0. The exact float match works because setRoundingProgress
          // clamps, so a value such as 1.3 is stored as exactly 1, while 0.99 is left untouched
          // here.
          final TransitionImageView transitionImageView = ((TransitionImageView) sharedElement);

          // A fully rounded view is set back to no rounding
          if (transitionImageView.getRoundingProgress() ==
              TransitionImageView.RoundingProgress.MAX.getValue()) {
            transitionImageView.setRoundingProgress(TransitionImageView.RoundingProgress.MIN.getValue());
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

          // Set without checking the current value; setRoundingProgress returns early when the
          // view is already at 1, so no rebuild happens then.
          transitionImageView.setRoundingProgress(TransitionImageView.RoundingProgress.MAX.getValue());
        }
      }
    }
  };
}
