/*
 * Base class for Robolectric tests. Before each test it starts a Backend from start/example.json
 * and points the app at it as user u1. After each test it shuts that backend down and clears
 * EventBus's default instance. waitFor lets tests poll for work done off the main thread.
 */
package me.welretor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/**
 * Starts the backend stand-in with the example data and signs in user u1, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        // The JSON path is relative to the working directory, so tests must run from the directory
        // that holds start/.
        backend = Backend.start(new JSONObject(new String(Files.readAllBytes(Paths.get("start/example.json")))));
        context = RuntimeEnvironment.getApplication();
        AppPreferences.setServerUrl(context, backend.url());
        AppPreferences.setUserId(context, "u1");
    }

    @After
    public void stopBackend() throws Exception {
        // This shuts down whatever the field holds, so a test that restarts the backend must store
        // the new one here.
        backend.shutdown();
        // Screens a test leaves open stay registered: the next test starts with a new bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds: network and database work runs on real threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 10 seconds. Each round checks the condition first, so a condition that
        // already holds returns without idling the looper. A condition still false after the limit
        // fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
