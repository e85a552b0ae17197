/*
 * Shared fixture for the Robolectric tests against the stub server. Its helpers build ads whose
 * creative is served by that server. They run initialize and wait for its boot-up post, and they
 * poll for posts or any condition while running the main looper, so work posted to the UI thread
 * gets done.
 */
package com.tapdaq.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Starts the stubs/ server on a free port, points the analytics at it and begins each test with a new
 * Tapdaq instance.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTestCase {
    StubServer server;
    Context context = RuntimeEnvironment.getApplication();
    TapdaqCallbacks callbacks = new TapdaqCallbacks();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the one chosen.
        server = new StubServer(0, Paths.get("stubs/server"));
        // The analytics base URL is read on each use, so this redirects every report to this
        // server.
        System.setProperty("analytics.url", url(""));
        Field instance = Tapdaq.class.getDeclaredField("tapdaq");
        instance.setAccessible(true);
        // Nulls the private static singleton, so Tapdaq.tapdaq() builds a new instance with an
        // empty cache and no initialization.
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    String url(String path) {
        return "http://localhost:" + server.port() + path;
    }

    InterstitialAd interstitialAd(String subscriptionId) {
        return new InterstitialAd("advertiser", "targeting", subscriptionId,
                new Creative("creative", url("/creative.png"), CreativeType.INTERSTITIAL_PORTRAIT));
    }

    void initialize(boolean testAdvertsEnabled) throws Exception {
        // Counts the existing posts first, so the wait is for this call's boot-up even when
        // earlier posts exist.
        int posts = server.posts.size();
        Tapdaq.tapdaq().initialize(context, "app", "key", new TapdaqConfig(testAdvertsEnabled, 3), callbacks);
        awaitPosts(posts + 1);
    }

    JSONObject awaitPosts(final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.posts.size() >= count;
            }
        });
        // Returns the body of the count-th post, counting from 1.
        return new JSONObject(server.posts.get(count - 1).body());
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Each round runs pending main-thread tasks, such as showing a dialog, then sleeps 10 ms.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition still false fails the test.
        assertTrue(condition.call());
    }
}
