package com.lz.beauty.compare.shop.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the app under Robolectric against the backend stand-in (stubs/server), reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Device input: the takeaway shop 1 and the dine-in shop 2 of the stand-in's seed data. */
    public static final double[] NEAR_TAKEAWAY = {113.2644, 23.1291}, NEAR_DINE_IN = {113.2700, 23.1250};

    /**
     * Runs once per class; start() reuses a server that already holds port 80.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void resetServer() throws Exception {
        // Each test begins from the seed data, so orders created by earlier tests do not carry
        // over.
        StubServer.call("/stub/reset");
    }

    /** The device's GPS reports this position. */
    public static void locate(double[] lngLat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lngLat[0]);
        l.setLatitude(lngLat[1]);
        // The fix is stamped with the current time so it reads as fresh. lngLat is {longitude,
        // latitude}.
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Lets the main looper (and its clock) run until the condition holds, while the HTTP threads answer. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The budget is 20 s of wall time. Each round advances the main looper's clock by 100 ms
        // so delayed posts fire, and the 20 ms sleep lets the HTTP threads answer.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A null answer counts as not yet.
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** Starts the activity that `from` started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or a different activity was; the started intent is
        // consumed either way.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        // The real intent is passed so its extras reach the activity; setup runs create, start and
        // resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
