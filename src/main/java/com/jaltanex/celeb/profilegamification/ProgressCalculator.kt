/*
 * Tallies which of seven profile items are done and shows the result on a progress bar and label;
 * set the has flags, then call updateProgress.
 */
package com.jaltanex.celeb.profilegamification

import android.animation.ObjectAnimator
import android.widget.ProgressBar
import android.widget.TextView

import com.jaltanex.celeb.utils.Utils

    class ProgressCalculator(val progressBar: ProgressBar, val percentText: TextView) {

    var hasAvatar = false
    var hasCover = false
    var hasInterests = false
    var hasLocation = false
    var hasBirthday = false
    var hasBio = false
    var hasExtraBonus = false

    // Number of profile steps counted toward completion
    val maxSteps = 7

    /**
     * Each true flag adds one, so avatar, bio and location give 3, which then passes through
     * Utils.limit with maxSteps.
     */
    fun computePercent(): Int {
        var count = 0
        if (hasAvatar) count++
        if (hasCover) count++
        if (hasInterests) count++
        if (hasLocation) count++
        if (hasBirthday) count++
        if (hasBio) count++
        if (hasExtraBonus) count++
        return Utils.limit(count, maxSteps)
    }

    fun updateProgress() {
        val percent = computePercent()
        ObjectAnimator.ofInt(progressBar, "progress", percent)
            .setDuration(200)
            .start()
        progressBar.progress = percent
        // The label shows the same value the bar receives, so 3 displays as "3%".
        percentText.text = "$percent%"
    }
}
