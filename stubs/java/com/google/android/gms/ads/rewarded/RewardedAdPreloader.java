/* Stand-in for the Google Mobile Ads SDK's RewardedAdPreloader: a buffer of ready rewarded ads per ad unit. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.google.android.gms.ads.preload.PreloadPool;

public final class RewardedAdPreloader {

    private static final PreloadPool<RewardedAd> pool = new PreloadPool<>(RewardedAd::new);

    private RewardedAdPreloader() {
    }

    public static boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        return pool.start(preloadId, configuration, callback);
    }

    public static boolean isAdAvailable(String preloadId) {
        return pool.isAdAvailable(preloadId);
    }

    public static RewardedAd pollAd(String preloadId) {
        return pool.pollAd(preloadId);
    }
}
