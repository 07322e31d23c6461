/*
 * Drives a WaveView with three property animations that start and stop as one set. The constructor
 * builds the set once; startWaves turns the wave on and plays it, and stopWaves ends it.
 */
package com.jaltanex.celeb.commonclasses;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.gelitenight.waveview.library.WaveView;

import java.util.ArrayList;
import java.util.List;

public class WaveHelper {
	public AnimatorSet waveAnimatorSet;
	public WaveView waveView;

	public WaveHelper(WaveView waveView) {
		this.waveView = waveView;
		initAnimators();
	}

	public void stopWaves(){
		if (waveAnimatorSet!=null){
			waveAnimatorSet.end();
		}
	}

	public final void initAnimators() {
		List<Animator> animators = new ArrayList<>();

		// Shifts the wave phase from 0 to 1 every second, linearly and without end, so the wave
		// scrolls continuously.
		ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
		waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
		waveShiftAnim.setDuration(1000);
		waveShiftAnim.setInterpolator(new LinearInterpolator());
		animators.add(waveShiftAnim);

		ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0f, 0.5f);
		// A duration of 0 sets the water level to half the view as soon as the set starts.
		waterLevelAnim.setDuration(0);
		waterLevelAnim.setInterpolator(new DecelerateInterpolator());
		animators.add(waterLevelAnim);

		// Amplitude grows from nearly flat to 0.05 over five seconds, so the waves swell in
		// gradually.
		ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.0001f, 0.05f);
		amplitudeAnim.setDuration(5000);
		amplitudeAnim.setInterpolator(new LinearInterpolator());
		animators.add(amplitudeAnim);

		waveAnimatorSet = new AnimatorSet();
		waveAnimatorSet.playTogether(animators);
	}

	public void startWaves(){
		waveView.setShowWave(true);
		if(waveAnimatorSet != null) {
			waveAnimatorSet.start();
		}
	}
}
