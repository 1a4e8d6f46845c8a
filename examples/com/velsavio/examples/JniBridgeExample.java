package com.velsavio.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velsavio.ads.mads.MAdsAdsManagementWrapper;
import com.velsavio.ads.mads.MAdsSDKWrapper;
import com.velsavio.madsandroidsdk.utils.MAdsInitProvider;
import com.velsavio.stubs.MAdsServer;
import com.velsavio.stubs.NativeRecorder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the C++ game: calls the JNI bridge's static methods and prints what reaches its native callbacks. */
@RunWith(RobolectricTestRunner.class)
public class JniBridgeExample {
    private static final String CONFIG = "{\"m_ads_key\":\"game-key\",\"name\":\"Default\",\"mediations\":{\"standard_mediations\":"
            + "[{\"mediationInfo\":{\"name\":\"MEDIATION\",\"key\":\"mediation-app-key\"},\"adUnitsPerFormat\":"
            + "{\"interstitial\":{\"standard_ad_units\":[{\"ad_unit_id\":\"interstitial-unit\"}]}}}]},\"sdk_settings\":{}}";

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(MAdsInitProvider.class);
        Robolectric.buildActivity(Activity.class).setup();
        MAdsServer server = MAdsServer.start();
        server.putConfig("game-key", CONFIG.replace("MEDIATION", "MAX"));
        NativeRecorder.load();

        MAdsSDKWrapper.startMAds("", 0, false, 0, false, false, null, null, null, null, null);
        print(awaitCall("onMediation"));

        // Records of key, type (b, i, d, s) and value, split by \u001E and \u001F.
        String segments = "level\u001Fi\u001F12\u001Epayer\u001Fb\u001F1";
        MAdsSDKWrapper.setGDPRDataProtection(true);
        MAdsSDKWrapper.startMAds("game-key", 0, false, 0, false, false, null, null, null, null, segments);
        print(awaitCall("onMediation"));
        System.out.println("isInitialized: " + MAdsSDKWrapper.isInitialized() + ", mediation: " + MAdsSDKWrapper.getMediationName());

        MAdsAdsManagementWrapper.loadAd(2);
        print(awaitCall("onAdLoad"));
        System.out.println("isReady(2): " + MAdsAdsManagementWrapper.isReady(2) + ", best value: " + MAdsAdsManagementWrapper.getBestAdValue(2));
        Map<String, String> token = new HashMap<>();
        token.put("reward", "gems");
        MAdsAdsManagementWrapper.showAd(2, "level_end", (HashMap<String, String>) token);
        print(awaitCall("onAdShown"));
        server.stop();
    }

    private static void print(String call) {
        System.out.println("native: " + call);
        NativeRecorder.clear();
    }

    private static String awaitCall(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> calls = NativeRecorder.calls();
            for (String call : calls) {
                if (call.startsWith(prefix)) return String.join("\nnative: ", calls);
            }
            Thread.sleep(20);
        }
        return "(none)";
    }
}
