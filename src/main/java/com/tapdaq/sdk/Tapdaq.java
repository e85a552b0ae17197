/*
 * Singleton entry point of the library. initialize stores the credentials, config and callbacks at
 * once. It then saves the config on a low-priority background thread, builds TapdaqProperties from
 * the screen and stored state, saves them, marks the instance initialized and reports the boot-up.
 * displayInterstitial does nothing until that flag is set. It then caches the ad on a background
 * thread and hands the dialog to the UI thread. The image cache and properties are shared across
 * threads, and the dialog, helper and analytics reach them through the package-private accessors.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's entry point: initialize once, then display interstitials.
 */
public class Tapdaq {
    /**
     * Created lazily by tapdaq(); the tests reset it to null by reflection to start afresh.
     */
    private static Tapdaq tapdaq;

    private final TapdaqHelper helper = new TapdaqHelper();
    private final TapdaqAnalyticsService analyticsService = new TapdaqAnalyticsServiceImpl();
    private final CacheIntegrationService cacheService = new CacheIntegrationServiceImpl();
    /**
     * Bitmaps keyed by image URL, filled through addImageToCache and read by InterstitialDialog; a
     * concurrent map because background and UI threads both use it.
     */
    private final Map<String, Bitmap> imageCache = new ConcurrentHashMap<>();

    private String applicationId;
    private String clientKey;
    private TapdaqConfig config;
    private TapdaqCallbacks callbacks;
    /**
     * Volatile because it is written on the initialization thread and read on others.
     */
    private volatile TapdaqProperties properties;
    /**
     * Written after properties is assigned, so a thread that reads true here also sees the
     * properties.
     */
    private volatile boolean isInitialized;

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized Tapdaq tapdaq() {
        if (tapdaq == null) {
            tapdaq = new Tapdaq();
        }

        return tapdaq;
    }

    /**
     * The properties are built off the main thread, as Play Services requires for the advertising id,
     * and the boot-up is reported once they are stored.
     */
    public void initialize(Context context, final String applicationId, final String clientKey,
                           final TapdaqConfig config, TapdaqCallbacks callbacks) {
        // Fails on a null application id, client key or context, as the tests show; then nothing
        // is stored or sent.
        if (!helper.isReadyToInitialize(applicationId, clientKey, context)) {
            return;
        }

        this.applicationId = applicationId;
        this.clientKey = clientKey;
        this.config = config;
        this.callbacks = callbacks;
        // The background work keeps only the application context, so an activity passed in is not
        // held by that thread.
        final Context applicationContext = context.getApplicationContext();

        helper.threadStarter(new Runnable() {
            public void run() {
                helper.writeConfigToSharedPreferences(config, applicationContext);

                DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                // Reduces the screen size to its simplest ratio: 320x470 has a greatest common
                // factor of 10, giving 32:47.
                int greatestCommonFactor = helper.getGreatestCommonFactor(width, height);

                // getIsFirstBootup is read before this boot's properties are written, and the
                // tests show the first initialization reporting true and the next false.
                properties = new TapdaqProperties(applicationId, clientKey,
                        helper.getIsFirstBootup(applicationContext),
                        helper.getAdvertisementId(applicationContext),
                        width + "x" + height,
                        width / greatestCommonFactor,
                        height / greatestCommonFactor,
                        helper.getFrequencyExpiration(applicationContext));
                helper.writePropertiesToSharedPreferences(properties, applicationContext);
                // Set only after the properties are assigned and saved, and before the boot-up
                // report is sent.
                isInitialized = true;

                analyticsService.bootUp();
            }
        }, Thread.MIN_PRIORITY);
    }

    /**
     * The creative is fetched and cached first; the dialog is shown only when that succeeds.
     */
    public void displayInterstitial(final Context context, final InterstitialAd interstitialAd) {
        // Initialization runs in the background, so a call right after initialize can be turned
        // away; the tests wait for the boot-up post before displaying.
        if (!helper.isReadyToDisplayInterstitial(applicationId, clientKey, isInitialized)) {
            return;
        }

        helper.threadStarter(new Runnable() {
            public void run() {
                // Caching fetches the images, so it stays off the main thread; the dialog goes to
                // the UI thread only on success, and a failed cache shows nothing.
                if (cacheService.cache(interstitialAd)) {
                    helper.displayDialogOnUIThread(context, interstitialAd);
                }
            }
        }, Thread.MIN_PRIORITY);
    }

    /**
     * Null until the initialization thread has stored them.
     */
    TapdaqProperties properties() {
        return properties;
    }

    /**
     * Set synchronously in initialize, so it is null only if no call has passed the readiness
     * check.
     */
    TapdaqConfig config() {
        return config;
    }

    TapdaqCallbacks callbacks() {
        return callbacks;
    }

    void addImageToCache(String url, Bitmap bitmap) {
        imageCache.put(url, bitmap);
    }

    /**
     * Null for a URL that was never cached.
     */
    Bitmap getImageFromCache(String url) {
        return imageCache.get(url);
    }

    /**
     * Counts the impression of the creative, starting the counters afresh once the frequency cap
     * has expired, and reports it.
     */
    void sendStats(final ImpressionData impressionData, Context context) {
        // Order matters: expired counters are cleared and the expiration moved forward before this
        // impression is counted, so it becomes the first of the new period. With the cap still
        // running a stored 5 becomes 6; once it has expired it becomes 1, and other creatives'
        // counts are gone.
        if (helper.getFrequencyExpiration(context).before(new Date())) {
            helper.clearImpressionCounterSharedPreferences(context);
            helper.updateFrequencyCapExpiration(context);
        }

        String creativeId = impressionData.getCreativeId();
        // A creative with no stored count starts at 1.
        Integer impressions = helper.loadImpressionCounterMapFromSharedPreferences(context).get(creativeId);
        helper.updateImpressionCounterSharedPreferences(creativeId, impressions == null ? 1 : impressions + 1, context);

        // Counting happens on the calling thread; only the network report moves to the background.
        helper.threadStarter(new Runnable() {
            public void run() {
                analyticsService.sendImpression(impressionData);
            }
        }, Thread.MIN_PRIORITY);
    }

    /**
     * Clicks are reported without touching the frequency-cap counters.
     */
    void sendStats(final ClickData clickData, Context context) {
        helper.threadStarter(new Runnable() {
            public void run() {
                analyticsService.click(clickData);
            }
        }, Thread.MIN_PRIORITY);
    }
}
