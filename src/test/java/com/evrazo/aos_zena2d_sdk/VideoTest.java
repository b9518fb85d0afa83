/*
 * Tests of the video screen. A progress dialog shows while the video prepares, and the surface is
 * sized to the video's aspect. The end of the 2 s video sends watch and reward, then opens the
 * campaign. Back pauses behind a dialog that can resume play, and a missing file is reported
 * through onError.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

public class VideoTest extends ZenaTest {

    /** The test video is 64x36 and 2 s long. */
    private VideoExo play() throws Exception {
        init();
        ready(Zena2d.VIDEO, "https://example.com/video", "coin", 0, "v.mp4", Files.readAllBytes(Paths.get("src/test/resources/video.mp4")));
        VideoExo screen = createScreen(Zena2d.VIDEO, VideoExo.class).get();
        assertNotNull(ShadowProgressDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void theVideoPlaysToTheEndAndRewards() throws Exception {
        VideoExo screen = play();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        SurfaceView surface = field(screen, "surface");
        Point display = Util.getDisplaySize(screen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().width);
        // Full width, with the height set by the 64:36 ratio: a display 480 px wide gives 36 × 480
        // / 64 = 270.
        assertEquals((int) (36f * display.x / 64f), surface.getLayoutParams().height);

        // At 1.9 s the video has not ended, so there is no watch report yet; 0.2 s more passes the
        // 2 s end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        idle(300);
        assertTrue(server.received(Config.getWatchPath()).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await("onReward:2:coin:0");

        assertEquals(1, server.received(Config.getImpressionPath()).size());
        assertEquals(1, server.received(Config.getWatchPath()).size());
        assertTrue(screen.isFinishing());
        // After the end, the screen finishes and opens the campaign URL.
        assertEquals("https://example.com/video", nextStarted().getDataString());
    }

    @Test
    public void backBeforeTheEndPausesAndAsks() throws Exception {
        VideoExo screen = play();
        SimpleExoPlayer player = field(screen, "exoPlayer");
        // the controls' layer: the countdown, the mute button, the close button and the marks
        ((ViewGroup) content(screen).getChildAt(1)).getChildAt(1).performClick();
        assertEquals(0f, player.getVolume(), 0f);

        screen.onBackPressed();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(player.getPlayWhenReady());
        // While the dialog is up, three seconds pass without a watch report and without the screen
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idle(300);
        assertTrue(server.received(Config.getWatchPath()).isEmpty());
        assertFalse(screen.isFinishing());

        // The negative button resumes play.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void aMissingFileIsReported() {
        init();
        // bidInfo names a file that the cache does not hold.
        Intent intent = new Intent(client.get(), VideoExo.class).putExtra("medID", "med2").putExtra("bidInfo", "{\"MatNames\":[\"none.mp4\"]}");

        Robolectric.buildActivity(VideoExo.class, intent).setup();

        // The error is NOT_FILE, with empty data.
        assertTrue(calls.contains("onError:2:NOT_FILE:"));
    }
}
