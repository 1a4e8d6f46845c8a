/*
 * Connects the AdSurge SDK to Google Mobile Ads mediation. initialize reads an app ID from each
 * configuration's JSON server parameter and starts the SDK once per process. Each load method
 * passes its request to a loader object for that ad format. The interstitial loader calls back
 * into the static helpers here, parseAdUnitId and buildCommonAdConfig, to read its ad unit ID and
 * build its AdConfig. The static sInitialized flag is shared by every adapter instance and is
 * cleared whenever initialization fails, so a later call can retry. The version methods turn the
 * SDK version string into VersionInfo values.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.AdSurgePrivacyConfiguration;
import com.adsurge.adn.managers.AdSurgeAdSdk;
import com.adsurge.adn.managers.AdSurgeAdSdkInitConfig;
import com.adsurge.adn.managers.OnStartListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdSurge Mediation Custom Event
 */
public class AdSurgeCustomEvent extends Adapter {
    protected static final String TAG = AdSurgeCustomEvent.class.getSimpleName();
    /**
     * Appended as the last dot-separated part of ADAPTER_VERSION; getVersionInfo folds it into the
     * micro number.
     */
    private static final String ADAPTER_PATCH_VERSION = "0";

    /**
     * Version format: {MAJOR}.{MINOR}.{SDK_BUILD}.{PATCH}
     */
    private static final String ADAPTER_VERSION = AdSurgeAdSdk.getSdkVersion() + "." + ADAPTER_PATCH_VERSION;

    /**
     * Process-wide guard for initialize, shared by all instances: it is set before the SDK start
     * begins and reset to false on each failure path, so at most one start is pending or done at a
     * time.
     */
    private static final AtomicBoolean sInitialized = new AtomicBoolean(false);

    /**
     * JSON key for the ad unit ID parameter.
     */
    static final String KEY_AD_UNIT_ID = "ad_unit_id";

    /**
     * JSON key for the app ID parameter used to initialize the AdSurge SDK.
     */
    static final String KEY_APP_ID = "app_id";

    /**
     * Mediation source identifier passed to the AdSurge SDK.
     */
    private static final String MEDIATION_SOURCE_ADMOB = "AdMob";

    /**
     * Server parameter key for the mute state, read as a boolean.
     */
    private static final String PARAM_IS_MUTED = "is_muted";

    /**
     * Mediation extras key for the mediation ad unit ID.
     */
    public static final String PARAM_MEDIATION_ADUNIT_ID = "mediation_adunit_id";

    /**
     * Mediation extras key for the mediation unique ID.
     */
    public static final String PARAM_MEDIATION_UNIQUE_ID = "mediation_unique_id";

    /**
     * Each field holds the most recent loader of its format; a new request of the same format
     * replaces it, and the adapter keeps a reference to the loader after the load method returns.
     */
    private AdSurgeInterstitialCustomEventLoader interstitialLoader;
    private AdSurgeRewardedCustomEventLoader rewardedLoader;
    private AdSurgeNativeCustomEventLoader nativeLoader;
    private AdSurgeBannerCustomEventLoader bannerLoader;
    private AdSurgeAppOpenCustomEventLoader appOpenLoader;

    /**
     * Only logs; the instance has no loader until a load method is called.
     */
    public AdSurgeCustomEvent() {
        Log.i(TAG, "AdSurgeCustomEvent");
    }

    @Override
    public void loadAppOpenAd(
            @NonNull MediationAppOpenAdConfiguration mediationAppOpenAdConfiguration,
            @NonNull
            MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> mediationAdLoadCallback) {
        Log.i(TAG, "loadAppOpenAd() called | serverParams=" + mediationAppOpenAdConfiguration.getServerParameters());
        appOpenLoader = new AdSurgeAppOpenCustomEventLoader(mediationAppOpenAdConfiguration, mediationAdLoadCallback);
        appOpenLoader.loadAd();
    }
    
    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        Log.i(TAG, "loadBannerAd() called | adSize=" + mediationBannerAdConfiguration.getAdSize() + " | serverParams=" + mediationBannerAdConfiguration.getServerParameters());
        bannerLoader = new AdSurgeBannerCustomEventLoader(mediationBannerAdConfiguration, mediationAdLoadCallback);
        bannerLoader.loadAd();
    }
    
    @Override
    public void loadInterstitialAd(
            @NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Log.i(TAG, "loadInterstitialAd() called | serverParams=" + mediationInterstitialAdConfiguration.getServerParameters());
        // Construction parses the ad unit ID; loadAd then either fails with the no-ad-unit error
        // or starts the SDK request, and results go straight to the callback.
        interstitialLoader = new AdSurgeInterstitialCustomEventLoader(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        interstitialLoader.loadAd();
    }

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                               @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        Log.i(TAG, "loadRewardedAd() called | serverParams=" + mediationRewardedAdConfiguration.getServerParameters());
        rewardedLoader = new AdSurgeRewardedCustomEventLoader(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        rewardedLoader.loadAd();
    }

    @Override
    public void loadRewardedInterstitialAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        Log.i(TAG, "loadRewardedInterstitialAd() called | serverParams=" + mediationRewardedAdConfiguration.getServerParameters());
        // Rewarded interstitial requests go through loadRewardedAd with the same configuration and
        // callback, so they use the rewarded loader and replace rewardedLoader like a plain
        // rewarded request.
        loadRewardedAd(mediationRewardedAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public void loadNativeAdMapper(@NonNull MediationNativeAdConfiguration mediationNativeAdConfiguration,
                                @NonNull MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        Log.i(TAG, "loadNativeAdMapper() called | serverParams=" + mediationNativeAdConfiguration.getServerParameters());
        nativeLoader = new AdSurgeNativeCustomEventLoader(mediationNativeAdConfiguration, mediationAdLoadCallback);
        nativeLoader.loadAd();
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        Log.i(TAG, "initialize() called | configCount=" + list.size());
        for (int i = 0; i < list.size(); i++) {
            MediationConfiguration configuration = list.get(i);
            Log.d(TAG, "  config[" + i + "] serverParams=" + configuration.getServerParameters());
        }

        // Only initialize once
        if (!sInitialized.compareAndSet(false, true)) {
            // A second call reports success at once without reading its own configurations, even
            // while the first SDK start has not yet reported back.
            Log.d(TAG, "AdSurge SDK already initialized.");
            initializationCompleteCallback.onInitializationSucceeded();
            return;
        }

        // Collect all unique app IDs from the server parameters of all configurations
        HashSet<String> uniqueAppIds = new HashSet<>();
        // Each configuration's server Bundle carries a JSON object as text under "parameter"; a
        // configuration with no parameter, JSON that does not parse, or an empty app_id adds
        // nothing to the set.
        for (com.google.android.gms.ads.mediation.MediationConfiguration config : list) {
            android.os.Bundle serverParams = config.getServerParameters();
            String parameter = serverParams.getString("parameter");
            if (!TextUtils.isEmpty(parameter)) {
                try {
                    JSONObject jsonObject = new JSONObject(parameter);
                    String appId = jsonObject.optString(KEY_APP_ID, "");
                    if (!TextUtils.isEmpty(appId)) {
                        uniqueAppIds.add(appId);
                    }
                } catch (JSONException e) {
                    // Log parsing error but continue with other configs
                    Log.w(TAG, "Failed to parse server parameter JSON: " + parameter, e);
                }
            }
        }

        // Use the first app ID found, or report failure if none found
        if (uniqueAppIds.isEmpty()) {
            // Reached when no configuration yields an app ID; the flag is reset so a later
            // initialize with valid parameters can start the SDK.
            String errorMessage = "Failed to initialize AdSurge SDK: missing or empty " + KEY_APP_ID + ".";
            Log.e(TAG, errorMessage);
            sInitialized.set(false);
            initializationCompleteCallback.onInitializationFailed(errorMessage);
            return;
        }

        // HashSet has no defined order, so with several IDs the chosen one is whichever the
        // iterator returns first: configurations with app IDs A, A and B give a set of two, a
        // warning, and either A or B.
        String appId = uniqueAppIds.iterator().next();
        if (uniqueAppIds.size() > 1) {
            Log.w(TAG, "Multiple app IDs found: " + uniqueAppIds + ". Using: " + appId);
        }

        // Configure COPPA (age-restricted ad serving) based on AdMob settings
        configurePrivacy();

        // configurePrivacy has already run at this point, so the age-restricted setting is applied
        // before the SDK is started.
        AdSurgeAdSdkInitConfig initConfig = new AdSurgeAdSdkInitConfig.Builder()
                .setContext(context.getApplicationContext())
                .setAppId(appId)
                .build();

        Log.d(TAG, "Initializing AdSurge SDK with " + KEY_APP_ID + ": " + appId);
        // Success or failure reaches AdMob only from these listener methods, so initialize returns
        // before the result is known.
        AdSurgeAdSdk.getInstance().init(initConfig, new OnStartListener() {
            @Override
            public void onStartComplete() {
                Log.d(TAG, "AdSurge SDK initialized successfully.");
                initializationCompleteCallback.onInitializationSucceeded();
            }

            @Override
            public void onStartFailed(AdSurgeAdError adSurgeAdError) {
                // The log line carries a prefix, while AdMob receives only the SDK's own message;
                // the flag is reset so the next initialize retries.
                String message = "AdSurge SDK initialization failed: " + adSurgeAdError.getErrorMsg();
                Log.e(TAG, message);
                sInitialized.set(false);
                initializationCompleteCallback.onInitializationFailed(adSurgeAdError.getErrorMsg());
            }
        });
    }

    /**
     * Configures privacy settings (COPPA compliance) based on AdMob's RequestConfiguration.
     * <p>
     * Two settings are read:
     * <ul>
     *   <li>{@link RequestConfiguration#getTagForChildDirectedTreatment()}</li>
     *   <li>{@link RequestConfiguration#getTagForUnderAgeOfConsent()}</li>
     * </ul>
     * <p>
     * If either is 1, the user is marked as age restricted; otherwise, if either is 0,
     * the user is marked as not age restricted.
     */
    private void configurePrivacy() {
        // Reads the app-wide RequestConfiguration held by MobileAds, so the result reflects
        // whatever the app set before initialize ran.
        RequestConfiguration config = MobileAds.getRequestConfiguration();
        int childDirectedTreatment = config.getTagForChildDirectedTreatment();
        int underAgeOfConsent = config.getTagForUnderAgeOfConsent();

        Log.d(TAG, "configurePrivacy() | tagForChildDirectedTreatment=" + childDirectedTreatment
                + " | tagForUnderAgeOfConsent=" + underAgeOfConsent);

        // A true value in either tag wins over a false one because this branch is checked first: a
        // false child-directed tag with a true under-age tag marks the user age restricted.
        if (childDirectedTreatment == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                || underAgeOfConsent == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE) {
            // COPPA applies - serve only age-appropriate ads
            AdSurgePrivacyConfiguration.setAgeRestrictedUser(true);
            Log.d(TAG, "Privacy: age restricted user = true (COPPA)");
        } else if (childDirectedTreatment == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                || underAgeOfConsent == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE) {
            // Reached only when neither tag is true and at least one is false; when neither branch
            // matches, no setter is called and any earlier AdSurge setting stays in place.
            AdSurgePrivacyConfiguration.setAgeRestrictedUser(false);
            Log.d(TAG, "Privacy: age restricted user = false");
        }
        // TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED (-1) = don't change anything
    }

    /**
     * Parses the ad unit ID from the mediation configuration's server parameters.
     *
     * @param mediationAdConfiguration the mediation ad configuration containing server parameters
     * @return the ad unit ID if found, null otherwise
     */
    static String parseAdUnitId(MediationAdConfiguration mediationAdConfiguration) {
        // Returns null, never an empty string, for a missing or empty "parameter" value, JSON that
        // does not parse, or an ad_unit_id that is absent or empty; the interstitial loader treats
        // null as the no-ad-unit error 101.
        Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        String parameter = serverParameters.getString("parameter");

        if (TextUtils.isEmpty(parameter)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(parameter);
            // The empty default puts a missing key and an empty value into the same null result; a
            // non-string value is turned into its text, so {"ad_unit_id":123} gives "123".
            String adUnitId = jsonObject.optString(KEY_AD_UNIT_ID, "");
            return TextUtils.isEmpty(adUnitId) ? null : adUnitId;
        } catch (JSONException e) {
            Log.w(TAG, "Failed to parse server parameter JSON: " + parameter, e);
            return null;
        }
    }

    /**
     * Builds a common AdConfig.Builder with mute state and mediation information from the mediation ad configuration.
     * Determines the mute state from the is_muted server parameter.
     * Extracts mediation_adunit_id and mediation_unique_id from the mediation extras bundle.
     *
     * @param mediationAdConfiguration the mediation ad configuration containing server parameters and mediation extras
     * @return a pre-configured AdConfig.Builder with mute state, mediation source, mediation ad unit ID, and mediation trace ID
     */
    static AdConfig.Builder buildCommonAdConfig(MediationAdConfiguration mediationAdConfiguration) {
        // Determine mute state from server parameters
        AdConfig.SoundState soundState = AdConfig.SoundState.DEFAULT;
        // For example, "false" or "yes" gives UNMUTED, since Boolean.parseBoolean accepts only
        // "true", ignoring case.
        Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        if (serverParameters.containsKey(PARAM_IS_MUTED)) {
            // Server parameters arrive as strings, so the value is read as text: "true" (or a
            // boolean true) gives MUTED. Only an absent key keeps DEFAULT.
            boolean isMuted = Boolean.parseBoolean(String.valueOf(serverParameters.get(PARAM_IS_MUTED)));
            soundState = isMuted ? AdConfig.SoundState.MUTED : AdConfig.SoundState.UNMUTED;
        }

        // Extract mediation_adunit_id and mediation_unique_id from mediation extras
        String mediationAdUnitId = null;
        String mediationTraceId = null;
        // Missing extras, or extras without these keys, leave the mediation IDs null, and the null
        // values are still passed to the builder.
        Bundle mediationExtras = mediationAdConfiguration.getMediationExtras();
        if (mediationExtras != null) {
            mediationAdUnitId = mediationExtras.getString(PARAM_MEDIATION_ADUNIT_ID);
            mediationTraceId = mediationExtras.getString(PARAM_MEDIATION_UNIQUE_ID);
        }

        // Returned unbuilt: callers call build() themselves, as the interstitial loader does
        // without adding further settings.
        return new AdConfig.Builder()
                .mute(soundState)
                .mediationSource(MEDIATION_SOURCE_ADMOB)
                .mediationAdUnitId(mediationAdUnitId)
                .mediationTraceId(mediationTraceId);
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        String versionString = AdSurgeAdSdk.getSdkVersion();
        String[] parts = versionString.split("\\.");

        if (parts.length >= 3) {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            int micro = Integer.parseInt(parts[2]);
            
            VersionInfo versionInfo = new VersionInfo(major, minor, micro);
            Log.d(TAG, "getSDKVersionInfo() | sdkVersion=" + versionString + " -> " + versionInfo);
            return versionInfo;
        }

        Log.w(TAG, "getSDKVersionInfo() | unexpected version format: " + versionString);
        return new VersionInfo(0, 0, 0);
    }

    /**
     * The {@link com.google.android.gms.ads.mediation.Adapter#getVersionInfo()} method must return
     * the current version information of the mediation adapter.
     */
    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        String versionString = ADAPTER_VERSION;
        String[] parts = versionString.split("\\.");

        if (parts.length >= 4) {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            int micro = Integer.parseInt(parts[2]) * 100 + Integer.parseInt(parts[3]);

            VersionInfo versionInfo = new VersionInfo(major, minor, micro);
            Log.d(TAG, "getVersionInfo() | adapterVersion=" + versionString + " -> " + versionInfo);
            return versionInfo;
        }

        Log.w(TAG, "getVersionInfo() | unexpected version format: " + versionString);
        return new VersionInfo(0, 0, 0);
    }
}
