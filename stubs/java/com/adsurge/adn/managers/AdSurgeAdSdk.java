/*
 * Stand-in for the AdSurge SDK's manager: its version, its start (which succeeds or fails per the
 * public setting, on the main thread), and the impression and click reports it is sent, which it
 * records.
 */
package com.adsurge.adn.managers;

import android.os.Handler;
import android.os.Looper;

import com.adsurge.adn.ads.AdSurgeAdError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdSurgeAdSdk {

    /** Setting: the SDK's version, as MAJOR.MINOR.BUILD. */
    public static String sdkVersion = "4.6.2";
    /** Setting: whether a start succeeds (true) or fails with AdSurgeAdError.START_FAILED. */
    public static boolean startSucceeds = true;

    private static final AdSurgeAdSdk instance = new AdSurgeAdSdk();

    private final List<String> startedAppIds = new ArrayList<>();
    private final List<Map<String, Object>> uploadedInformation = new CopyOnWriteArrayList<>();

    private AdSurgeAdSdk() {
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static AdSurgeAdSdk getInstance() {
        return instance;
    }

    public void init(AdSurgeAdSdkInitConfig config, OnStartListener listener) {
        startedAppIds.add(config.getAppId());
        boolean succeeds = startSucceeds;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (succeeds) {
                listener.onStartComplete();
            } else {
                listener.onStartFailed(new AdSurgeAdError(AdSurgeAdError.START_FAILED, "AdSurge SDK could not start"));
            }
        });
    }

    public void uploadInformation(Map<String, Object> information) {
        uploadedInformation.add(new LinkedHashMap<>(information));
    }

    /** Record: the app id of each start, in order. */
    public List<String> getStartedAppIds() {
        return startedAppIds;
    }

    /** Record: each report uploaded, in order. */
    public List<Map<String, Object>> getUploadedInformation() {
        return uploadedInformation;
    }
}
