/*
 * Base for the Robolectric tests. Before each test it creates a Backend with one account and puts
 * its address in the stubs.server system property. After each test it tears down the tracked
 * MainActivity, stops the backend and clears the property. Helpers seed a login, start
 * MainActivity, pump the main looper and read what was spoken.
 */
package com.lanledex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanledex.Utils.SPUtils;
import com.lanledex.app.Conts;

import example.service.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Runs each test with the backend stand-in on this machine and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String PHONE = "13800138000";
    static final String PASSWORD = "secret";
    Application app;
    Backend backend;
    ActivityController<MainActivity> main;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new Backend(0);
        backend.addAccount(PHONE, PASSWORD);
        // Set only after the backend exists, and cleared in stopAll, so no test sees another
        // test's address.
        System.setProperty("stubs.server", backend.address());
    }

    @After
    public void stopAll() {
        if (main != null) {
            // Destroys the last activity before the backend stops, so its teardown still reaches a
            // running server.
            main.pause().stop().destroy();
        }
        backend.stop();
        System.clearProperty("stubs.server");
    }

    /** A driver whose token the server issued, with the given plate saved (none when null). */
    String loggedIn(String plate) {
        String token = "token-of-" + PHONE;
        // Records the token as issued for PHONE so the backend accepts it, then saves token and
        // phone where the app reads them. A null plate writes no plate key, so SPUtils.getString
        // returns null.
        backend.tokens.put(token, PHONE);
        SpTools.putSpValue(app, "token", token);
        SpTools.putSpValue(app, "phone", PHONE);
        if (plate != null) {
            SPUtils.saveString(app, Conts.SAVE_CHEPAI, plate);
        }
        return token;
    }

    MainActivity startMain() {
        if (main != null) {
            // Destroys any earlier activity first, so only one MainActivity is live and stopAll
            // cleans up the latest.
            main.pause().stop().destroy();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Runs the main looper until the condition holds, as the app's network answers come. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Each round runs the tasks already posted to the main looper, then sleeps 20 ms so
        // background threads can post answers; it fails after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void idleFor(long millis) {
        // Moves the looper clock forward and runs posts that fall due within the span; 0 runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the synthesizer stand-in was asked to say, "voice: text" each. */
    static List<String> spoken() {
        List<String> lines = new ArrayList<>();
        // Returns the lines in the order they were logged, so index 0 is the first utterance.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
