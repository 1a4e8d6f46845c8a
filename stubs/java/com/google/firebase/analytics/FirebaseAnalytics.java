/*
 * Stand-in for Firebase Analytics (analytics reporting service): records each call it is given in
 * com.velsavio.stubs.FirebaseRecorder, event parameters by sorted name.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.velsavio.stubs.FirebaseRecorder;

import java.util.Map;
import java.util.TreeMap;

/**
 * Unlike Firebase Analytics, nothing is sent or kept as state, and getInstance ignores its
 * Context.
 */
public final class FirebaseAnalytics {

    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        FirebaseRecorder.record("analytics.setAnalyticsCollectionEnabled(" + enabled + ")");
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        FirebaseRecorder.record("analytics.setConsent(" + consentSettings + ")");
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> sorted = new TreeMap<>();
        // A null Bundle throws here; Firebase Analytics accepts null parameters.
        for (String key : params.keySet()) {
            sorted.put(key, params.get(key));
        }
        FirebaseRecorder.record("analytics.logEvent(" + name + ", " + sorted + ")");
    }

    public void setUserId(String id) {
        FirebaseRecorder.record("analytics.setUserId(" + id + ")");
    }
}
