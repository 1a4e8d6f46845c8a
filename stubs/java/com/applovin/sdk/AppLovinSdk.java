/*
 * Stand-in for the AppLovin MAX SDK entry point (com.applovin.sdk.AppLovinSdk): one instance per
 * application, keeping the settings and the initialization configuration it is given.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(@NonNull AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final Context applicationContext;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkInitializationConfiguration initializationConfiguration;
    private boolean mediationDebuggerShown;

    private AppLovinSdk(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** The same instance for the same application; a new application gets a new one. */
    @NonNull
    public static synchronized AppLovinSdk getInstance(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new AppLovinSdk(applicationContext);
        }
        return instance;
    }

    @NonNull
    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** Keeps the configuration and answers on the main thread. */
    public void initialize(@NonNull AppLovinSdkInitializationConfiguration configuration,
                           @Nullable SdkInitializationListener listener) {
        initializationConfiguration = configuration;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    /** The configuration given to initialize, or null before it. */
    @Nullable
    public AppLovinSdkInitializationConfiguration getInitializationConfiguration() {
        return initializationConfiguration;
    }

    public void showMediationDebugger() {
        mediationDebuggerShown = true;
    }

    public boolean isMediationDebuggerShown() {
        return mediationDebuggerShown;
    }
}
