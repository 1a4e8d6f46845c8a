/*
 * Loads and shows an AdSurge rewarded ad for Google Mobile Ads mediation, acting as both the
 * mediation ad handed to onSuccess and the SDK listener. loadAd creates the RewardedAd and
 * requests it. onAdLoaded passes this object to onSuccess and keeps the returned callback, after
 * which showAd can display the ad. Show failures and impression, click, dismiss and reward events
 * go to that callback and are ignored while it is still null.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.util.Log;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.rewarded.RewardItem;
import com.adsurge.adn.ads.rewarded.RewardedAd;
import com.adsurge.adn.ads.rewarded.RewardedAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

/**
 * Rewarded Custom Event Loader for AdSurge
 */
public class AdSurgeRewardedCustomEventLoader implements MediationRewardedAd, RewardedAdListener {

    private static final String TAG = "RewardedCustomEvent";

    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    private final String adUnitId;

    /**
     * Null until loadAd passes the ad unit ID check; showAd treats null as no ad available.
     */
    private RewardedAd mRewardedAd;
    /**
     * Returned by onSuccess; null before a successful load, so each forwarded event is silently
     * dropped until then.
     */
    private MediationRewardedAdCallback rewardedAdCallback;

    public AdSurgeRewardedCustomEventLoader(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                                            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        this.adUnitId = AdSurgeCustomEvent.parseAdUnitId(mediationRewardedAdConfiguration);
    }

    public void loadAd() {
        Log.i(TAG, "Loading rewarded ad");

        // A missing ad unit ID fails the load at once, which leaves mRewardedAd null.
        if (adUnitId == null) {
            AdError error = AdSurgeCustomEventError.createCustomEventNoAdIdError();
            mediationAdLoadCallback.onFailure(error);
            return;
        }

        Log.d(TAG, "Ad unit ID: " + adUnitId);

        Context context = mediationRewardedAdConfiguration.getContext();
        mRewardedAd = new RewardedAd(context, adUnitId);

        AdConfig adConfig = AdSurgeCustomEvent.buildCommonAdConfig(mediationRewardedAdConfiguration).build();

        Log.i(TAG, "Requesting rewarded ad");
        mRewardedAd.loadAd(adConfig, this);
    }

    @Override
    public void showAd(Context context) {
        Log.d(TAG, "Showing rewarded ad");
        // The ad is shown only if it was created and the SDK still reports it valid; otherwise a
        // not-available error goes to the callback, or nowhere if the load never succeeded.
        if (mRewardedAd != null && mRewardedAd.isValid()) {
            mRewardedAd.showAd();
        } else {
            if (rewardedAdCallback != null) {
                AdError error = AdSurgeCustomEventError.createCustomEventAdNotAvailableError();
                rewardedAdCallback.onAdFailedToShow(error);
            }
        }
    }

    @Override
    public void onAdLoaded(AdSurgeAd ad) {
        Log.d(TAG, "Rewarded ad loaded successfully");
        // This object becomes the MediationRewardedAd, so Google Mobile Ads later calls showAd on
        // it.
        rewardedAdCallback = mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdFailed(AdSurgeAdError error) {
        Log.e(TAG, "Rewarded ad failed to load: " + error);
        mediationAdLoadCallback.onFailure(AdSurgeCustomEventError.createAdSurgeSdkError(error));
    }

    @Override
    public void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError error) {
        Log.e(TAG, "Rewarded ad failed to show: " + error);
        if (rewardedAdCallback != null) {
            // Unlike the native loader, a show failure here is reported as a show failure, not a
            // load failure.
            rewardedAdCallback.onAdFailedToShow(AdSurgeCustomEventError.createAdSurgeSdkError(error));
        }
    }

    @Override
    public void onAdImpression(AdSurgeAd ad) {
        Log.d(TAG, "Rewarded ad impression recorded");
        if (rewardedAdCallback != null) {
            // The SDK impression also serves as the open event: onAdOpened is reported first, then
            // the impression.
            rewardedAdCallback.onAdOpened();
            rewardedAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdClicked(AdSurgeAd ad) {
        Log.d(TAG, "Rewarded ad clicked");
        if (rewardedAdCallback != null) {
            rewardedAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdDismissed(AdSurgeAd ad) {
        Log.d(TAG, "Rewarded ad dismissed");
        if (rewardedAdCallback != null) {
            rewardedAdCallback.onAdClosed();
        }
    }

    @Override
    public void onUserEarnedReward(AdSurgeAd ad, RewardItem rewardItem) {
        Log.d(TAG, "User earned reward");
        if (rewardedAdCallback != null) {
            // Only the fact that a reward was earned is passed on; the rewardItem argument is not
            // forwarded.
            rewardedAdCallback.onUserEarnedReward();
        }
    }
}
