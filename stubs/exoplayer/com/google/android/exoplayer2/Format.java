/*
 * Stand-in for ExoPlayer 2.6.1, which no registry here serves: only the members that the SDK calls.
 */
package com.google.android.exoplayer2;

public final class Format {

    /**
     * Only width and height here; ExoPlayer's Format also carries the MIME type, bitrate, frame
     * rate and more.
     */
    public final int width;
    public final int height;

    public Format(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
