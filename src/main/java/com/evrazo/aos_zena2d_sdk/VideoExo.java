/*
 * Plays a video ad through an ExoPlayer drawn on a SurfaceView, and reports clicks, completion and
 * load failures to Zena2d and ListenerManager. createView builds the surface and the player, then
 * loads the file. From there the player listener drives the flow: on a READY state while playback
 * is held, it calls setReady, which sizes the surface, restores the saved position, starts
 * playback and records the impression. The isPause flag gates that READY handling; it starts true,
 * is cleared in onResume, and is set again in onPause or setVideoPause, while setStop saves the
 * position into seek for the next setReady. onDestroy releases the player and drops the surface.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class VideoExo extends Video {

    //region Field
    private Player.EventListener playerListener;

    private SimpleExoPlayer exoPlayer;
    private SurfaceView surface;

    /**
     * Starts true, so READY events that arrive before onResume are ignored.
     */
    private boolean isPause = true;
    //endregion

    @Override
    protected void setListener() {
        playerListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) { }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }

            @Override
            public void onLoadingChanged(boolean isLoading) { }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // BUFFERING removes the timer, READY either runs setReady or restarts the timer,
                // and ENDED is skipped once isPlayComplete is set.
                switch (playbackState) {
                case Player.STATE_BUFFERING:
                    removeTimer();
                    break;
                case Player.STATE_READY:
                    if (isPause) { return; }
                    // setReady returns true only when it has just set up and started playback
                    // itself. When playback was already requested, for example READY again after
                    // buffering, it returns false, and the dialog is stopped and the timer set
                    // again here.
                    if (setReady()) { return; }
                    Zena2d.getInstance().stopDialog();
                    setTimer(getDuration());
                    break;
                case Player.STATE_ENDED:
                    if (isPlayComplete) { return; }
                    // Set before the other calls, so a repeated ENDED event does not open the ad a
                    // second time.
                    isPlayComplete = true;
                    timeFinish();
                    Zena2d.getInstance().adOpen(bidInfo);
                    // Marks the ad as clicked, so the next setReady after completion calls
                    // onBackPressed instead of replaying.
                    isClick = true;
                    break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) { }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

            @Override
            public void onPlayerError(ExoPlaybackException error) { }

            @Override
            public void onPositionDiscontinuity(int reason) { }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

            @Override
            public void onSeekProcessed() { }
        };
    }

    @Override
    protected void setVideoPause(boolean isPause) {
        this.isPause = isPause;
        // While isPause is true the READY handler returns early, so no setup or timer runs.
        exoPlayer.setPlayWhenReady(!isPause);
    }

    @Override
    protected int getDuration() { return (int) exoPlayer.getDuration(); }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void createView(ViewGroup vgVideo, ViewGroup vgMain) {
        surface = new SurfaceView(this);
        surface.setId(Util.getUniqueId());
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // With a missing view or event the click is still reported, with an empty position
                // string.
                if (view == null || event == null) {
                    Zena2d.getInstance().adClick(product, medID, bidInfo, "");
                    return false;
                }
                // Events other than ACTION_UP are consumed, so the gesture keeps being delivered;
                // only a release inside the view's hit rectangle counts as a click.
                if (event.getActionMasked() != MotionEvent.ACTION_UP) { return true; }
                view.getHitRect(hitRect);
                if (!Util.isHit(event.getX(), event.getY(), hitRect)) { return true; }
                Zena2d.getInstance().adClick(product, medID, bidInfo, Util.posToStr(event.getX(), event.getY()));
                isClick = true;
                return false;
            }
        });
        // Added before its layout params are read below; addView gives the child default params,
        // so getLayoutParams returns them there.
        vgVideo.addView(surface);

        setCommon(vgMain);

        // EXO 플레이어
        exoPlayer = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(this),
                new DefaultTrackSelector(),
                new DefaultLoadControl()
        );
        // The surface and the listener are attached before loadVideo is called.
        exoPlayer.setVideoSurfaceView(surface);                 // UI 바인딩
        exoPlayer.addListener(playerListener);                  // 이벤트 리스너 연결
        loadVideo();

        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        // The surface stays 0 by 0 until setReady knows the video format and calls setVideoScale.
        lp.width = 0;
        lp.height = 0;
        surface.setLayoutParams(lp);
    }

    @Override
    protected void loadVideo() {
        // The file name is the first MatNames entry of bidInfo. A true result from
        // FileManager.loadVideo ends here; otherwise NOT_FILE is reported for this product.
        if (FileManager.loadVideo(FileManager.getFile(Util.getValueStr(bidInfo, "MatNames", 0)), exoPlayer, getApplicationContext())) { return; }

        // 영상 불러오지 못함.
        ListenerManager.getInstance().getMainListener().onError(product, Config.NOT_FILE, "");
    }

    @Override
    protected int getSeek() { return (int) exoPlayer.getCurrentPosition(); }

    private boolean setReady() {
        // Returns false without any setup when the player is gone, is already set to play, or has
        // no video format yet.
        if (exoPlayer == null || exoPlayer.getPlayWhenReady()) { return false; }

        Format format = exoPlayer.getVideoFormat();
        if (format == null) { return false; }

        Zena2d.getInstance().stopDialog();
        setVideoScale(surface, format.width, format.height);
        setTimer(getDuration());
        setMute();
        if (ethMark != null) { ethMark.setVisibility(View.VISIBLE); }
        if (isPlayComplete) {
            // After completion, playback restarts 100 ms before the saved position; if the ad was
            // clicked, the activity is closed instead and false is returned.
            exoPlayer.seekTo(seek - 100);
            if (isClick) {
                isClick = false;
                onBackPressed();
                return false;
            }
        } else { exoPlayer.seekTo(seek); }
        exoPlayer.setPlayWhenReady(true);
        setImpression();
        // setImpression has already run by here, even when isCloseDialog then pauses playback.
        if (isCloseDialog) { videoPause(); }
        return true;
    }

    private void setVideoScale(View view, int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        Point p = Util.getDisplaySize(this);
        // These are the screen-to-video ratios per axis, and the smaller one decides the fit.
        // Example: a 1080x1920 screen and a 1920x1080 video give 0.5625 and 1.78, so width fills
        // the parent and height becomes 1080*0.5625 = 607. Equal ratios take the else branch.
        float screenProportionWidth = (float) p.x / videoWidth;
        float screenProportionHeight = (float) p.y / videoHeight;
        // Fit the video inside the screen, keeping its aspect ratio
        if (screenProportionWidth < screenProportionHeight) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = (int) (videoHeight * screenProportionWidth);
        } else {
            lp.width = (int) (videoWidth * screenProportionHeight);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(lp);
    }

    private void setStop() {
        if (exoPlayer == null) { return; }
        // This saved position is what setReady seeks back to.
        seek = exoPlayer.getCurrentPosition();
        exoPlayer.setPlayWhenReady(false);
    }

    private void setRelease() {
        if (exoPlayer == null) { return; }
        // The listener is removed before release, so it gets no more events; setStop, setMute and
        // setReady then see a null exoPlayer and return early.
        exoPlayer.removeListener(playerListener);
        exoPlayer.release();
        exoPlayer = null;
        surface = null;
    }

    @Override
    protected void setMute() {
        if (exoPlayer == null) { return; }
        if (isMute) { exoPlayer.setVolume(0f); }
        else { exoPlayer.setVolume(1f); }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before setReady, so later READY events are handled too; setReady itself does
        // nothing until the player reports a video format.
        isPause = false;
        setReady();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        setStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setRelease();
    }
}
