/*
 * Part of the AppLovin MAX stand-in (com.applovin.mediation.ads): the auction and the load, show,
 * click and dismiss flow shared by MaxInterstitialAd and MaxRewardedAd. Callbacks come on the main
 * thread.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

final class FullscreenAd {

    /** The full-screen ad on screen, until the user dismisses it. */
    private static FullscreenAd onScreen;

    final String adUnitId;
    final Map<String, String> extraParameters = new HashMap<>();
    final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private volatile MaxAd loadedAd;
    private MaxAd shownAd;
    private final boolean rewarded;

    FullscreenAd(String adUnitId, boolean rewarded) {
        this.adUnitId = adUnitId;
        this.rewarded = rewarded;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * MAX's auction for one load: null for no fill. An Amazon bid handed in as the local extra
     * amazon_ad_response wins when it pays more; the post-bid floor extra jC7Fp (eCPM) refuses an
     * ad that earns less.
     */
    static MaxAd auction(String adUnitId, Map<String, String> extras, Map<String, Object> localExtras) {
        if (!MaxAd.fill || MaxAd.noFillAdUnitIds.contains(adUnitId)) {
            return null;
        }
        Double revenue = MaxAd.revenueByAdUnitId.get(adUnitId);
        MaxAd ad = new MaxAd(MaxAd.defaultNetworkName, adUnitId, revenue != null ? revenue : MaxAd.defaultRevenue);
        Object amazon = localExtras.get("amazon_ad_response");
        if (amazon instanceof DTBAdResponse && ((DTBAdResponse) amazon).getBid() > ad.getRevenue()) {
            ad = new MaxAd("Amazon", adUnitId, ((DTBAdResponse) amazon).getBid());
        }
        String floor = extras.get("jC7Fp");
        if (floor != null && ad.getRevenue() * 1000 < Double.parseDouble(floor)) {
            return null;
        }
        return ad;
    }

    boolean isReady() {
        return loadedAd != null;
    }

    void load() {
        post(() -> {
            loadedAd = auction(adUnitId, extraParameters, localExtraParameters);
            if (listener == null) {
                return;
            }
            if (loadedAd != null) {
                listener.onAdLoaded(loadedAd);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill"));
            }
        });
    }

    /** Shows the loaded ad: displayed, then the paid impression, then the reward of a rewarded ad. */
    void show() {
        post(() -> {
            MaxAd ad = loadedAd;
            loadedAd = null;
            if (ad == null) {
                if (listener != null) {
                    listener.onAdDisplayFailed(new MaxAd(MaxAd.defaultNetworkName, adUnitId, 0), new MaxError("The ad is not ready"));
                }
                return;
            }
            shownAd = ad;
            onScreen = this;
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (rewarded && listener instanceof MaxRewardedAdListener) {
                MaxReward reward = new MaxReward(MaxRewardedAd.rewardLabel, MaxRewardedAd.rewardAmount);
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, reward);
            }
        });
    }

    /** The user taps the full-screen ad on screen. */
    static void click() {
        post(() -> {
            FullscreenAd ad = onScreen;
            if (ad != null && ad.listener != null) {
                ad.listener.onAdClicked(ad.shownAd);
            }
        });
    }

    /** The user closes the full-screen ad on screen. */
    static void dismiss() {
        post(() -> {
            FullscreenAd ad = onScreen;
            onScreen = null;
            if (ad != null && ad.listener != null) {
                ad.listener.onAdHidden(ad.shownAd);
            }
        });
    }

    void destroy() {
        listener = null;
        revenueListener = null;
        loadedAd = null;
    }
}
