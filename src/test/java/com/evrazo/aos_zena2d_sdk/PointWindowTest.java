package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
        WebView webView = (WebView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.toString().startsWith(Config.getEthWebPath()));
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
        Zena2d.getInstance().createAd(Zena2d.INTERSTITIAL);
        await(() -> shadowOf(client.get()).peekNextStartedActivity() != null, "the ad screen");
        Interstitial screen = Robolectric.buildActivity(Interstitial.class, nextStarted()).setup().get();
        View image = ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        assertEquals(PointWindowWeb.class.getName(), nextStarted().getComponent().getClassName());
        idle(300);
        assertTrue(server.received(Config.getClickPath()).isEmpty());
    }
}
