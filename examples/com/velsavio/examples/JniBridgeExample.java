/*
 * Plays the C++ game against the JNI bridge. It starts a local config server holding a
 * configuration for "game-key", initializes the SDK's content provider, creates an activity and
 * loads `NativeRecorder`. The static wrappers are then called as native code would call them.
 * `awaitCall` polls the recorder while idling the main looper. `print` clears the recorder, so
 * each later wait sees only newer callbacks.
 */
package com.velsavio.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.velsavio.ads.mads.MAdsAdsManagementWrapper;
import com.velsavio.ads.mads.MAdsSDKWrapper;
import com.velsavio.madsandroidsdk.utils.MAdsInitProvider;
import com.velsavio.stubs.MAdsServer;
import com.velsavio.stubs.NativeRecorder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the C++ game: with a LiveOps configuration naming AppLovin MAX, calls the JNI bridge and prints what reaches its native callbacks. */
@RunWith(RobolectricTestRunner.class)
public class JniBridgeExample {
    /**
     * A single MAX mediation with one interstitial ad unit. `m_ads_key` matches the key given to
     * `putConfig` and `startMAds`.
     */
    private static final String CONFIG = "{\"m_ads_key\":\"game-key\",\"name\":\"Default\",\"mediations\":{\"standard_mediations\":"
            + "[{\"mediationInfo\":{\"name\":\"MAX\",\"key\":\"mediation-app-key\"},\"adUnitsPerFormat\":"
            + "{\"interstitial\":{\"standard_ad_units\":[{\"ad_unit_id\":\"interstitial-unit\"}]}}}]},\"sdk_settings\":{}}";

    @Test
    public void run() throws Exception {
        MAdsServer server = MAdsServer.start();
        server.putConfig("game-key", CONFIG);
        // The init provider is created before any activity, matching the order Android uses at app
        // start.
        Robolectric.setupContentProvider(MAdsInitProvider.class);
        Robolectric.buildActivity(Activity.class).setup();
        // The recorder is loaded before `startMAds`, the first call that can report back natively.
        NativeRecorder.load();

        // Segments: records of key, type (b, i, d, s) and value, split by \u001E and \u001F.
        MAdsSDKWrapper.setGDPRDataProtection(true);
        // The last argument holds two records: "level" with type i and value 12, and "payer" with
        // type b and value 1.
        MAdsSDKWrapper.startMAds("game-key", 0, false, 0, false, false, null, null, null, null, "level\u001Fi\u001F12\u001Epayer\u001Fb\u001F1");
        // Blocks until an `onMediation` callback arrives, then prints and clears everything
        // recorded so far.
        print(awaitCall("onMediation"));
        System.out.println("isInitialized: " + MAdsSDKWrapper.isInitialized() + ", mediation: " + MAdsSDKWrapper.getMediationName());

        // The same format number 2 is used for load, readiness, best value and show.
        MAdsAdsManagementWrapper.loadAd(2);
        print(awaitCall("onAdLoad"));
        System.out.println("isReady(2): " + MAdsAdsManagementWrapper.isReady(2) + ", best value: " + MAdsAdsManagementWrapper.getBestAdValue(2));
        MAdsAdsManagementWrapper.showAd(2, "level_end", null);
        // This wait does not clear the recorder, so the impression call is printed later together
        // with the click and `onAdDismissed`.
        awaitCall("onAdImpressionRegistered");
        // The player taps the ad, then closes it.
        MaxInterstitialAd.click();
        // Dismissing the ad leads to the `onAdDismissed` call awaited next.
        MaxInterstitialAd.dismiss();
        print(awaitCall("onAdDismissed"));
        server.stop();
    }

    /**
     * Clearing after printing means the next `awaitCall` cannot match an old call.
     */
    private static void print(String call) {
        System.out.println("native: " + call);
        NativeRecorder.clear();
    }

    /**
     * Up to 500 rounds of idling plus a 20 ms sleep, about 10 seconds. The sleep lets background
     * threads post their callbacks. On timeout it returns "(none)" instead of failing.
     */
    private static String awaitCall(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> calls = NativeRecorder.calls();
            for (String call : calls) {
                // On the first match it returns every call recorded so far. Joining with
                // "\nnative: " puts each call on its own printed line after `print` adds the first
                // prefix.
                if (call.startsWith(prefix)) return String.join("\nnative: ", calls);
            }
            Thread.sleep(20);
        }
        return "(none)";
    }
}
