/*
 * Loads and shows one AdSurge interstitial, acting both as the ad object AdMob holds and as the
 * listener the AdSurge SDK calls. The constructor parses the ad unit ID. loadAd either fails at
 * once or starts the SDK request with the shared AdConfig. onAdLoaded passes this object to AdMob
 * and keeps the callback AdMob returns. Later SDK events go to that callback, which stays null
 * until a load succeeds, so show, impression, click and dismiss events before then are logged but
 * not forwarded.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.interstitial.InterstitialAd;
import com.adsurge.adn.ads.interstitial.InterstitialAdListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class AdSurgeInterstitialCustomEventLoader implements MediationInterstitialAd, InterstitialAdListener {

    private static final String TAG = "InterstitialCustomEvent";

    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
            mediationAdLoadCallback;
    private final String adUnitId;

    /**
     * Set only when loadAd gets past the ad unit check; showAd treats null as not ready.
     */
    private InterstitialAd mInterstitialAd;
    
    /**
     * Stays null until onAdLoaded; every method that forwards to it checks for null first.
     */
    private MediationInterstitialAdCallback interstitialAdCallback;
    
    private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;

    public AdSurgeInterstitialCustomEventLoader(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        this.mediationInterstitialAdConfiguration = mediationInterstitialAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        this.adUnitId = AdSurgeCustomEvent.parseAdUnitId(mediationInterstitialAdConfiguration);
    }

    public void loadAd() {
        Log.i(TAG, "Loading interstitial ad");

        // A null ID covers a missing, empty or unparsable parameter; the failure goes to the load
        // callback and no SDK ad is created.
        if (adUnitId == null) {
            Log.e(TAG, "loadAd() failed: ad unit ID (" + AdSurgeCustomEvent.KEY_AD_UNIT_ID + ") is empty or missing");
            mediationAdLoadCallback.onFailure(AdSurgeCustomEventError.createCustomEventNoAdIdError());
            return;
        }

        Log.d(TAG, "Ad unit ID: " + adUnitId);
        Context context = mediationInterstitialAdConfiguration.getContext();
        mInterstitialAd = new InterstitialAd(context, adUnitId);
        AdConfig adConfig = AdSurgeCustomEvent.buildCommonAdConfig(mediationInterstitialAdConfiguration).build();

        Log.i(TAG, "Requesting interstitial ad");
        // This object is the listener, so the SDK result arrives in onAdLoaded or onAdFailed.
        mInterstitialAd.loadAd(adConfig, this);
    }

    @Override
    public void showAd(@NonNull Context context) {
        // Needs both a created ad and isValid(); the context argument is only logged, since the
        // SDK show call takes none. If no load has succeeded yet, the failure is only logged and
        // nothing reaches AdMob.
        boolean adReady = mInterstitialAd != null && mInterstitialAd.isValid();
        Log.i(TAG, "showAd() called | adReady=" + adReady + " | context.class=" + context.getClass().getName() + " | context=" + context);
        if (adReady) {
            mInterstitialAd.showAd();
        } else {
            Log.e(TAG, "showAd() failed: ad is null or not valid");
            if (interstitialAdCallback != null) {
                interstitialAdCallback.onAdFailedToShow(AdSurgeCustomEventError.createCustomEventAdNotAvailableError());
            }
        }
    }

    @Override
    public void onAdLoaded(@NonNull AdSurgeAd ad) {
        Log.i(TAG, "onAdLoaded() | ad=" + ad);
        // The callback returned by onSuccess is kept for every later show-time event.
        interstitialAdCallback = mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdFailed(AdSurgeAdError adSurgeError) {
        String errorCode = adSurgeError != null ? String.valueOf(adSurgeError.getErrorCode()) : "null";
        String errorMessage = adSurgeError != null ? adSurgeError.getErrorMsg() : "null";
        Log.e(TAG, "onAdFailed() | code=" + errorCode + " | message=" + errorMessage);
        // A null SDK error reaches AdMob as error 102, no ad available.
        mediationAdLoadCallback.onFailure(AdSurgeCustomEventError.createAdSurgeSdkError(adSurgeError));
    }

    @Override
    public void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError adSurgeError) {
        String errorCode = adSurgeError != null ? String.valueOf(adSurgeError.getErrorCode()) : "null";
        String errorMessage = adSurgeError != null ? adSurgeError.getErrorMsg() : "null";
        Log.e(TAG, "onAdShowFailed() | code=" + errorCode + " | message=" + errorMessage);
        // Show failures reported before a successful load are dropped; a null SDK error becomes
        // 102 here as well.
        if (interstitialAdCallback != null) {
            interstitialAdCallback.onAdFailedToShow(AdSurgeCustomEventError.createAdSurgeSdkError(adSurgeError));
        }
    }

    @Override
    public void onAdImpression(AdSurgeAd ad) {
        Log.i(TAG, "onAdImpression() | ad=" + ad);
        if (interstitialAdCallback != null) {
            interstitialAdCallback.reportAdImpression();
            // One SDK impression reports both the impression and the ad opening to AdMob, in that
            // order.
            interstitialAdCallback.onAdOpened();
        }
    }

    @Override
    public void onAdClicked(AdSurgeAd ad) {
        Log.i(TAG, "onAdClicked() | ad=" + ad);
        if (interstitialAdCallback != null) {
            interstitialAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdDismissed(AdSurgeAd ad) {
        Log.i(TAG, "onAdDismissed() | ad=" + ad);
        if (interstitialAdCallback != null) {
            // Dismissal maps to onAdClosed; the SDK ad object is kept and not released here.
            interstitialAdCallback.onAdClosed();
        }
    }
}
