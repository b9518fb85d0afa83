/*
 * Tests of readyAd. A product becomes ready through a bid plus its downloaded creative. A second
 * ready after clearBid bids again but reuses the cached file. A missing campaign, a campaign for
 * this app's own package, or a missing file fails ready.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReadyTest extends ZenaTest {

    @Test
    public void eachProductBecomesReadyFromTheServerOrTheCache() throws Exception {
        init();
        Zena2d zena2d = Zena2d.getInstance();
        assertFalse(zena2d.isReadyAd(Zena2d.BANNER));

        ready(Zena2d.BANNER, "https://example.com/banner", "", 0, "b.png", image());
        ready(Zena2d.INTERSTITIAL, "https://example.com/inter", "", 0, "i.png", image());
        // Three arbitrary bytes are enough for the video, since ready only needs the file to be
        // downloaded.
        ready(Zena2d.VIDEO, "https://example.com/video", "", 0, "v.mp4", new byte[] {1, 2, 3});

        for (int product = Zena2d.BANNER; product <= Zena2d.VIDEO; product++) {
            assertTrue(zena2d.isReadyAd(product));
        }
        assertNotNull(FileManager.getFile("v.mp4"));
        assertEquals(1, server.received(Config.INTERSTITIAL_PATH + "i.png").size());

        zena2d.clearBid();
        assertFalse(zena2d.isReadyAd(Zena2d.INTERSTITIAL));
        calls.clear();
        zena2d.readyAd(Zena2d.INTERSTITIAL, "med1");
        await("onReady:1:true:");

        // Four bids: the three readies plus the new one after clearBid; the file count stays at 1
        // because the cache serves it.
        assertEquals(4, server.received(Config.getBidPath()).size());
        assertEquals(1, server.received(Config.INTERSTITIAL_PATH + "i.png").size());
    }

    @Test
    public void aProductWithoutCampaignIsNotFound() {
        init();

        Zena2d.getInstance().readyAd(Zena2d.INTERSTITIAL, "med1");

        await("onReady:1:false:AD_NOTFOUND");
        assertFalse(Zena2d.getInstance().isReadyAd(Zena2d.INTERSTITIAL));
    }

    @Test
    public void aCampaignOfTheAppItselfIsReBidThenNotFound() {
        server.setting("Number of ad re-requests", "2");
        // A campaign that links to this very app's store page is refused and bid again.
        server.addCampaign(Zena2d.VIDEO, "market://details?id=com.evrazo.aos_zena2d_sdk", "", 0, false, "v.mp4");
        init();

        Zena2d.getInstance().readyAd(Zena2d.VIDEO, "med2");

        await("onReady:2:false:AD_NOTFOUND");
        // With 2 re-requests, the first bid plus two retries makes three, then AD_NOTFOUND; the
        // creative is never fetched.
        assertEquals(3, server.received(Config.getBidPath()).size());
        assertTrue(server.received(Config.VIDEO_PATH + "v.mp4").isEmpty());
    }

    @Test
    public void aCreativeTheServerLacksFailsReady() {
        server.addCampaign(Zena2d.BANNER, "https://example.com", "", 0, false, "missing.png");
        init();

        Zena2d.getInstance().readyAd(Zena2d.BANNER, "med0");

        // Only the failure is pinned here, not its error text.
        await(() -> calls.stream().anyMatch(call -> call.startsWith("onReady:0:false:")), "onReady false in " + calls);
        assertFalse(Zena2d.getInstance().isReadyAd(Zena2d.BANNER));
        assertEquals(null, FileManager.getFile("missing.png"));
    }
}
