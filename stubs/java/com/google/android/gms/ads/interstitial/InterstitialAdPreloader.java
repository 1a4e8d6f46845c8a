/* Stand-in for the Google Mobile Ads SDK's InterstitialAdPreloader: a buffer of ready interstitials per ad unit. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.google.android.gms.ads.preload.PreloadPool;

/**
 * Ads come from one static PreloadPool answered per MobileAds.fill, not from network requests as
 * in the SDK.
 */
public final class InterstitialAdPreloader {

    private static final PreloadPool<InterstitialAd> pool = new PreloadPool<>(InterstitialAd::new);

    private InterstitialAdPreloader() {
    }

    public static boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        return pool.start(preloadId, configuration, callback);
    }

    public static boolean isAdAvailable(String preloadId) {
        return pool.isAdAvailable(preloadId);
    }

    public static InterstitialAd pollAd(String preloadId) {
        return pool.pollAd(preloadId);
    }
}
