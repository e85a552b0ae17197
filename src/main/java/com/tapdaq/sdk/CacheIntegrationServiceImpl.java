/*
 * Downloads an ad's creative image, plus the icon for native ads, and stores each decoded bitmap
 * in the shared image cache reached through Tapdaq.tapdaq(), keyed by its URL. cache drives the
 * flow, and each image goes through fetchBitmapFromUrl. That method reads the whole HTTP body into
 * memory, works out the decoded size from the image header, and decodes the image only if the
 * estimated free memory is larger. fetch retries recursively every ten seconds until it gets a
 * response it does not retry, so caching can hold the calling thread for a long time.
 */
package com.tapdaq.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class CacheIntegrationServiceImpl implements CacheIntegrationService {

    @Override
    public boolean cache(Ad ad) {
        // The && short-circuits, so the icon is fetched only after the creative image was cached;
        // a failed creative skips the icon download entirely.
        boolean adImageCached = cacheCreativeImage(ad.getCreative()) &&
                cacheIconIfNecessary(ad);

        if (adImageCached) {
            Log.i("TAPDAQ", "Ad image was cached successfully. creativeId=" + ad.getCreative().getCreativeId());
        }

        return adImageCached;
    }

    private boolean cacheCreativeImage(Creative creative) {
        String imageUrl = creative.getImageUrl();
        Bitmap imageFetchedFromUrl = fetchBitmapFromUrl(imageUrl);

        if (imageFetchedFromUrl == null) {
            Log.e("TAPDAQ", "Caching of creative image failed. creativeId=" + creative.getCreativeId());
            return false;
        } else {
            Tapdaq.tapdaq().addImageToCache(imageUrl, imageFetchedFromUrl);
            return true;
        }
    }

    private boolean cacheIconIfNecessary(Ad ad) {
        // Only native ads carry an icon; every other ad type counts as done and returns true.
        if (ad instanceof NativeAd){
            NativeAd nativeAd = (NativeAd) ad;
            String iconUrl = nativeAd.getIconUrl();
            Bitmap iconFetchedFromUrl = fetchBitmapFromUrl(iconUrl);

            if (iconFetchedFromUrl == null) {
                Log.e("TAPDAQ", "Caching of icon and hence the native ad failed. creativeId=" + nativeAd.getCreative().getCreativeId());
                return false;
            } else {
                Tapdaq.tapdaq().addImageToCache(iconUrl, iconFetchedFromUrl);
            }
        }

        return true;
    }

    @Nullable
    public Bitmap fetchBitmapFromUrl(String url) {
        Bitmap bitmap = null;

        HttpResponse response = fetch(url);
        try (InputStream inputStream = response.getEntity().getContent()) {
            // The body is buffered into one byte array so it can be read twice, once for the
            // bounds and once for the full decode, which a single network stream cannot do.
            byte[] imageBytes = inputStreamToByteArray(inputStream);

            InputStream streamToCheckDecodedImageSize = new ByteArrayInputStream(imageBytes);
            InputStream streamToGetFullImage = new ByteArrayInputStream(imageBytes);

            // Example: a 1000 by 500 image needs 1000*500*4 = 2,000,000 bytes, so it is decoded
            // only if the memory estimate exceeds that; otherwise null is returned.
            boolean isMemoryAvailable = getAvailableMemory() > decodedImageSizeInBytes(streamToCheckDecodedImageSize);
            if (isMemoryAvailable) {
                bitmap = BitmapFactory.decodeStream(streamToGetFullImage);
            } else {
                Log.w("TAPDAQ", "Not enough memory to load image");
            }
        } catch (IOException ex) {
            Log.w("TAPDAQ", "Failed when converting cache return.");
        }

        return bitmap;
    }

    /**
     * Estimates headroom as the heap ceiling minus the heap in use minus native allocations, e.g.
     * max 256 MB, total 100 MB, free 20 MB and native 30 MB leave 256 - 80 - 30 = 146 MB.
     */
    private double getAvailableMemory() {
        double totalMemory = Runtime.getRuntime().totalMemory();
        double freeMemory = Runtime.getRuntime().freeMemory();
        double nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
        double maxMemory = Runtime.getRuntime().maxMemory();
        //Approximate available memory
        return maxMemory - (totalMemory - freeMemory) - nativeHeapAllocatedSize;
    }

    private byte[] inputStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        byteBuffer.flush();
        return byteBuffer.toByteArray();
    }

    private int decodedImageSizeInBytes(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
        // allocates no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);

        // 8 bits in one byte
        int bitsPerByte = 8;

        int pixelCount = options.outWidth * options.outHeight;
        // Counts four bytes per pixel, as for ARGB_8888, whatever format the image later decodes
        // to.
        int argbBitsPerPixel = 32;

        return pixelCount * argbBitsPerPixel / bitsPerByte;
    }

    /**
     * Recursive retry every 10 seconds on network errors and on non-OK statuses that are neither
     * client errors nor server issues; there is no retry limit, so the call can block the thread
     * indefinitely.
     */
    private HttpResponse fetch(String url) {
        HttpResponse response = null;

        try {
            HttpClient client = getNewHttpClient();
            HttpGet httpGet = new HttpGet(url);

            response = client.execute(httpGet);

            // A client-error or server-issue status is returned to the caller without retry.
            if (!TapdaqUtil.isHttpOk(response.getStatusLine()) && !TapdaqUtil.isClientError(response.getStatusLine())
                    && !TapdaqUtil.isHavingServerIssues(response.getStatusLine())) {
                Log.w("TAPDAQ", "Failed when attempting to cache. Retrying (will repeat every 10 seconds)");
                // The client is shut down before waiting, so each retry starts with a fresh client
                // from getNewHttpClient.
                client.getConnectionManager().shutdown();
                TapdaqUtil.wait(10 * 1000);
                response = fetch(url);
            }
        } catch (IOException e) {
            // Listeners hear about every failed attempt, not just the first, because this runs
            // again on each recursive retry.
            Tapdaq.tapdaq().callbacks().didFailToReachServer();
            Log.w("TAPDAQ", "Failed to reach server for caching. Retrying (will repeat every 10 seconds)");

            TapdaqUtil.wait(10 * 1000);
            response = fetch(url);
        }

        return response;
    }

    private HttpClient getNewHttpClient() {
        return new DefaultHttpClient();
    }
}
