/*
 * Drives the AdSurge adapter the way Google Mobile Ads would, inside Robolectric. For each format,
 * `run` loads an ad, idles the main looper, shows or attaches it, idles again, and then triggers
 * the user actions the ad waits for. Each request gets its own `Host`, which implements every
 * callback interface. `onSuccess` stores the loaded ad for the next cast and returns the same
 * `Host`, so later events print under that request's name. The run ends with two loads meant to
 * fail: one without an ad unit ID and one with fill turned off.
 */
package com.velsavio.examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsurge.adn.ads.AdSurgeAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.*;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Google Mobile Ads for the AdSurge custom-event adapter, on the AdSurge SDK stand-in: it
 * creates the adapter by its class name, initializes it with server parameters, loads and shows one
 * ad of each format, acts as the user where an ad waits for one, and prints every callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSurgeAdapterExample {

    /** The host's side of one request: prints what the adapter reports. */
    @SuppressWarnings("rawtypes")
    static class Host implements MediationAdLoadCallback, InitializationCompleteCallback, MediationInterstitialAdCallback,
            MediationRewardedAdCallback, MediationNativeAdCallback, MediationBannerAdCallback, MediationAppOpenAdCallback {
        /**
         * Prefix for every printed line, so interleaved output can be told apart per request.
         */
        final String name;
        /**
         * Holds whatever `onSuccess` received, and stays null if the load fails; `run` reads it
         * right after `idle()`, so a load must have succeeded by then.
         */
        Object ad;

        Host(String name) { this.name = name; }

        void print(String event) { System.out.println(name + ": " + event); }

        /**
         * Returns this `Host` as the format callback, so the loaders keep it (as
         * `appOpenAdCallback` or `bannerAdCallback`) and route impressions, clicks and closes back
         * here.
         */
        public Object onSuccess(Object ad) { this.ad = ad; print("onSuccess(" + ad.getClass().getSimpleName() + ")"); return this; }
        public void onFailure(AdError error) { print("onFailure(" + error + ")"); }
        public void onInitializationSucceeded() { print("onInitializationSucceeded"); }
        public void onInitializationFailed(String error) { print("onInitializationFailed(" + error + ")"); }
        public void reportAdClicked() { print("reportAdClicked"); }
        public void reportAdImpression() { print("reportAdImpression"); }
        public void onAdOpened() { print("onAdOpened"); }
        public void onAdClosed() { print("onAdClosed"); }
        public void onAdFailedToShow(AdError error) { print("onAdFailedToShow(" + error + ")"); }
        public void onUserEarnedReward() { print("onUserEarnedReward"); }
    }

    /**
     * Puts app and ad unit into the one JSON string stored under "parameter". For example,
     * "inter-1" gives {"app_id":"example-app","ad_unit_id":"inter-1"}. The ID is concatenated
     * without escaping, which suits the plain IDs used here.
     */
    private static Bundle serverParameters(String adUnitId) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", "{\"app_id\":\"example-app\",\"ad_unit_id\":\"" + adUnitId + "\"}");
        bundle.putBoolean("is_muted", true);
        return bundle;
    }

    /**
     * Runs everything queued on the paused Robolectric main looper; work the SDK posts there
     * happens only inside this call.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // A created, started and resumed activity supplies both the context for every
        // configuration and the content view used for the banner and native ads.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is created from its class name and no-argument constructor, then used only
        // through the `Adapter` interface.
        Adapter adapter = (Adapter) Class.forName("com.google.ads.mediation.adsurge.AdSurgeCustomEvent")
                .getDeclaredConstructor().newInstance();
        System.out.println("adapter version " + adapter.getVersionInfo() + ", AdSurge SDK " + adapter.getSDKVersionInfo());

        // Initialization gets a single configuration; its ad unit ID only fills the JSON.
        adapter.initialize(activity, new Host("initialize"),
                Collections.singletonList(new MediationConfiguration(serverParameters("unused"))));
        idle();

        Host interstitial = new Host("interstitial");
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, serverParameters("inter-1"), null), interstitial);
        idle();
        ((MediationInterstitialAd) interstitial.ad).showAd(activity);
        idle();
        // After `showAd` and `idle`, `AdSurgeAd.showing` is the ad on screen; click then dismiss
        // drives the loader's `onAdClicked` and `onAdDismissed`.
        AdSurgeAd.showing.click();
        AdSurgeAd.showing.dismiss();

        Host rewarded = new Host("rewarded");
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, serverParameters("rewarded-1"), null), rewarded);
        idle();
        ((MediationRewardedAd) rewarded.ad).showAd(activity);
        idle();
        // The rewarded ad is only dismissed, with no click.
        AdSurgeAd.showing.dismiss();

        Host rewardedInterstitial = new Host("rewarded interstitial");
        // The rewarded interstitial reuses the rewarded configuration type and is cast to
        // `MediationRewardedAd` as well.
        adapter.loadRewardedInterstitialAd(new MediationRewardedAdConfiguration(activity, serverParameters("rewarded-2"), null), rewardedInterstitial);
        idle();
        ((MediationRewardedAd) rewardedInterstitial.ad).showAd(activity);
        idle();
        AdSurgeAd.showing.dismiss();

        Host appOpen = new Host("app open");
        // The app open loader reports `reportAdImpression` and then `onAdOpened` from one SDK
        // impression; `showAd` reports a show failure if the ad is no longer valid.
        adapter.loadAppOpenAd(new MediationAppOpenAdConfiguration(activity, serverParameters("open-1"), null), appOpen);
        idle();
        ((MediationAppOpenAd) appOpen.ad).showAd(activity);
        idle();
        AdSurgeAd.showing.dismiss();

        // The framework's content frame of the activity, where the banner and native views are
        // attached.
        ViewGroup content = activity.findViewById(android.R.id.content);
        Host banner = new Host("banner");
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, serverParameters("banner-1"), null, AdSize.BANNER), banner);
        idle();
        // `getView` returns the SDK banner's view. Adding it to the content places it in the
        // laid-out hierarchy before `idle` runs.
        View bannerView = ((MediationBannerAd) banner.ad).getView();
        content.addView(bannerView);
        idle();
        // A click on the banner view reaches the loader's `onAdClicked`, which reports both
        // `reportAdClicked` and `onAdOpened`.
        bannerView.performClick();

        Host nativeHost = new Host("native");
        adapter.loadNativeAdMapper(new MediationNativeAdConfiguration(activity, serverParameters("native-1"), null), nativeHost);
        idle();
        // The native path hands back a `NativeAdMapper`, whose headline and icon URI are read
        // directly.
        NativeAdMapper mapper = (NativeAdMapper) nativeHost.ad;
        nativeHost.print("headline \"" + mapper.getHeadline() + "\", icon " + mapper.getIcon().getUri());
        FrameLayout container = new FrameLayout(activity);
        TextView headline = new TextView(activity);
        headline.setText(mapper.getHeadline());
        container.addView(headline);
        content.addView(container);
        // The headline is registered as the only clickable asset view, under the key shown; no
        // non-clickable views are passed.
        mapper.trackViews(container, Collections.singletonMap("3001", headline), Collections.emptyMap());
        idle();
        // Printing the container's first child before and after `untrackView` shows whether
        // tracking changed what the container holds.
        nativeHost.print("tracked: container holds " + container.getChildAt(0).getClass().getSimpleName());
        headline.performClick();
        mapper.untrackView(container);
        nativeHost.print("untracked: container holds " + container.getChildAt(0).getClass().getSimpleName());

        Host missing = new Host("interstitial without ad_unit_id");
        Bundle noUnit = new Bundle();
        noUnit.putString("parameter", "{\"app_id\":\"example-app\"}");
        // No idle follows: the loaders shown here fail a null ad unit ID at once inside `loadAd`,
        // without calling the SDK.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, noUnit, null), missing);

        // Fill is switched off only after every successful format has run, so it affects just this
        // last request.
        AdSurgeAd.fill = false;
        Host noFill = new Host("interstitial with no fill");
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, serverParameters("inter-2"), null), noFill);
        idle();
    }
}
