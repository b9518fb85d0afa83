/*
 * Stand-in for ExoPlayer 2.6.1, which no registry here serves: only the members that the SDK calls.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * Ignores both arguments, unlike ExoPlayer, which builds data sources from them.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
