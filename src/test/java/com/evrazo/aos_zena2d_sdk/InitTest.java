/*
 * Tests of init. The settings in the server's config answer land in Config, and a limited ad ID or
 * an error code fails init. setServer switches among three distinct server paths. The creative
 * cache is trimmed oldest first once the config has arrived.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

public class InitTest extends ZenaTest {

    @Test
    public void initAppliesTheServersConfig() {
        server.setting("Coordinate accuracy", Config.DECIMAL);
        server.setting("Banner rolling time", "5");
        server.setting("Maximum cache size", "50");
        server.setting("Number of ad re-requests", "2");

        init();

        assertEquals(Config.DECIMAL, Config.getCoordinateAccuracy());
        // Rolling time comes in seconds and is kept in milliseconds: "5" becomes 5000.
        assertEquals(5000, Config.getBannerRollingInterval());
        // Cache size comes in megabytes: "50" becomes 50 × 1024 × 1024 = 52,428,800 bytes.
        assertEquals(50L * 1024 * 1024, Config.getCacheSizeByte());
        assertEquals(2, Config.getBidRefreshMax());
        List<AdServerStub.Received> config = server.received(Config.getConfigPath());
        assertEquals(1, config.size());
        // The config request identifies the device by its advertising ID and the app by its
        // package and SDK version.
        assertEquals(adIdService.id, config.get(0).body.optString("ADID"));
        assertEquals("com.evrazo.aos_zena2d_sdk", config.get(0).body.optString("Package"));
        assertEquals(Config.VERSION, config.get(0).body.optString("Version"));
    }

    @Test
    public void initOnTheNextActivityReportsOnInitAgain() {
        init();
        client.pause().stop().destroy();
        calls.clear();
        // A fresh client activity plays the game's next screen; init there must ask the server
        // again rather than reuse the first answer.
        client = Robolectric.buildActivity(Activity.class).setup();

        init();

        assertEquals(2, server.received(Config.getConfigPath()).size());
    }

    @Test
    public void limitedAdTrackingShowsTheToastAndFailsInit() {
        adIdService.limitAdTracking = true;

        Zena2d.getInstance().init(client.get(), listener);
        await("onInit:false:no adid");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.adidLimitToast), ShadowToast.getTextOfLatestToast());
        // With tracking limited, init stops before any config request is made.
        assertTrue(server.received(Config.getConfigPath()).isEmpty());
    }

    @Test
    public void aConfigErrorCodeFailsInit() {
        server.setError(Config.getConfigPath(), Config.UNKNOWN);

        Zena2d.getInstance().init(client.get(), listener);

        await("onInit:false:UNKNOWN");
    }

    @Test
    public void setServerPicksTheServerSet() {
        Zena2d zena2d = Zena2d.getInstance();

        zena2d.setServer(Zena2d.STAGE_SERVER);
        assertEquals(Zena2d.STAGE_SERVER, zena2d.getServer());
        String stage = Config.getServerPath();
        zena2d.setServer(Zena2d.TEST_SERVER);
        assertEquals(Zena2d.TEST_SERVER, zena2d.getServer());
        String test = Config.getServerPath();
        zena2d.setServer(Zena2d.PRODUCT_SERVER);

        assertEquals(Zena2d.PRODUCT_SERVER, zena2d.getServer());
        // This fails if any two of the three server paths are equal.
        assertFalse(stage.equals(test) || test.equals(Config.getServerPath()) || stage.equals(Config.getServerPath()));
    }

    @Test
    public void theCacheIsTrimmedOldestFirstAfterTheConfig() throws Exception {
        server.setting("Maximum cache size", "1");
        File dir = new File(client.get().getCacheDir(), Config.CACHE_DIR);
        dir.mkdirs();
        // Three 600 KB files against a 1 MB limit: 1,843,200 bytes must fall to at most 1,048,576.
        // Deleting old leaves 1,228,800, which is still over, and deleting middle leaves 614,400,
        // so only new survives.
        File[] files = {new File(dir, "old"), new File(dir, "middle"), new File(dir, "new")};
        for (int i = 0; i < files.length; i++) {
            try (RandomAccessFile file = new RandomAccessFile(files[i], "rw")) {
                file.setLength(600 * 1024);
            }
            // Modification times of 1000, 2000 and 3000 seconds after the epoch fix the age order
            // old, middle, new.
            files[i].setLastModified(1000000L * (i + 1));
        }

        init();

        assertFalse(files[0].exists());
        assertFalse(files[1].exists());
        assertTrue(files[2].exists());
    }
}
