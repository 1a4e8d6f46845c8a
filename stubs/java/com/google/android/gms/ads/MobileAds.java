/*
 * Stand-in for the Google Mobile Ads SDK's entry point (MobileAds). It also holds the stand-in's
 * settings, which examples and tests set, and answers every ad request on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

public final class MobileAds {

    /** Setting: whether a request is answered with an ad (true) or with a no-fill error. */
    public static boolean fill = true;
    /** Setting: what one impression earns, in micros of USD, sent with the paid event. */
    public static long revenueMicros = 1_500_000L;
    /** Setting: the adapter that serves a fill, as the response info names it. */
    public static String adapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";

    /** Record: the last request that an ad or a preloader sent. */
    public static AdRequest lastRequest;
    /** Record: how many times the ad inspector was opened. */
    public static int adInspectorOpens;

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() { }));
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** The stand-in inspector has nothing to show: it closes at once, with no error. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        adInspectorOpens++;
        post(() -> listener.onAdInspectorClosed(null));
    }

    /** Answers a request later on the main thread, as the settings say. */
    public static void answer(AdRequest request, Consumer<ResponseInfo> onFill, Consumer<LoadAdError> onNoFill) {
        lastRequest = request;
        boolean filled = fill;
        post(() -> {
            if (filled) {
                onFill.accept(new ResponseInfo(adapterClassName));
            } else {
                onNoFill.accept(new LoadAdError(3, "No fill.", "com.google.android.gms.ads", null, null));
            }
        });
    }

    static AdValue paidValue() {
        return new AdValue("USD", revenueMicros);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
