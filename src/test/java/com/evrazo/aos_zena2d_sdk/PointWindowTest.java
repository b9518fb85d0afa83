/*
 * Tests of the point window. It opens only after init and loads the wallet page with the Base64
 * advertising ID as its resource parameter. It finishes on the close link, and it opens in place
 * of a click report when a campaign's URL is Config.POINT_WINDOW.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PointWindowTest extends ZenaTest {

    @Test
    public void theWindowLoadsTheWalletPageAndClosesOnItsLink() {
        init();

        Zena2d.getInstance().createPointWindow();

        Intent intent = nextStarted();
        assertEquals(PointWindowWeb.class.getName(), intent.getComponent().getClassName());
        PointWindowWeb window = Robolectric.buildActivity(PointWindowWeb.class, intent).setup().get();
        WebView webView = (WebView) content(window);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.toString().startsWith(Config.getEthWebPath()));
        // Decoding with flags 0 turns the resource parameter back into the raw advertising ID.
        assertEquals(adIdService.id, new String(Base64.decode(page.getQueryParameter("resource"), 0)));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Config.WEB_CLOSE);
        assertTrue(window.isFinishing());
    }

    @Test
    public void aPointWindowClickOpensTheWindowInsteadOfAClick() throws Exception {
        Zena2d.getInstance().createPointWindow();
        assertNull(nextStarted());

        init();
        ready(Zena2d.INTERSTITIAL, Config.POINT_WINDOW, "", 0, "i.png", image());
        Interstitial screen = createScreen(Zena2d.INTERSTITIAL, Interstitial.class).get();
        tap(content(screen).getChildAt(0), 1, 1);

        assertEquals(PointWindowWeb.class.getName(), nextStarted().getComponent().getClassName());
        // The wait gives a wrongly sent click time to arrive before checking that there was none.
        idle(300);
        assertTrue(server.received(Config.getClickPath()).isEmpty());
    }
}
