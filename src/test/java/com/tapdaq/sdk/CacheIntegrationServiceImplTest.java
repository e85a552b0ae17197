package com.tapdaq.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics decode as a device does, so an error page is no bitmap. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheIntegrationServiceImplTest extends StubServerTestCase {
    /**
     * Every ad shares one creative id; only the image and icon paths vary.
     */
    private NativeAd nativeAd(String imagePath, String iconPath) {
        return new NativeAd("advertiser", "targeting", null,
                new Creative("creative", url(imagePath), CreativeType.SQUARE), url(iconPath));
    }

    @Test
    public void aNativeAdIsCachedWithItsIcon() {
        // The "?icon" query fetches the same file under a different cache key.
        assertTrue(new CacheIntegrationServiceImpl().cache(nativeAd("/creative.png", "/creative.png?icon")));
        assertNotNull(Tapdaq.tapdaq().getImageFromCache(url("/creative.png")));
        assertNotNull(Tapdaq.tapdaq().getImageFromCache(url("/creative.png?icon")));
    }

    /** The stub server answers 500 for a folder and 404 for a missing file; neither is retried. */
    @Test(timeout = 5000)
    public void aFailedIconOrCreativeFailsTheAdAtOnce() {
        // A failed icon leaves nothing cached under its URL.
        assertFalse(new CacheIntegrationServiceImpl().cache(nativeAd("/creative.png", "/")));
        assertNull(Tapdaq.tapdaq().getImageFromCache(url("/")));
        assertFalse(new CacheIntegrationServiceImpl().cache(nativeAd("/", "/creative.png")));
        // The five-second timeout covers all three failures together.
        assertFalse(new CacheIntegrationServiceImpl().cache(nativeAd("/missing.png", "/creative.png")));
    }
}
