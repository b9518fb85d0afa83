/*
 * Robolectric tests of the banner. A banner must be readied before createAd. It shows in a popup
 * whose flipper rolls in new bids and reports impressions and clicks. It refuses readyAd while
 * shown, and it follows the client activity's lifecycle. The tests read the SDK's private fields
 * by reflection to check state that the public API does not expose.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import org.junit.Test;

import java.time.Duration;

public class BannerTest extends ZenaTest {

    /**
     * The singleton's private banner, or null when none is shown; a createAd without readyAd and a
     * removeBanner both leave it null.
     */
    private Banner banner() throws Exception {
        return field(Zena2d.getInstance(), "banner");
    }

    @Test
    public void theBannerShowsRollsAndOpensItsCampaign() throws Exception {
        // One second of rolling, so a flip comes well within the await loop's ten-second limit;
        // InitTest shows "5" becoming 5000 ms.
        server.setting("Banner rolling time", "1");
        init();
        ready(Zena2d.BANNER, "https://example.com/banner", "", 0, "b.png", image());

        Zena2d.getInstance().createAd(Zena2d.BANNER);
        await("onCreate:0:true:");

        PopupWindow popup = field(banner(), "popupWindow");
        ViewFlipper flipper = field(banner(), "flipper");
        assertTrue(popup.isShowing());
        assertTrue(flipper.getChildAt(0) instanceof BannerImageView);
        // The impression for the shown creative is sent at once and names its bid.
        assertEquals("bid-1", server.received(Config.getImpressionPath()).get(0).body.optString("BidID"));

        // 다음 입찰은 저절로 요청되어 배너에 들어오고, rolling time 마다 넘어간다.
        await(() -> flipper.getChildCount() == 2, "the next bid rolled in");
        // Two bids and two reqs: the ones from readyAd, and the next ones the banner fetched by
        // itself without another readyAd.
        assertEquals(2, server.received(Config.getBidPath()).size());
        assertEquals(2, server.received(Config.getReqPath()).size());
        await(() -> flipper.getDisplayedChild() == 1, "a flip");
        // Robolectric's ViewFlipper flips without its animations: the slide is started as on a device.
        flipper.getCurrentView().startAnimation(flipper.getInAnimation());
        // Advances the paused clock 1.1 s so the started slide runs to its end before the second
        // impression is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        await(() -> server.received(Config.getImpressionPath()).size() == 2, "the impression as it slides in");

        tap(flipper.getCurrentView(), 10, 5);
        await(() -> server.received(Config.getClickPath()).size() == 1, "the click");
        // OpOpt carries the tap point as "x,y", here 10 and 5 in the view's own coordinates.
        assertEquals("10,5", server.received(Config.getClickPath()).get(0).body.optString("OpOpt"));
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/banner", open.getDataString());

        // A flip that the timer posts in this second and a half runs after removeBanner.
        Thread.sleep(1500);
        Zena2d.getInstance().removeBanner();
        // Draining the looper runs the flip posted before removal, and the banner must stay gone
        // afterwards.
        idle(10);
        assertTrue(calls.contains("onClose:0:med0"));
        assertFalse(popup.isShowing());
        assertNull(banner());
    }

    @Test
    public void aBannerNeedsReadyAdAndBlocksANewOne() throws Exception {
        init();
        Zena2d.getInstance().createAd(Zena2d.BANNER);
        // The short idle gives a wrongly sent request time to reach the server before the check.
        idle(100);
        assertTrue(server.received(Config.getReqPath()).isEmpty());
        assertNull(banner());

        ready(Zena2d.BANNER, "https://example.com/banner", "", 0, "b.png", image());
        Zena2d.getInstance().createAd(Zena2d.BANNER);
        await("onCreate:0:true:");
        // readyAd while a banner is showing is refused through onReady, which tells the app to
        // call removeBanner first.
        Zena2d.getInstance().readyAd(Zena2d.BANNER, "med0");

        assertTrue(calls.contains("onReady:0:false:removeBanner call before"));
    }

    @Test
    public void theClientsLifecycleDrivesTheBanner() throws Exception {
        init();
        ready(Zena2d.BANNER, "https://example.com/banner", "", 0, "b.png", image());
        Zena2d.getInstance().createAd(Zena2d.BANNER);
        await("onCreate:0:true:");
        Banner banner = banner();

        client.pause();
        assertTrue(field(banner, "isPause"));
        client.resume();
        assertFalse(field(banner, "isPause"));
        PopupWindow popup = field(banner, "popupWindow");
        // Tearing the client activity down dismisses the popup and clears ListenerManager's main
        // listener.
        client.pause().stop().destroy();
        idle(10);

        assertFalse(popup.isShowing());
        assertNull(ListenerManager.getInstance().getMainListener());
    }
}
