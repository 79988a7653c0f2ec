/*
 * One ApiServer runs for each test class, from @BeforeClass to @AfterClass. Before every test,
 * main.API is pointed at that server and the device id and remembered account are reset, so no
 * test inherits another's login. waitFor lets the network callbacks that the app posts to the main
 * thread actually run: Robolectric's main looper runs posted work only when the test idles it.
 */
package com.obridor.pro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.obridor.pro.activity.index;
import com.obridor.pro.activity.main;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.api.ApiServer;

/** Shared by the tests: the API stand-in on a free port, and waiting on the main looper while the network answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
    protected static ApiServer api;

    @BeforeClass
    public static void startApi() throws Exception {
        // Port 0 lets the OS pick any free port; base() later gives the URL built from it.
        api = ApiServer.start(0);
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Before
    public void pointAtApi() {
        // Reset before every test because some tests point main.API at other servers and never
        // restore it.
        main.API = api.base();
        // Each test is a fresh install on its own device: an id the stand-in has not seen, no account in memory.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "device" + System.nanoTime());
        index.USER_ID = index.USER_PASS = null;
    }

    /** Runs the main looper, its clock going on, until the condition holds (network callbacks post to it). */
    public static void waitFor(BooleanSupplier condition) {
        // A budget of 30 seconds of wall-clock time. Each pass advances the looper clock by 100 ms
        // and then sleeps 20 ms of real time, so background threads can progress between checks.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idleFor also advances the looper clock, so delayed posts such as repeating progress
            // updates fire too, not only messages that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
