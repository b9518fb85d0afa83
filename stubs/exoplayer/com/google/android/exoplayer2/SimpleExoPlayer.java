/*
 * Stand-in for ExoPlayer 2.6.1, which no registry here serves: only the members that the SDK calls.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays nothing: it keeps the position on the main looper's clock. prepare reads the file and goes
 * from IDLE to READY, the end of the duration gives ENDED, and each change of playWhenReady or of
 * the state is reported to the listeners on the main looper, as ExoPlayer does.
 */
public class SimpleExoPlayer implements Player {

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };
    private int state = STATE_IDLE;
    private boolean playWhenReady = false;
    private long durationMs = TIME_UNSET;
    private Format format;
    private long positionMs = 0;
    private long startedAt = 0;
    private float volume = 1f;

    /**
     * Takes none of the renderers, track selector and load control that ExoPlayer's constructor
     * needs.
     */
    SimpleExoPlayer() {
    }

    /**
     * Loads synchronously and goes straight to READY, without the BUFFERING state or the
     * onTimelineChanged and onTracksChanged calls that ExoPlayer makes while preparing.
     */
    public void prepare(MediaSource mediaSource) {
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        try {
            source.load();
        } catch (final IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(e));
                    }
                }
            });
            return;
        }
        durationMs = source.getDurationMs();
        format = source.getFormat();
        setState(STATE_READY);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ignores the view, so nothing is drawn, unlike ExoPlayer, which renders video to its surface.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        changed();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Sends neither onPositionDiscontinuity nor onSeekProcessed, though ExoPlayer reports both
     * after a seek.
     */
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, Math.min(positionMs, durationMs));
        startedAt = SystemClock.uptimeMillis();
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            schedule();
        }
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (!isPlaying()) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - startedAt);
    }

    public Format getVideoFormat() {
        return format;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    private void setState(int state) {
        positionMs = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.state = state;
        changed();
    }

    private void changed() {
        schedule();
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    private void schedule() {
        handler.removeCallbacks(end);
        if (isPlaying()) {
            handler.postDelayed(end, durationMs - positionMs);
        }
    }
}
