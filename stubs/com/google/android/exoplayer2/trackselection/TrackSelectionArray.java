// Stand-in for ExoPlayer 2.9.6 TrackSelectionArray (a type in listener signatures).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
