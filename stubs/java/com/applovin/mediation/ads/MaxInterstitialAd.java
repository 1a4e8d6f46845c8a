/*
 * Stand-in for the AppLovin MAX interstitial (com.applovin.mediation.ads.MaxInterstitialAd). A
 * load fills per MaxAd's settings; click() and dismiss() act as the user on the ad on screen.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {

    private final FullscreenAd ad;

    public MaxInterstitialAd(@NonNull String adUnitId) {
        ad = new FullscreenAd(adUnitId, false);
    }

    public void setListener(@Nullable MaxAdListener listener) {
        ad.listener = listener;
    }

    public void setRevenueListener(@Nullable MaxAdRevenueListener listener) {
        ad.revenueListener = listener;
    }

    public void setExtraParameter(@NonNull String key, @Nullable String value) {
        ad.extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(@NonNull String key, @Nullable Object value) {
        ad.localExtraParameters.put(key, value);
    }

    public void loadAd() {
        ad.load();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd(@NonNull Activity activity) {
        ad.show();
    }

    public void showAd(@Nullable String placement, @NonNull Activity activity) {
        ad.show();
    }

    public void destroy() {
        ad.destroy();
    }

    /** Acts as the user: taps the full-screen ad on screen. */
    public static void click() {
        FullscreenAd.click();
    }

    /** Acts as the user: closes the full-screen ad on screen. */
    public static void dismiss() {
        FullscreenAd.dismiss();
    }
}
