/*
 * End-to-end run of the public API. Campaigns and files for all three products are put on the
 * server, and init and readyAd are called in turn. An interstitial is then shown until its
 * impression is sent, and it is closed with Back.
 */
package com.evrazo.aos_zena2d_sdk;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The SDK as a game app calls it, against the ad server stand-in (ZenaTest starts it, hands the
 * Play services stand-in to Robolectric and points Config at the server). Each listener callback
 * is printed as "zena2d callback ...". Run it with: mvn -B test -Dtest=Example
 */
public class Example extends ZenaTest {

    @Test
    public void anAppShowsAnInterstitial() throws Exception {
        server.addCampaign(Zena2d.BANNER, "https://example.com/banner", "", 0, false, "banner.png");
        server.addFile(Zena2d.BANNER, "banner.png", image());
        server.addCampaign(Zena2d.INTERSTITIAL, "https://example.com/interstitial", "gem", 10, true, "interstitial.png");
        server.addFile(Zena2d.INTERSTITIAL, "interstitial.png", image());
        server.addCampaign(Zena2d.VIDEO, "https://example.com/video", "coin", 5, false, "video.mp4");
        server.addFile(Zena2d.VIDEO, "video.mp4", Files.readAllBytes(Paths.get("src/test/resources/video.mp4")));

        Zena2d zena2d = Zena2d.getInstance();
        zena2d.init(client.get(), listener);
        await("onInit:true:");
        // Products run from 0 to 2, so readyAd gets med0, med1 and med2, and each ready is awaited
        // before the next.
        for (int product = Zena2d.BANNER; product <= Zena2d.VIDEO; product++) {
            zena2d.readyAd(product, "med" + product);
            await("onReady:" + product + ":true:");
        }

        // createAd starts the ad screen; Robolectric builds the activity that it started
        Interstitial screen = createScreen(Zena2d.INTERSTITIAL, Interstitial.class).get();
        await(() -> server.received(Config.getImpressionPath()).size() == 1, "the impression");
        // Back on the ad screen ends the run.
        screen.onBackPressed();
    }
}
