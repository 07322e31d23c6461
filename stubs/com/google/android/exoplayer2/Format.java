// Stand-in for ExoPlayer 2.9.6 Format (a type in listener signatures).
package com.google.android.exoplayer2;

public final class Format {
}
