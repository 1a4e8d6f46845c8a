/*
 * Stand-in for Firebase Crashlytics (crash reporting service): records each call it is given in
 * com.velsavio.stubs.FirebaseRecorder.
 */
package com.google.firebase.crashlytics;

import com.velsavio.stubs.FirebaseRecorder;

/**
 * Unlike Crashlytics, nothing is reported: recordException keeps only the throwable's toString
 * text, and setCustomKey takes no numeric values.
 */
public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        FirebaseRecorder.record("crashlytics.setCrashlyticsCollectionEnabled(" + enabled + ")");
    }

    public void setCustomKey(String key, String value) {
        FirebaseRecorder.record("crashlytics.setCustomKey(" + key + ", " + value + ")");
    }

    public void setCustomKey(String key, boolean value) {
        FirebaseRecorder.record("crashlytics.setCustomKey(" + key + ", " + value + ")");
    }

    public void setUserId(String identifier) {
        FirebaseRecorder.record("crashlytics.setUserId(" + identifier + ")");
    }

    public void log(String message) {
        FirebaseRecorder.record("crashlytics.log(" + message + ")");
    }

    public void recordException(Throwable throwable) {
        FirebaseRecorder.record("crashlytics.recordException(" + throwable + ")");
    }
}
