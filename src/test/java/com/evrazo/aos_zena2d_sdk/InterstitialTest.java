/*
 * Tests of the interstitial screen. createAd needs a ready, unexpired bid. The screen reports its
 * impression and opens the campaign URL on a click, paying a reward only when the campaign has
 * rewards, and it closes through its button. The client's resume relaunches a screen that was
 * destroyed without closing.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class InterstitialTest extends ZenaTest {

    /**
     * Inits, readies one interstitial with the given rewards, and returns its created and set-up
     * screen.
     */
    private ActivityController<Interstitial> show(int rewards) throws Exception {
        init();
        ready(Zena2d.INTERSTITIAL, "https://example.com/inter", "gem", rewards, "i.png", image());
        return createScreen(Zena2d.INTERSTITIAL, Interstitial.class);
    }

    @Test
    public void theScreenShowsRewardsTheClickAndCloses() throws Exception {
        Interstitial screen = show(10).get();
        await(() -> server.received(Config.getImpressionPath()).size() == 1, "the impression");
        // the image, the mark, then the close button
        ViewGroup layout = content(screen);
        assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());

        // A tap at 20,30 is reported as the click's OpOpt and, with 10 rewards, also brings
        // onReward.
        tap(layout.getChildAt(0), 20, 30);
        await("onReward:1:gem:10");
        assertEquals("20,30", server.received(Config.getClickPath()).get(0).body.optString("OpOpt"));
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/inter", open.getDataString());

        ((Button) layout.getChildAt(layout.getChildCount() - 1)).performClick();
        assertTrue(calls.contains("onClose:1:med1"));
        assertTrue(screen.isFinishing());
        // Closing leaves getSubIntent null.
        assertNull(Zena2d.getInstance().getSubIntent());
    }

    @Test
    public void aClickWithoutRewardsGivesNoReward() throws Exception {
        Interstitial screen = show(0).get();

        tap(content(screen).getChildAt(0), 20, 30);
        await(() -> server.received(Config.getClickPath()).size() == 1, "the click");
        // The extra idle lets a late reward, if one were sent, still be recorded before the check.
        idle(300);

        assertFalse(calls.stream().anyMatch(call -> call.startsWith("onReward")));
    }

    @Test
    public void createAdNeedsAReadyAndUnexpiredBid() throws Exception {
        init();
        Zena2d.getInstance().createAd(Zena2d.INTERSTITIAL);
        assertTrue(calls.contains("onCreate:1:false:readyAd call before"));

        ready(Zena2d.INTERSTITIAL, "https://example.com/inter", "", 0, "i.png", image());
        // The bid is ready, but the req made at createAd answers AD_EXPIRED; onCreate passes that
        // on and no screen starts.
        server.setError(Config.getReqPath(), Config.AD_EXPIRED);
        Zena2d.getInstance().createAd(Zena2d.INTERSTITIAL);

        await("onCreate:1:false:AD_EXPIRED");
        assertNull(nextStarted());
    }

    @Test
    public void aResumeRelaunchesAnAdScreenThatHasNotRegistered() throws Exception {
        ActivityController<Interstitial> screen = show(0);
        // While the screen activity is alive, resuming the client starts nothing.
        client.pause().resume();
        assertNull(nextStarted());

        screen.pause().stop().destroy();
        // Once the screen has been destroyed without closing, the next resume starts the
        // interstitial again.
        client.pause().resume();
        assertEquals(Interstitial.class.getName(), nextStarted().getComponent().getClassName());
    }
}
