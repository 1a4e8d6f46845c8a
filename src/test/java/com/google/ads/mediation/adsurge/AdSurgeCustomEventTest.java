/*
 * Runs the AdSurge mediation adapter under Robolectric and checks what it reports to Google Mobile
 * Ads. Host takes the part of every callback and appends one label per report to events, so tests
 * assert the exact order of reports. setUp resets the adapter's static initialized flag by
 * reflection and restores the SDK's static switches; tests that change other static state restore
 * it themselves. load idles the main looper so that posted results arrive before the asserts run.
 */
package com.google.ads.mediation.adsurge;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgePrivacyConfiguration;
import com.adsurge.adn.ads.nativead.NativeAdView;
import com.adsurge.adn.managers.AdSurgeAdSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.mediation.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSurgeCustomEventTest {

    /** Plays Google Mobile Ads: records what the adapter reports, in order. */
    @SuppressWarnings("rawtypes")
    static class Host implements MediationAdLoadCallback, InitializationCompleteCallback, MediationInterstitialAdCallback,
            MediationRewardedAdCallback, MediationNativeAdCallback, MediationBannerAdCallback, MediationAppOpenAdCallback {
        final List<String> events = new ArrayList<>();
        Object ad;
        AdError error;

        /**
         * Returns itself as the ad's callback, so events from the loaded ad land in the same list,
         * and keeps the ad for load to return.
         */
        public Object onSuccess(Object ad) { this.ad = ad; events.add("loaded"); return this; }
        public void onFailure(AdError error) { this.error = error; events.add("failed"); }
        public void onInitializationSucceeded() { events.add("init ok"); }
        public void onInitializationFailed(String error) { events.add("init failed: " + error); }
        public void reportAdClicked() { events.add("clicked"); }
        public void reportAdImpression() { events.add("impression"); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdFailedToShow(AdError error) { this.error = error; events.add("show failed"); }
        public void onUserEarnedReward() { events.add("reward"); }
    }

    private final AdSurgeCustomEvent adapter = new AdSurgeCustomEvent();
    private Activity activity;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // sInitialized is static, so without this reset an earlier test's successful initialize
        // would carry over into the next.
        Field flag = AdSurgeCustomEvent.class.getDeclaredField("sInitialized");
        flag.setAccessible(true);
        ((AtomicBoolean) flag.get(null)).set(false);
        // Both switches are static and some tests change them: fill decides whether a load gets an
        // ad, and startSucceeds decides whether the SDK start works.
        AdSurgeAd.fill = true;
        AdSurgeAdSdk.startSucceeds = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new Host();
    }

    private static Bundle serverParameters(String parameter) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        return bundle;
    }

    /**
     * Runs the tasks posted to the main looper, where some of the adapter's results arrive;
     * asserts made before this see none of them.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void initialize(String... parameters) {
        List<MediationConfiguration> configurations = new ArrayList<>();
        for (String parameter : parameters) {
            configurations.add(new MediationConfiguration(serverParameters(parameter)));
        }
        adapter.initialize(activity, host, configurations);
    }

    @SuppressWarnings("unchecked")
    private <T> T load(String adFormat, String parameter) {
        Bundle params = serverParameters(parameter);
        switch (adFormat) {
            case "interstitial": adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, params, null), host); break;
            case "rewarded": adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, params, null), host); break;
            case "rewardedInterstitial": adapter.loadRewardedInterstitialAd(new MediationRewardedAdConfiguration(activity, params, null), host); break;
            case "native": adapter.loadNativeAdMapper(new MediationNativeAdConfiguration(activity, params, null), host); break;
            case "banner": adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, params, null, AdSize.BANNER), host); break;
            default: adapter.loadAppOpenAd(new MediationAppOpenAdConfiguration(activity, params, null), host);
        }
        idle();
        return (T) host.ad;
    }

    @Test
    public void initializeStartsTheSdkOnceAndRetriesAfterAFailure() {
        List<String> started = AdSurgeAdSdk.getInstance().getStartedAppIds();
        int before = started.size();
        AdSurgeAdSdk.startSucceeds = false;
        // Start fails here. The malformed first configuration is passed over and app-1 is the one
        // started, as the app id list checked below shows.
        initialize("{bad json", "{\"app_id\":\"app-1\"}");
        idle();
        AdSurgeAdSdk.startSucceeds = true;
        // This start's init ok arrives only after the looper idles, which is why it comes third,
        // after app-2's.
        initialize("{\"app_id\":\"app-1\"}");
        // A later call succeeds at once, while the SDK is still starting.
        initialize("{\"app_id\":\"app-2\"}");
        assertEquals(Arrays.asList("init failed: AdSurge SDK could not start", "init ok"), host.events);
        idle();
        assertEquals(3, host.events.size());
        assertEquals("init ok", host.events.get(2));
        // The id list is not reset between tests, so only entries after before are compared: app-1
        // for the failed start, app-1 for the retry, and none for app-2.
        assertEquals(Arrays.asList("app-1", "app-1"), started.subList(before, started.size()));
    }

    @Test
    public void initializeWithoutAppIdFailsAndLetsALaterCallTry() {
        // Neither configuration has an app_id, one lacking the key and one empty. The call reports
        // a single failure and leaves the adapter uninitialized, so the next call can start app-3.
        initialize("{\"ad_unit_id\":\"unit\"}", "");
        initialize("{\"app_id\":\"app-3\"}");
        idle();
        assertEquals(Arrays.asList("init failed: Failed to initialize AdSurge SDK: missing or empty app_id.", "init ok"), host.events);
    }

    @Test
    public void privacyTagsMarkTheUserAgeRestrictedWhenEitherIsTrue() throws Exception {
        // Each row holds the child-directed tag, the under-age tag and the expected result, using
        // the RequestConfiguration tags 1 true, 0 false and -1 unspecified. Either tag at 1 marks
        // the user age restricted, e.g. {0, 1, 1}.
        int[][] tagsAndResult = {{1, 0, 1}, {-1, 0, 0}, {0, 1, 1}, {-1, -1, 1}};
        for (int[] c : tagsAndResult) {
            // Rerunning setUp resets the initialized flag, so each case's initialize runs afresh
            // with the new tags.
            setUp();
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTagForChildDirectedTreatment(c[0]).setTagForUnderAgeOfConsent(c[1]).build());
            initialize("{\"app_id\":\"app\"}");
            // Both unspecified leaves the previous case's value (true).
            assertEquals(c[2] == 1, AdSurgePrivacyConfiguration.getAgeRestrictedUser());
        }
        // MobileAds' request configuration is global, so the tags are cleared for later tests.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
    }

    @Test
    public void versionsParseFromTheSdkVersion() {
        String version = AdSurgeAdSdk.sdkVersion;
        try {
            // SDK version 4.6.2 maps to adapter version 4.6.200, and a version with only two
            // parts, 4.6, gives 0.0.0. finally restores the static sdkVersion for other tests.
            assertEquals("4.6.2", adapter.getSDKVersionInfo().toString());
            assertEquals("4.6.200", adapter.getVersionInfo().toString());
            AdSurgeAdSdk.sdkVersion = "4.6";
            assertEquals("0.0.0", adapter.getSDKVersionInfo().toString());
        } finally {
            AdSurgeAdSdk.sdkVersion = version;
        }
    }

    @Test
    public void interstitialLoadsShowsOnceAndReportsTheUsersActions() {
        MediationInterstitialAd ad = load("interstitial", "{\"ad_unit_id\":\"inter\"}");
        // AdSurgeAd.showing is the ad on screen after idle; the test clicks and dismisses through
        // it as the user would.
        ad.showAd(activity);
        idle();
        AdSurgeAd.showing.click();
        AdSurgeAd.showing.dismiss();
        // A second show after dismissal fails with ERROR_AD_NOT_AVAILABLE, so each loaded
        // interstitial shows once. Here impression comes before opened, unlike the rewarded order.
        ad.showAd(activity);
        assertEquals(Arrays.asList("loaded", "impression", "opened", "clicked", "closed", "show failed"), host.events);
        assertEquals(AdSurgeCustomEventError.ERROR_AD_NOT_AVAILABLE, host.error.getCode());
        assertEquals(AdSurgeCustomEventError.CUSTOM_EVENT_ERROR_DOMAIN, host.error.getDomain());
    }

    @Test
    public void rewardedAndRewardedInterstitialShowWithTheReward() {
        for (String adFormat : new String[] {"rewarded", "rewardedInterstitial"}) {
            // A fresh Host per format keeps the second format's events from piling onto the
            // first's. For these formats opened precedes impression, and the reward comes last.
            host = new Host();
            MediationRewardedAd ad = load(adFormat, "{\"ad_unit_id\":\"rewarded\"}");
            ad.showAd(activity);
            idle();
            assertEquals(Arrays.asList("loaded", "opened", "impression", "reward"), host.events);
        }
    }

    @Test
    public void nativeMapperWrapsTheViewsTracksClicksAndUnwraps() {
        NativeAdMapper mapper = load("native", "{\"ad_unit_id\":\"native\"}");
        assertEquals("AdSurge ad for native", mapper.getHeadline());
        assertEquals("https://adsurge.invalid/icon/native.png", mapper.getIcon().getUri().toString());

        FrameLayout container = new FrameLayout(activity);
        TextView headline = new TextView(activity);
        container.addView(headline);
        // Asset id 3001 maps to the headline view. After idle the headline is reparented into a
        // NativeAdView placed at index 0 of the container, and the impression is reported.
        mapper.trackViews(container, Collections.singletonMap("3001", (View) headline), Collections.emptyMap());
        idle();
        View wrapper = container.getChildAt(0);
        assertTrue(wrapper instanceof NativeAdView);
        assertSame(wrapper, headline.getParent());
        headline.performClick();

        // Untracking takes the wrapper out and puts the headline back as the container's only
        // child. The earlier click on the headline reached the host as clicked.
        mapper.untrackView(container);
        assertEquals(1, container.getChildCount());
        assertSame(headline, container.getChildAt(0));
        assertEquals(Arrays.asList("loaded", "impression", "clicked"), host.events);
    }

    @Test
    public void bannerMakesItsImpressionInAWindowAndOpensOnClick() {
        MediationBannerAd ad = load("banner", "{\"ad_unit_id\":\"banner\"}");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ad.getView());
        // The banner reports its impression only after its view is in the activity's window and
        // the looper idles. A click then reports clicked and opened, in that order.
        idle();
        ad.getView().performClick();
        assertEquals(Arrays.asList("loaded", "impression", "clicked", "opened"), host.events);
    }

    @Test
    public void appOpenLoadsAndShows() {
        MediationAppOpenAd ad = load("appOpen", "{\"ad_unit_id\":\"open\"}");
        ad.showAd(activity);
        idle();
        assertEquals(Arrays.asList("loaded", "impression", "opened"), host.events);
    }

    @Test
    public void loadErrorsKeepTheirCodeAndDomain() {
        // Parameters without ad_unit_id fail with the adapter's own ERROR_NO_AD_UNIT_ID in its own
        // domain.
        load("interstitial", "{\"app_id\":\"app\"}");
        assertEquals(AdSurgeCustomEventError.ERROR_NO_AD_UNIT_ID, host.error.getCode());
        assertEquals(AdSurgeCustomEventError.CUSTOM_EVENT_ERROR_DOMAIN, host.error.getDomain());

        // With fill off, the SDK's NO_FILL code passes through unchanged but under the AdSurge SDK
        // domain, which keeps the two error sources apart.
        AdSurgeAd.fill = false;
        load("rewarded", "{\"ad_unit_id\":\"rewarded\"}");
        assertEquals(com.adsurge.adn.ads.AdSurgeAdError.NO_FILL, host.error.getCode());
        assertEquals(AdSurgeCustomEventError.ADSURGE_SDK_DOMAIN, host.error.getDomain());
        assertEquals(Arrays.asList("failed", "failed"), host.events);
    }

    @Test
    public void parseAdUnitIdNeedsANonEmptyIdInValidJson() {
        // A missing parameter, malformed JSON and an empty ad_unit_id all give null.
        String[] refused = {null, "{not json", "{\"ad_unit_id\":\"\"}"};
        for (String parameter : refused) {
            assertNull(AdSurgeCustomEvent.parseAdUnitId(new MediationAdConfiguration(activity, serverParameters(parameter), null)));
        }
        assertEquals("unit-7", AdSurgeCustomEvent.parseAdUnitId(
                new MediationAdConfiguration(activity, serverParameters("{\"ad_unit_id\":\"unit-7\"}"), null)));
    }

    @Test
    public void sdkFailuresWithoutAnErrorStillReachAdMob() {
        // The loaded ad is the loader itself. Calling its SDK callbacks directly with null errors
        // must still report show failed and failed, with ERROR_AD_NOT_AVAILABLE as the code.
        AdSurgeInterstitialCustomEventLoader loaded = load("interstitial", "{\"ad_unit_id\":\"inter\"}");
        loaded.onAdShowFailed(null, null);
        new AdSurgeInterstitialCustomEventLoader(new MediationInterstitialAdConfiguration(activity, serverParameters("{}"), null), host).onAdFailed(null);
        assertEquals(Arrays.asList("loaded", "show failed", "failed"), host.events);
        assertEquals(AdSurgeCustomEventError.ERROR_AD_NOT_AVAILABLE, host.error.getCode());
    }

    @Test
    public void muteStateFollowsIsMutedAsABooleanOrItsText() {
        // is_muted absent gives DEFAULT, a boolean gives MUTED or UNMUTED, and the string "true"
        // also gives MUTED. Each put replaces the previous value under the same key.
        Bundle params = new Bundle();
        assertEquals(AdConfig.SoundState.DEFAULT, soundState(params));
        params.putBoolean("is_muted", true);
        assertEquals(AdConfig.SoundState.MUTED, soundState(params));
        params.putBoolean("is_muted", false);
        assertEquals(AdConfig.SoundState.UNMUTED, soundState(params));
        params.putString("is_muted", "true");
        assertEquals(AdConfig.SoundState.MUTED, soundState(params));
    }

    private AdConfig.SoundState soundState(Bundle params) {
        return AdSurgeCustomEvent.buildCommonAdConfig(new MediationAdConfiguration(activity, params, null)).build().getSoundState();
    }
}
