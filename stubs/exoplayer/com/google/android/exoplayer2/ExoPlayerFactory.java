/*
 * Stand-in for ExoPlayer 2.6.1, which no registry here serves: only the members that the SDK calls.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * All three arguments are ignored and a plain SimpleExoPlayer is returned; ExoPlayer builds
     * the player from them.
     */
    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
