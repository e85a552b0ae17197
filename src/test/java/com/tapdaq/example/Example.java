/*
 * Walks through an app's use of the library in a Robolectric test: initialize with callbacks, wait
 * for the background setup, display an interstitial, run the main looper until the dialog appears,
 * then tap its image. It prints what happened instead of asserting, so it does not fail on a
 * missing dialog.
 */
package com.tapdaq.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.tapdaq.sdk.Creative;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.InterstitialAd;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqCallbacks;
import com.tapdaq.sdk.TapdaqConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * An app's part: initialize, display an interstitial, tap it. Needs the stubs/ server on port 8080;
 * run it with mvn -B test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void displayAnInterstitial() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();

        Tapdaq.tapdaq().initialize(activity, "example-app", "example-key", new TapdaqConfig(false, 1), new TapdaqCallbacks() {
            @Override
            public void didFailToReachServer() {
                System.out.println("Failed to reach the server");
            }

            @Override
            public void didDisplayInterstitial() {
                System.out.println("Interstitial displayed");
            }
        });
        // displayInterstitial refuses until the background initialization has finished, so this
        // sleep gives it time.
        Thread.sleep(2000);

        Tapdaq.tapdaq().displayInterstitial(activity, new InterstitialAd("advertised-app", "targeting-1", null,
                new Creative("creative-1", "http://localhost:8080/creative.png", CreativeType.INTERSTITIAL_PORTRAIT)));
        // Runs pending main-thread work, where the dialog is shown, up to 100 times at 100 ms,
        // about ten seconds, stopping once a dialog exists.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog showing: " + (dialog != null && dialog.isShowing()));
        if (dialog != null) {
            ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
            System.out.println("Tapped; dialog showing: " + dialog.isShowing());
            // The click is reported on a background thread, so the test waits before ending.
            Thread.sleep(1000);
        }
    }
}
