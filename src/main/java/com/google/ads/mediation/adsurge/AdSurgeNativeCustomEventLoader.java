/*
 * Loads an AdSurge native ad for a Google Mobile Ads mediation request and relays the SDK's
 * listener events back. The constructor resolves the ad unit ID, and loadAd creates the NativeAd
 * and starts the request with this object as its listener. onAdLoaded wraps that ad in
 * AdSurgeNativeAdMapper and keeps the callback returned by onSuccess. Impression, click and
 * dismiss events are forwarded only once that callback exists and are dropped before then.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.util.Log;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.nativead.NativeAd;
import com.adsurge.adn.ads.nativead.NativeAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;

/**
 * Native Custom Event Loader for AdSurge
 */
public class AdSurgeNativeCustomEventLoader implements NativeAdListener {

    private static final String TAG = "NativeCustomEvent";

    private final MediationNativeAdConfiguration mediationNativeAdConfiguration;
    private final MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;
    private final String adUnitId;

    /**
     * Set in loadAd; onAdLoaded maps this instance rather than the ad argument it receives.
     */
    private NativeAd mNativeAd;
    /**
     * Null until the load succeeds; whether it is set decides if a show failure is reported as a
     * load failure.
     */
    private MediationNativeAdCallback mediationNativeAdCallback;

    public AdSurgeNativeCustomEventLoader(MediationNativeAdConfiguration mediationNativeAdConfiguration,
                                          MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        this.mediationNativeAdConfiguration = mediationNativeAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        // Resolved once here, but a null result is only reported when loadAd runs.
        this.adUnitId = AdSurgeCustomEvent.parseAdUnitId(mediationNativeAdConfiguration);
    }

    public void loadAd() {
        Log.i(TAG, "Loading native ad");

        // Without an ad unit ID the request fails at once and no SDK object is created.
        if (adUnitId == null) {
            AdError error = AdSurgeCustomEventError.createCustomEventNoAdIdError();
            mediationAdLoadCallback.onFailure(error);
            return;
        }

        Log.d(TAG, "Ad unit ID: " + adUnitId);

        Context context = mediationNativeAdConfiguration.getContext();
        mNativeAd = new NativeAd(context, adUnitId);

        // Built through the same helper as the rewarded loader, so both formats share the common
        // request settings.
        AdConfig adConfig = AdSurgeCustomEvent.buildCommonAdConfig(mediationNativeAdConfiguration).build();

        Log.i(TAG, "Requesting native ad");
        mNativeAd.loadAd(adConfig, this);
    }

    @Override
    public void onAdLoaded(AdSurgeAd ad) {
        Log.d(TAG, "Native ad loaded successfully");

        AdSurgeNativeAdMapper mapper = new AdSurgeNativeAdMapper(mediationNativeAdConfiguration.getContext(), mNativeAd);
        // The returned callback receives the impression and click reports that the mapper leaves
        // to the SDK.
        mediationNativeAdCallback = mediationAdLoadCallback.onSuccess(mapper);
    }

    @Override
    public void onAdFailed(AdSurgeAdError error) {
        Log.e(TAG, "Native ad failed to load: " + error);
        // The SDK error is converted through the shared error helper before it reaches Google
        // Mobile Ads.
        AdError adMobError = AdSurgeCustomEventError.createAdSurgeSdkError(error);
        mediationAdLoadCallback.onFailure(adMobError);
    }

    @Override
    public void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError error) {
        Log.e(TAG, "Native ad failed to show: " + error);
        // Only a load that has not succeeded yet is told; a native ad has no show-failure callback.
        if (mediationNativeAdCallback == null) {
            mediationAdLoadCallback.onFailure(AdSurgeCustomEventError.createAdSurgeSdkError(error));
        }
    }

    @Override
    public void onAdImpression(AdSurgeAd ad) {
        Log.d(TAG, "Native ad impression recorded");
        if (mediationNativeAdCallback != null) {
            mediationNativeAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdClicked(AdSurgeAd ad) {
        Log.d(TAG, "Native ad clicked");
        if (mediationNativeAdCallback != null) {
            mediationNativeAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdDismissed(AdSurgeAd ad) {
        Log.d(TAG, "Native ad dismissed");
        if (mediationNativeAdCallback != null) {
            mediationNativeAdCallback.onAdClosed();
        }
    }
}
