/* Stand-in for ExoPlayer 2.11 (not served here): keeps the playlist and play state, decodes no sound. */
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;
}
