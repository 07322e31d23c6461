// Stand-in for ExoPlayer 2.9.6 LoadControl.
package com.google.android.exoplayer2;

public interface LoadControl {
}
