/*
 * Adapts one AdSurge banner to AdMob mediation, following the same path as the app open loader.
 * The constructor reads the id, loadAd creates the SDK banner with this object as listener, and
 * onAdLoaded or onAdFailed settles AdMob's load callback. The callback that AdMob returns on
 * success then carries impression, click, open and close events. getView hands AdMob the SDK
 * banner's view.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.banner.BannerAd;
import com.adsurge.adn.ads.banner.BannerAdListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

/**
 * Banner Custom Event Loader for AdSurge. One instance serves one load request: it is both the
 * banner AdMob places and the listener the SDK calls back.
 */
public class AdSurgeBannerCustomEventLoader implements MediationBannerAd, BannerAdListener {

    private static final String TAG = "BannerCustomEvent";

    private final MediationBannerAdConfiguration mediationBannerAdConfiguration;
    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
    private final String adUnitId;

    private BannerAd mBannerAd;
    /**
     * Null until onAdLoaded. Events reported before that point are dropped.
     */
    private MediationBannerAdCallback bannerAdCallback;

    public AdSurgeBannerCustomEventLoader(MediationBannerAdConfiguration mediationBannerAdConfiguration,
                                          MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        this.mediationBannerAdConfiguration = mediationBannerAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        // A null id is not rejected here; loadAd fails the request for it.
        this.adUnitId = AdSurgeCustomEvent.parseAdUnitId(mediationBannerAdConfiguration);
    }

    public void loadAd() {
        Log.i(TAG, "Loading banner ad");

        // No BannerAd is created without an id, so mBannerAd stays null on this path.
        if (adUnitId == null) {
            mediationAdLoadCallback.onFailure(AdSurgeCustomEventError.createCustomEventNoAdIdError());
            return;
        }

        Log.d(TAG, "Ad unit ID: " + adUnitId);

        Context context = mediationBannerAdConfiguration.getContext();
        mBannerAd = new BannerAd(context, adUnitId);

        // The shared helper returns a builder; build() fixes the request settings before loading.
        AdConfig adConfig = AdSurgeCustomEvent.buildCommonAdConfig(mediationBannerAdConfiguration).build();

        Log.i(TAG, "Requesting banner ad");
        // The SDK calls back on this object, and onAdLoaded then hands it to AdMob as the loaded
        // ad.
        mBannerAd.loadAd(adConfig, this);
    }

    @NonNull
    @Override
    public View getView() {
        // mBannerAd is created by loadAd before any load can succeed, so the view exists by the
        // time onSuccess has returned this object to AdMob.
        return mBannerAd.getView();
    }

    @Override
    public void onAdLoaded(AdSurgeAd ad) {
        Log.d(TAG, "Banner ad loaded successfully");
        // The returned callback is kept for the event methods, which check it for null.
        bannerAdCallback = mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdFailed(AdSurgeAdError error) {
        Log.e(TAG, "Banner ad failed to load: " + error);
        // The SDK error is converted before AdMob is told that the load failed.
        mediationAdLoadCallback.onFailure(AdSurgeCustomEventError.createAdSurgeSdkError(error));
    }

    @Override
    public void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError error) {
        // A banner has no show-failure callback in AdMob, so this is only logged.
        Log.e(TAG, "Banner ad failed to show: " + error);
    }

    @Override
    public void onAdImpression(AdSurgeAd ad) {
        Log.d(TAG, "Banner ad impression recorded");
        if (bannerAdCallback != null) {
            // An impression counts only after a successful load, when the callback is set.
            bannerAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdClicked(AdSurgeAd ad) {
        Log.d(TAG, "Banner ad clicked");
        if (bannerAdCallback != null) {
            // A banner click opens the ad's page over the app.
            bannerAdCallback.reportAdClicked();
            bannerAdCallback.onAdOpened();
        }
    }

    @Override
    public void onAdDismissed(AdSurgeAd ad) {
        Log.d(TAG, "Banner ad dismissed");
        if (bannerAdCallback != null) {
            // onAdClosed pairs with the onAdOpened sent on click, closing the page that the click
            // opened.
            bannerAdCallback.onAdClosed();
        }
    }
}
