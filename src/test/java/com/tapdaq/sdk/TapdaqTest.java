/*
 * End-to-end tests of Tapdaq against the stub server. They check each post's path, credentials and
 * JSON body for the boot-up, impression and click. They also cover the guards against missing
 * setup, the frequency cap and the analytics results. Posts are indexed in arrival order: boot-up
 * first, impression second, click third, and awaitPosts waits for a position instead of relying on
 * timing.
 */
package com.tapdaq.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

public class TapdaqTest extends StubServerTestCase {
    /**
     * Set by the didDisplayInterstitial callback so a test can check that it fired.
     */
    private boolean displayed;

    private Dialog displayInterstitial() throws Exception {
        // Replaced before initialize, which hands this field to Tapdaq.
        callbacks = new TapdaqCallbacks() {
            @Override
            public void didDisplayInterstitial() {
                displayed = true;
            }
        };
        initialize(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        // Displays through a real activity, then waits until the main looper has shown a dialog.
        Tapdaq.tapdaq().displayInterstitial(activity, interstitialAd(null));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void initializeReportsTheBootUp() throws Exception {
        initialize(false);

        StubServer.Post post = server.posts.get(0);
        assertEquals("/bootup", post.path());
        // The credentials are the application id and client key joined by a colon.
        assertEquals("app:key", post.credentials());
        assertEquals("android-sdk_2.4.4", post.sdkIdentifier());
        JSONObject body = new JSONObject(post.body());
        // dateCreated is in seconds, so the current milliseconds are divided by 1000 and a minute
        // of drift is allowed.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - body.getLong("dateCreated")) < 60);
        assertTrue(body.getBoolean("firstBootup"));
        assertEquals("android-sdk_2.4.4", body.getString("sdkIdentifier"));
        JSONObject deviceUser = body.getJSONObject("deviceUser");
        assertNotNull(deviceUser.getString("identifier"));
        // The test locale is en_US, and the report carries the country in lower case.
        assertEquals("us", deviceUser.getString("country"));
        assertEquals("en_US", deviceUser.getString("locale"));
        JSONObject device = deviceUser.getJSONObject("device");
        assertTrue(device.getString("deviceModel").contains("-"));
        assertEquals("android", device.getString("operatingSystem"));
        assertEquals("15", device.getString("operatingSystemVersion"));
        assertEquals("320x470", device.getString("resolution"));
        assertEquals(32, device.getJSONObject("aspectRatio").getInt("width"));
        // The screen's aspect ratio, 320x470 reduced to 32:47.
        assertEquals(47, device.getJSONObject("aspectRatio").getInt("height"));
    }

    @Test
    public void displayInterstitialShowsTheCachedCreativeAndReportsTheImpression() throws Exception {
        Dialog dialog = displayInterstitial();

        assertTrue(dialog instanceof InterstitialDialog);
        assertTrue(dialog.isShowing());
        // The dialog is shown only after caching, so the creative is in the image cache under its
        // URL.
        assertNotNull(Tapdaq.tapdaq().getImageFromCache(url("/creative.png")));
        assertTrue(displayed);
        // The impression is the second post, after the boot-up.
        JSONObject impression = awaitPosts(2);
        assertEquals("/impression", server.posts.get(1).path());
        assertEquals("advertiser", impression.getString("advertiserId"));
        assertEquals("targeting", impression.getString("targetingId"));
        assertEquals("creative", impression.getString("creativeId"));
        // A portrait creative reports 2:3 from CreativeAspectRatioService, whatever the screen's
        // ratio.
        assertEquals(2, impression.getJSONObject("advertAspectRatio").getInt("width"));
        assertEquals(3, impression.getJSONObject("advertAspectRatio").getInt("height"));
    }

    @Test
    public void aTapOnTheInterstitialReportsTheClickAndDismissesIt() throws Exception {
        Dialog dialog = displayInterstitial();
        // Waits for the impression first, so the click is surely the third post.
        awaitPosts(2);

        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();

        JSONObject click = awaitPosts(3);
        assertEquals("/click", server.posts.get(2).path());
        assertEquals("creative", click.getString("creativeId"));
        // A UUID string is 36 characters: 32 hex digits and 4 hyphens.
        assertEquals(36, click.getString("clickId").length());
        // The listener dismisses the dialog right after sending the click.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void firstBootupIsReportedOnceAndTestAdvertsReportUnderTest() throws Exception {
        // The second call on the same instance sees the preferences the first one stored.
        initialize(false);
        initialize(true);

        assertTrue(new JSONObject(server.posts.get(0).body()).getBoolean("firstBootup"));
        // With test adverts on, the boot-up goes under the /test prefix.
        assertEquals("/test/bootup", server.posts.get(1).path());
        assertFalse(new JSONObject(server.posts.get(1).body()).getBoolean("firstBootup"));
    }

    @Test
    public void nothingIsSentOrShownWithoutCredentialsContextOrInitialization() throws Exception {
        // Each call lacks one of application id, client key or context, and the display call comes
        // before any initialization.
        Tapdaq.tapdaq().initialize(context, null, "key", new TapdaqConfig(false, 3), callbacks);
        Tapdaq.tapdaq().initialize(context, "app", null, new TapdaqConfig(false, 3), callbacks);
        Tapdaq.tapdaq().initialize(null, "app", "key", new TapdaqConfig(false, 3), callbacks);
        Tapdaq.tapdaq().displayInterstitial(context, interstitialAd(null));
        // Allows time for any background post to arrive before checking that none did.
        Thread.sleep(500);

        // config is set only after the readiness check passes, so it stays null.
        assertNull(Tapdaq.tapdaq().config());
        assertTrue(server.posts.isEmpty());
        assertNull(Tapdaq.tapdaq().getImageFromCache(url("/creative.png")));
    }

    @Test
    public void subscriptionIdIsSentOnlyWhenTheAdHasOne() throws Exception {
        initialize(false);
        // Calls the analytics directly, without Tapdaq.sendStats and its impression counters.
        TapdaqAnalyticsServiceImpl analytics = new TapdaqAnalyticsServiceImpl();

        assertTrue(analytics.sendImpression(new ImpressionData(interstitialAd("subscription"))));
        assertTrue(analytics.sendImpression(new ImpressionData(interstitialAd(null))));

        // Post 0 is the boot-up, so the two impressions are posts 1 and 2.
        assertEquals("subscription", new JSONObject(server.posts.get(1).body()).getString("subscriptionId"));
        assertFalse(new JSONObject(server.posts.get(2).body()).has("subscriptionId"));
    }

    @Test
    public void analyticsThatTheServerRefusesOrCannotTakeGiveFalse() throws Exception {
        initialize(false);
        TapdaqAnalyticsServiceImpl analytics = new TapdaqAnalyticsServiceImpl();

        // Points the base URL at a path the server has no file for, so the boot-up is refused.
        System.setProperty("analytics.url", url("/missing"));
        assertFalse(analytics.bootUp());
        // With the server stopped the request cannot connect, which must also give false.
        server.stop();
        System.setProperty("analytics.url", url(""));
        assertFalse(analytics.bootUp());
    }

    @Test
    public void impressionsAreCountedPerCreativeUntilTheFrequencyCapExpires() throws Exception {
        initialize(false);
        TapdaqHelper helper = new TapdaqHelper();
        // Seeds counts for two creatives to show that expiry clears them all.
        helper.updateImpressionCounterSharedPreferences("creative", 5, context);
        helper.updateImpressionCounterSharedPreferences("other", 2, context);

        Tapdaq.tapdaq().sendStats(new ImpressionData(interstitialAd(null)), context);
        assertEquals(6, (int) helper.loadImpressionCounterMapFromSharedPreferences(context).get("creative"));

        // An expiration 1 ms after the epoch is in the past, so the next sendStats treats the cap
        // as expired.
        helper.getSharedPreferences(context).edit().putLong("frequencyCapExpiration", 1).apply();
        // Expected new expiration: now plus the 3-day cap from initialize, 259,200,000 ms, taken
        // before the call so it lands within a minute of the real value.
        long inThreeDays = System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000L;
        Tapdaq.tapdaq().sendStats(new ImpressionData(interstitialAd(null)), context);

        assertEquals(1, (int) helper.loadImpressionCounterMapFromSharedPreferences(context).get("creative"));
        assertNull(helper.loadImpressionCounterMapFromSharedPreferences(context).get("other"));
        long expiration = helper.getFrequencyExpiration(context).getTime();
        assertTrue(Math.abs(expiration - inThreeDays) < 60000);
        // The in-memory properties must carry the same new expiration as storage.
        assertEquals(expiration, Tapdaq.tapdaq().properties().getFrequencyCapExpiration().getTime());

        // Wipes every key in the helper's preferences, leaving them empty.
        helper.clearSharedPreferences(context);
        assertTrue(helper.getSharedPreferences(context).getAll().isEmpty());
    }
}
