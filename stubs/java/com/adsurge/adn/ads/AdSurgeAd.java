/*
 * Stand-in for the AdSurge SDK's ad. A load fills or fails per the public setting; show raises the
 * impression (and the reward of a rewarded ad) on the main thread; click and dismiss come from a
 * test acting as the user, on the ad that is showing.
 */
package com.adsurge.adn.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class AdSurgeAd {

    /** Setting: whether a load fills (true) or fails with AdSurgeAdError.NO_FILL. */
    public static boolean fill = true;
    /** The full-screen ad last shown, for a test acting as the user; null once dismissed. */
    public static AdSurgeAd showing;

    protected final String adUnitId;
    protected AdSurgeAdListener listener;
    private boolean loaded;
    private boolean shown;

    protected AdSurgeAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected void load(AdConfig config, AdSurgeAdListener listener) {
        this.listener = listener;
        boolean filled = fill;
        post(() -> {
            if (filled) {
                loaded = true;
                listener.onAdLoaded(this);
            } else {
                listener.onAdFailed(new AdSurgeAdError(AdSurgeAdError.NO_FILL, "No ad to serve for " + adUnitId));
            }
        });
    }

    /** Loaded and not shown yet. */
    public boolean isValid() {
        return loaded && !shown;
    }

    public void showAd() {
        if (!isValid()) {
            listener.onAdShowFailed(this, new AdSurgeAdError(AdSurgeAdError.NOT_READY, "The ad is not ready"));
            return;
        }
        shown = true;
        showing = this;
        post(this::onImpression);
    }

    protected void onImpression() {
        listener.onAdImpression(this);
    }

    /** The user taps the ad. */
    public void click() {
        listener.onAdClicked(this);
    }

    /** The user closes the ad, or comes back from its page. */
    public void dismiss() {
        showing = null;
        listener.onAdDismissed(this);
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
