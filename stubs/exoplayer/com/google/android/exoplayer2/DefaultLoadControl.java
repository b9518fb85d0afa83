/*
 * Stand-in for ExoPlayer 2.6.1, which no registry here serves: only the members that the SDK calls.
 */
package com.google.android.exoplayer2;

/**
 * Empty in this stub, unlike ExoPlayer's, which decides when to buffer media.
 */
public class DefaultLoadControl implements LoadControl {
}
