/*
 * Builds a full-screen image view of an interstitial's cached creative, wires its tap to the click
 * report and supplies impression data for the same ad.
 */
package com.tapdaq.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Full-screen dialog of the interstitial's cached creative; a tap reports a click and dismisses it.
 */
class InterstitialDialog extends Dialog {
    private final InterstitialAd interstitialAd;

    InterstitialDialog(Context context, final InterstitialAd interstitialAd) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.interstitialAd = interstitialAd;

        ImageView imageView = new ImageView(context);
        // The image must already be in the cache under the creative's URL; displayInterstitial
        // shows a dialog only after caching succeeds, and a missing entry leaves the view without
        // a bitmap.
        imageView.setImageBitmap(Tapdaq.tapdaq().getImageFromCache(interstitialAd.getCreative().getImageUrl()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapdaq.sendStats sends the click on a background thread, so dismissing right
                // after does not wait for the report.
                Tapdaq.tapdaq().sendStats(new ClickData(interstitialAd), getContext());
                dismiss();
            }
        });
        setContentView(imageView);
    }

    /**
     * Returns a new ImpressionData on each call, wrapping the same ad.
     */
    ImpressionData getImpressionData() {
        return new ImpressionData(interstitialAd);
    }
}
