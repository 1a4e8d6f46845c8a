/* Stand-in for the Google Mobile Ads SDK's mediation Adapter: what the SDK calls on an ad network's adapter. */
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.VersionInfo;

import java.util.List;

public abstract class Adapter {

    public abstract void initialize(Context context, InitializationCompleteCallback callback,
                                    List<MediationConfiguration> configurations);

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    /**
     * Every load method here is abstract, so a subclass must write all six, unlike the SDK, whose
     * versions report a failure for an unsupported format by default.
     */
    public abstract void loadBannerAd(MediationBannerAdConfiguration configuration,
                                      MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback);

    public abstract void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback);

    public abstract void loadRewardedAd(MediationRewardedAdConfiguration configuration,
                                        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);

    public abstract void loadRewardedInterstitialAd(MediationRewardedAdConfiguration configuration,
                                                    MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);

    public abstract void loadNativeAdMapper(MediationNativeAdConfiguration configuration,
                                            MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> callback);

    public abstract void loadAppOpenAd(MediationAppOpenAdConfiguration configuration,
                                       MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> callback);
}
