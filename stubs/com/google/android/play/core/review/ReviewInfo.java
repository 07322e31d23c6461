// Stand-in for Play Core 1.x's ReviewInfo: never handed out here, since there is no Play Store.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
