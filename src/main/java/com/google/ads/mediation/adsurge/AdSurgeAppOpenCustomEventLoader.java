/*
 * Adapts one AdSurge app open ad to AdMob mediation. The constructor reads the ad unit id, loadAd
 * creates the SDK ad and registers this object as its listener, and onAdLoaded or onAdFailed then
 * settles AdMob's load callback. A successful load keeps the callback AdMob returns, and the show,
 * impression, click and dismiss events are passed on through it. Events that arrive before that
 * callback exists are dropped.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.appopen.AppOpenAd;
import com.adsurge.adn.ads.appopen.AppOpenAdListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;

/**
 * App Open Custom Event Loader for AdSurge. One instance serves one load request: it is both the
 * ad AdMob shows and the listener the SDK calls back.
 */
public class AdSurgeAppOpenCustomEventLoader implements MediationAppOpenAd, AppOpenAdListener {

    private static final String TAG = "AppOpenCustomEvent";

    private final MediationAppOpenAdConfiguration mediationAppOpenAdConfiguration;
    private final MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> mediationAdLoadCallback;
    private final String adUnitId;

    private AppOpenAd mAppOpenAd;
    private MediationAppOpenAdCallback appOpenAdCallback;

    public AdSurgeAppOpenCustomEventLoader(MediationAppOpenAdConfiguration mediationAppOpenAdConfiguration,
                                           MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> mediationAdLoadCallback) {
        this.mediationAppOpenAdConfiguration = mediationAppOpenAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        // The id may be null here; loadAd checks for that, so the constructor never fails on a
        // missing id.
        this.adUnitId = AdSurgeCustomEvent.parseAdUnitId(mediationAppOpenAdConfiguration);
    }

    public void loadAd() {
        Log.i(TAG, "Loading app open ad");

        // With no id, no SDK ad is created, so mAppOpenAd stays null and AdMob hears of the
        // failure at once.
        if (adUnitId == null) {
            mediationAdLoadCallback.onFailure(AdSurgeCustomEventError.createCustomEventNoAdIdError());
            return;
        }

        Log.d(TAG, "Ad unit ID: " + adUnitId);

        Context context = mediationAppOpenAdConfiguration.getContext();
        mAppOpenAd = new AppOpenAd(context, adUnitId);

        // The banner loader calls the same helper, so both formats send the same request settings.
        AdConfig adConfig = AdSurgeCustomEvent.buildCommonAdConfig(mediationAppOpenAdConfiguration).build();

        Log.i(TAG, "Requesting app open ad");
        // Passing this routes the SDK's answer to onAdLoaded or onAdFailed below.
        mAppOpenAd.loadAd(adConfig, this);
    }

    @Override
    public void showAd(@NonNull Context context) {
        Log.d(TAG, "Showing app open ad");
        // A missing or invalid ad is not shown. The failure reaches AdMob only after a successful
        // load, because the callback is set only then.
        if (mAppOpenAd != null && mAppOpenAd.isValid()) {
            mAppOpenAd.showAd();
        } else if (appOpenAdCallback != null) {
            appOpenAdCallback.onAdFailedToShow(AdSurgeCustomEventError.createCustomEventAdNotAvailableError());
        }
    }

    @Override
    public void onAdLoaded(AdSurgeAd ad) {
        Log.d(TAG, "App open ad loaded successfully");
        // onSuccess returns the callback for later events. Until it is stored, the event methods
        // below do nothing.
        appOpenAdCallback = mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdFailed(AdSurgeAdError error) {
        Log.e(TAG, "App open ad failed to load: " + error);
        // The SDK error is wrapped in an AdMob error before the load is settled.
        mediationAdLoadCallback.onFailure(AdSurgeCustomEventError.createAdSurgeSdkError(error));
    }

    @Override
    public void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError error) {
        Log.e(TAG, "App open ad failed to show: " + error);
        if (appOpenAdCallback != null) {
            appOpenAdCallback.onAdFailedToShow(AdSurgeCustomEventError.createAdSurgeSdkError(error));
        }
    }

    @Override
    public void onAdImpression(AdSurgeAd ad) {
        Log.d(TAG, "App open ad impression recorded");
        if (appOpenAdCallback != null) {
            // The SDK's impression also stands in for "opened", as for interstitials.
            appOpenAdCallback.reportAdImpression();
            appOpenAdCallback.onAdOpened();
        }
    }

    @Override
    public void onAdClicked(AdSurgeAd ad) {
        Log.d(TAG, "App open ad clicked");
        if (appOpenAdCallback != null) {
            appOpenAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdDismissed(AdSurgeAd ad) {
        Log.d(TAG, "App open ad dismissed");
        if (appOpenAdCallback != null) {
            // Dismissal is the last event of a show; AdMob treats the ad as closed from here.
            appOpenAdCallback.onAdClosed();
        }
    }
}
