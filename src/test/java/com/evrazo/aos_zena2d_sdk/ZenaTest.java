/*
 * Base class for the SDK's Robolectric tests. Before each test it nulls the singletons, starts the
 * stub server and ad ID service, points Config at the server and sets up a client activity. Tests
 * then drive the SDK and wait for recorded callbacks or server requests with await, which keeps
 * draining the main looper. Helpers read private fields, tap views, and pick up the activities the
 * SDK started.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrazo.aos_zena2d_sdk.listener.IListenerZena2d;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Each test starts with new singletons, the ad server and Play services stand-ins, and a plain
 * client Activity. The listener records each callback as "name:arg:arg...".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ZenaTest {

    protected AdServerStub server;
    protected AdIdServiceStub adIdService;
    protected ActivityController<Activity> client;
    /**
     * Callbacks in arrival order, as "name:arg:..." strings; tests clear the list between phases
     * so that await sees only new ones.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();

    protected final IListenerZena2d listener = new IListenerZena2d() {
        public void onInit(boolean isSuccess, String error) { call("onInit:" + isSuccess + ":" + error); }
        public void onReady(int product, boolean isSuccess, String error) { call("onReady:" + product + ":" + isSuccess + ":" + error); }
        public void onCreate(int product, boolean isSuccess, String error) { call("onCreate:" + product + ":" + isSuccess + ":" + error); }
        public void onClose(int product, String medID) { call("onClose:" + product + ":" + medID); }
        public void onError(int product, String error, String data) { call("onError:" + product + ":" + error + ":" + data); }
        public void onReward(int product, String reward, int rewards) { call("onReward:" + product + ":" + reward + ":" + rewards); }
    };

    /**
     * Each callback is also printed, so a run's log shows the sequence.
     */
    private void call(String call) {
        System.out.println("zena2d callback " + call);
        calls.add(call);
    }

    @Before
    public void startStandIns() throws Exception {
        // Each class keeps its singleton in a static instance field; nulling it makes the next
        // getInstance build a fresh one, so no state carries over from the previous test.
        for (Class<?> cls : new Class<?>[] {Zena2d.class, Config.class, BidManager.class, ListenerManager.class, Network.class, CacheManager.class}) {
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = new AdServerStub();
        adIdService = new AdIdServiceStub();
        adIdService.install();
        // Both the API path and the material path point at the stub server, so bids and creative
        // files come from it.
        Config.setServerPath(server.url());
        Config.setMeterialPath(server.url());
        // setup takes the client through create, start and resume, like a running game screen.
        client = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void init() {
        Zena2d.getInstance().init(client.get(), listener);
        await("onInit:true:");
    }

    /** Readies product with one creative file of the given bytes. */
    protected void ready(int product, String campUrl, String reward, int rewards, String name, byte[] data) {
        server.addCampaign(product, campUrl, reward, rewards, false, name);
        server.addFile(product, name, data);
        // The medID is "med" plus the product, for example med1 for INTERSTITIAL, which onClose
        // later reports back.
        Zena2d.getInstance().readyAd(product, "med" + product);
        await("onReady:" + product + ":true:");
    }

    protected static byte[] image() throws Exception {
        return Files.readAllBytes(Paths.get("src/main/res/drawable/zena_48x48.png"));
    }

    /** Runs the main looper until the callback has come, for 10 s at most. */
    protected void await(String call) {
        await(() -> calls.contains(call), call + " in " + calls);
    }

    protected void await(BooleanSupplier done, String what) {
        // Polls in 10 ms idles of wall time for up to 10 s; fail throws, which ends the loop.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("waited for " + what);
            }
            idle(10);
        }
    }

    /** Lets answers on their way arrive. */
    protected void idle(long millis) {
        // The do-while runs the looper at least once, even for 0 ms, and sleeps 5 ms between
        // passes so posted answers can land.
        long until = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < until);
    }

    protected Intent nextStarted() {
        // Takes the oldest started intent off the client's queue, or returns null when there is
        // none.
        return shadowOf(client.get()).getNextStartedActivity();
    }

    /** createAd for product, and the ad screen that it starts. */
    protected <T extends Activity> ActivityController<T> createScreen(int product, Class<T> screen) {
        Zena2d.getInstance().createAd(product);
        // peek leaves the intent queued so that nextStarted can take it.
        await(() -> shadowOf(client.get()).peekNextStartedActivity() != null, "the ad screen");
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen from the SDK's own intent gives it the extras the SDK put in.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The view that the activity set as its content. */
    protected static ViewGroup content(Activity activity) {
        // Child 0 of android.R.id.content is the view passed to setContentView.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
