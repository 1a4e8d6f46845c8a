/*
 * Stand-in for the AppLovin MAX rewarded ad (com.applovin.mediation.ads.MaxRewardedAd), one per ad
 * unit. A load fills per MaxAd's settings; a show rewards the user with rewardLabel/rewardAmount;
 * dismiss() acts as the user on the ad on screen.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.ActivityThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    /** Setting: the reward's label. */
    public static String rewardLabel = "coins";
    /** Setting: the reward's amount. */
    public static int rewardAmount = 1;

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private static Object application;

    private final String adUnitId;
    private final FullscreenAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        ad = new FullscreenAd(adUnitId, true);
    }

    /** The same instance per ad unit id within one application, until destroyed. */
    @NonNull
    public static synchronized MaxRewardedAd getInstance(@NonNull String adUnitId) {
        Object currentApplication = ActivityThread.currentApplication();
        if (application != currentApplication) {
            instances.clear();
            application = currentApplication;
        }
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void setListener(@Nullable MaxRewardedAdListener listener) {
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

    public void showAd(@Nullable String placement, @Nullable String customData, @NonNull Activity activity) {
        ad.show();
    }

    public void destroy() {
        ad.destroy();
        synchronized (MaxRewardedAd.class) {
            instances.remove(adUnitId, this);
        }
    }

    /** Acts as the user: closes the full-screen ad on screen. */
    public static void dismiss() {
        FullscreenAd.dismiss();
    }
}
