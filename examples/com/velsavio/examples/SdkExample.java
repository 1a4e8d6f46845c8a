package com.velsavio.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velsavio.madsandroidsdk.MAdsSDK;
import com.velsavio.madsandroidsdk.base.ImpressionData;
import com.velsavio.madsandroidsdk.base.MediationAdInfo;
import com.velsavio.madsandroidsdk.base.interfaces.IBaseAdHandler;
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener;
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener;
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure;
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters;
import com.velsavio.madsandroidsdk.parameters.AdShowParameters;
import com.velsavio.madsandroidsdk.parameters.MAdsSetup;
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR;
import com.velsavio.madsandroidsdk.utils.MAdsInitProvider;
import com.velsavio.stubs.MAdsServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A host app: starts the LiveOps stand-in with a configuration, initializes MAdsSDK, loads and shows one interstitial. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private static final String CONFIG = "{\"m_ads_key\":\"my-app-key\",\"name\":\"Default\",\"mediations\":{\"standard_mediations\":"
            + "[{\"mediationInfo\":{\"name\":\"MAX\",\"key\":\"mediation-app-key\"},\"adUnitsPerFormat\":"
            + "{\"interstitial\":{\"standard_ad_units\":[{\"ad_unit_id\":\"interstitial-unit\"}]}}}]},\"sdk_settings\":{}}";

    private final List<String> callbacks = new ArrayList<>();

    private void print(String callback) {
        System.out.println(callback);
        callbacks.add(callback);
    }

    @Test
    public void run() throws Exception {
        MAdsServer server = MAdsServer.start();
        server.putConfig("my-app-key", CONFIG);
        // The library's provider hands the SDK its context and follows the current activity.
        Robolectric.setupContentProvider(MAdsInitProvider.class);
        Robolectric.buildActivity(Activity.class).setup();

        MAdsSDK.initialize(new MAdsSetup.Builder("my-app-key", new DataProtectionPolicyGDPR(true)).build(),
                new IMAdsInitializationListener() {
                    @Override public void onInitialized() {
                        print("onInitialized: mediation " + MAdsSDK.getMediationName());
                    }
                    @Override public void onFailedToInitialize(InitializationFailure failure) {
                        print("onFailedToInitialize: " + failure.getReason() + " - " + failure.getMessage());
                    }
                });
        await(1);

        IBaseAdHandler interstitials = MAdsSDK.getInterstitialAdHandler(new IMediationAdEventListener() {
            @Override public void onAdLoaded(MediationAdInfo info) { print("onAdLoaded: " + describe(info)); }
            @Override public void onAdLoadFailed(MediationAdInfo info, String error) { print("onAdLoadFailed: " + error); }
            @Override public void onAdShown(MediationAdInfo info, String entryPoint) { print("onAdShown: " + describe(info) + " at " + entryPoint); }
            @Override public void onAdShowFailed(MediationAdInfo info, String error, String entryPoint) { print("onAdShowFailed: " + error); }
            @Override public void onAdClicked(MediationAdInfo info, String entryPoint) { print("onAdClicked at " + entryPoint); }
            @Override public void onAdDismissed(MediationAdInfo info, String entryPoint) { print("onAdDismissed at " + entryPoint); }
            @Override public void onAdImpressionRegistered(MediationAdInfo info, ImpressionData data, String entryPoint) {
                print("onAdImpressionRegistered: " + data.getRevenue() + " " + data.getCurrency() + " at " + entryPoint);
            }
        });
        interstitials.loadAd(new AdLoadParameters());
        await(2);
        interstitials.showAd(new AdShowParameters.Builder().setEntryPointId("level_end").build());
        await(4);
        server.stop();
    }

    private static String describe(MediationAdInfo info) {
        return info.getAdUnitId() + " from " + info.getNetworkName() + ", revenue " + info.getRevenue();
    }

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && callbacks.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
