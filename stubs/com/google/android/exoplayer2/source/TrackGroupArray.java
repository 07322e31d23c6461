// Stand-in for ExoPlayer 2.9.6 TrackGroupArray (a type in listener signatures).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
