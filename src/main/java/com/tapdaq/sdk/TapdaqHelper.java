/*
 * Handles Android-side chores for the SDK: it starts background threads, checks that credentials
 * and initialization are present, shows interstitial dialogs on the main thread, and reads and
 * writes the "tapdaq" shared-preferences file. Config, properties, queues and ad settings go
 * through a TapdaqRepository, which is created lazily from the first context passed in and then
 * reused. Impression counters, the frequency-cap expiry and the first-boot flag are kept directly
 * in shared preferences under fixed keys. It also reads the Play services advertising id and
 * computes greatest common factors.
 */
package com.tapdaq.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

class TapdaqHelper {
    /**
     * Built on first use and then kept, so later calls reuse it even when they pass a different
     * context.
     */
    private TapdaqRepository tapdaqRepository;

    void threadStarter(final Runnable runnable, final int priority) {
        Thread thread = getThread(runnable);

        thread.setPriority(priority);
        thread.start();
    }

    boolean isReadyToDisplayInterstitial(String appId, String clientKey, boolean isInitialized) {
        // The checks run in order, and && stops at the first one that fails.
        return ValidationLog.notNull(appId, "Tapdaq has not been intialized with credentials!") &&
                ValidationLog.notNull(clientKey, "Tapdaq has not been intialized with credentials!") &&
                ValidationLog.isTrue(isInitialized, "Tapdaq has not been initialized!");
    }

    boolean isReadyToInitialize(String appId, String clientKey, Context applicationContext) {
        return ValidationLog.notNull(appId, "ApplicationId is missing!") &&
                ValidationLog.notNull(clientKey, "ClientKey is missing!") &&
                ValidationLog.notNull(applicationContext, "Context is missing!");
    }

    void displayDialogOnUIThread(final Context context, final InterstitialAd interstitialToBeDisplayed) {
        Runnable displayDialogOnUIThread = getDialogDisplayerRunnable(context, interstitialToBeDisplayed);

        // On the main thread the dialog is built and shown at once; from any other thread the work
        // is posted to the main looper, because Android UI must be touched on that thread.
        if (currentThreadIsUIThread()) {
            displayDialogOnUIThread.run();
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(displayDialogOnUIThread);
        }
    }

    boolean currentOrientationIsLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private Runnable getDialogDisplayerRunnable(final Context context, final InterstitialAd interstitialToBeDisplayed) {
        return  new Runnable() {
            public void run() {
                InterstitialDialog interstitialDialog = getInterstitialDialog(context, interstitialToBeDisplayed);
                // Stats are sent and didDisplayInterstitial fires even when the dialog is not
                // shown, which happens when the context is not an Activity or lacks window focus.
                Tapdaq.tapdaq().sendStats(interstitialDialog.getImpressionData(), context);
                if (context instanceof Activity && ((Activity) context).hasWindowFocus()) {
                    interstitialDialog.show();
                }
                Tapdaq.tapdaq().callbacks().didDisplayInterstitial();
            }
        };
    }

    private boolean currentThreadIsUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    Thread getThread(Runnable runnable) {
        return new Thread(runnable);
    }

    InterstitialDialog getInterstitialDialog(Context context, InterstitialAd interstitialToBeDisplayed) {
        return new InterstitialDialog(context, interstitialToBeDisplayed);
    }

    @Nullable
    public String getAdvertisementId(Context applicationContext) {
        String advertisingId = null;

        try {
            // getAdvertisingIdInfo blocks and throws when called on the main thread; that throw,
            // and any other Throwable such as missing Play services, is caught and leaves the
            // result null.
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).getId();
        } catch (Throwable t) {
            Log.e("TAPDAQ", "Something went wrong while getting advertisement id!", t);
        }

        return advertisingId;
    }

    TapdaqConfig loadConfigFromSharedPreferences(Context context) {
        return tapdaqRepository(context).fetchConfig();
    }

    public Map<CreativeType, AdQueue> loadQueueIdsFromSharedPreferences(Context context) {
        return tapdaqRepository(context).fetchEmptyQueuesWithQueueIds();
    }

    TapdaqProperties getPropertiesLoadedFromSharedPreferences(Context context) {
        return tapdaqRepository(context).fetchProperties();
    }

    public ConcurrentHashMap<String, Integer> loadImpressionCounterMapFromSharedPreferences(
            Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        ConcurrentHashMap<String, Integer> impressionCount = new ConcurrentHashMap<>();

        Map<String, ?> allEntries = sharedPref.getAll();

        for (String pref : allEntries.keySet()) {
            if (pref.contains("ImpressionCounter")) {
                // Counter keys have the form "ImpressionCounter;<creativeId>", as written by
                // updateImpressionCounterSharedPreferences, so the part after the semicolon is the
                // creative id; e.g. "ImpressionCounter;abc" maps abc to its stored count.
                String creativeId = pref.split(";")[1];
                Integer impressions = (Integer) allEntries.get(pref);
                impressionCount.put(creativeId, impressions);
            }
        }
        return impressionCount;
    }

    public void clearImpressionCounterSharedPreferences(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        Map<String, ?> allEntries = sharedPref.getAll();

        for (String pref : allEntries.keySet()) {
            if (pref.contains("ImpressionCounter")) {
                // Only counter keys are removed; config, properties and frequency-cap entries in
                // the same file remain.
                editor.remove(pref);
            }
        }

        editor.apply();
    }

    public void updateImpressionCounterSharedPreferences(String creativeId, int impressionCount, Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("ImpressionCounter;" + creativeId, impressionCount);
        editor.apply();
    }

    Date getFrequencyExpiration(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        Long previousExpiration = sharedPref.getLong("frequencyCapExpiration", 0);
        Integer durationInDays = sharedPref.getInt("frequencyCapDurationInDays", 0);
        Date frequencyCapExpiration;

        // A stored 0 means no expiry was saved yet; the result is then now plus the stored
        // duration in days (0 if unset, which gives now), and it is not written back.
        if (previousExpiration == 0) {
            frequencyCapExpiration = new Date();
            frequencyCapExpiration.setTime(frequencyCapExpiration.getTime() + getDaysInMilliseconds(durationInDays));
        } else {
            frequencyCapExpiration = new Date(previousExpiration);
        }

        return frequencyCapExpiration;
    }

    public AdSettings loadAdSettings(Context context) {
        return tapdaqRepository(context).fetchAdSettings();
    }

    void updateFrequencyCapExpiration(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        int frequencyCapDuration = Tapdaq.tapdaq().config().getFrequencyCapDurationInDays();
        // The expiry is now plus the configured days, e.g. 7 days adds 604,800,000 ms; it is set
        // in memory and persisted together.
        long frequencyCapExpiration = (new Date()).getTime() + getDaysInMilliseconds(frequencyCapDuration);
        Tapdaq.tapdaq().properties().setFrequencyCapExpiration(new Date(frequencyCapExpiration));
        editor.putLong("frequencyCapExpiration", frequencyCapExpiration);
        editor.apply();
    }

    void saveUpdatedAdSettings(AdSettings adSettings, Context context) {
        tapdaqRepository(context).persistUpdatedAdSettings(adSettings);
    }

    void writePropertiesToSharedPreferences(TapdaqProperties tapdaqProperties, Context context) {
        tapdaqRepository(context).persistProperties(tapdaqProperties);
    }

    void writeConfigToSharedPreferences(TapdaqConfig tapdaqConfig, Context context) {
        tapdaqRepository(context).persistConfiguration(tapdaqConfig);
    }

    SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(
                "tapdaq", Context.MODE_PRIVATE);
    }

    void clearSharedPreferences(Context context) {
        // Uses commit, which writes synchronously, unlike the apply calls elsewhere, so the file
        // is empty when this returns.
        getSharedPreferences(context).edit().clear().commit();
    }

    private long getDaysInMilliseconds(int numberOfDays) {
        return TimeUnit.MILLISECONDS.convert(numberOfDays, TimeUnit.DAYS);
    }

    boolean hasPreviouslyBeenInitialized(Context context) {
        return tapdaqRepository(context).hasInitializationDataBeenPersistedPreviously();
    }

    int getGreatestCommonFactor(int width, int height) {
        // Euclid's algorithm by remainders: (1920, 1080) -> (1080, 840) -> (840, 240) -> (240,
        // 120) -> (120, 0) gives 120, so 1920x1080 reduces to 16:9.
        return (height == 0) ? width : getGreatestCommonFactor(height, width % height);
    }

    boolean getIsFirstBootup(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        // A first boot means the key has never been written; the key is stored straight away, so
        // later calls return false until the preferences are cleared.
        boolean isFirstBootup = !sharedPref.contains("isFirstBootup");

        if (isFirstBootup)
            sharedPref.edit().putBoolean("isFirstBootup", false).apply();

        return isFirstBootup;
    }

    private TapdaqRepository tapdaqRepository(Context context) {
        if (tapdaqRepository == null) {
            tapdaqRepository = new TapdaqRepositoryImpl(context);
        }

        return tapdaqRepository;
    }
}
