/*
 * Forwards `CrashlyticsSDK`'s calls to Firebase analytics and crash reporting. The only state is
 * `analytics`, set by `configureFirebase`. `logEvent`, `logAdImpressionEvent` and the analytics
 * half of `setUserId` use it and do nothing until it is set. The crash-reporting, collection and
 * consent methods fetch their Firebase instance on every call instead of reading the field.
 */
package com.velsavio.crashlyticsandroidsdk.internal

import android.content.Context
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velsavio.crashlyticsandroidsdk.model.ConsentType
import com.velsavio.crashlyticsandroidsdk.model.ConsentValue
import com.velsavio.crashlyticsandroidsdk.model.StateTransition

/**
 * Hands CrashlyticsSDK's calls to Firebase analytics and crash reporting. Analytics events need
 * the instance that configureFirebase obtains; before it they are dropped.
 */
internal object CrashlyticsBridge {

    /**
     * Stays null until `configureFirebase`. The safe calls on it make early analytics events
     * silent no-ops.
     */
    private var analytics: FirebaseAnalytics? = null

    fun configureFirebase(context: Context) {
        // The Firebase app is initialized before the analytics instance is taken from the same
        // context.
        FirebaseApp.initializeApp(context)
        analytics = FirebaseAnalytics.getInstance(context)
    }

    fun enableAnalyticsReporting(context: Context) {
        // Fetches its own instance rather than reading `analytics`.
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true)
    }

    fun enableCrashReporting(context: Context) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    fun updateAnalyticsConsent(context: Context, consentType: ConsentType, consentValue: ConsentValue) {
        // Maps by constant name, so each `ConsentType` and `ConsentValue` name must exist in
        // Firebase's enums, or `valueOf` throws `IllegalArgumentException`. For example, a value
        // named GRANTED becomes `ConsentStatus.GRANTED`.
        FirebaseAnalytics.getInstance(context).setConsent(
            mapOf(
                FirebaseAnalytics.ConsentType.valueOf(consentType.name) to
                    FirebaseAnalytics.ConsentStatus.valueOf(consentValue.name)
            )
        )
    }

    fun logAdImpressionEvent(
        adPlatform: String?,
        adSource: String?,
        adFormat: String?,
        adUnitName: String?,
        currency: String?,
        value: Double?,
        customAdImpressionEventName: String?
    ) {
        // Each null argument leaves its key out of the bundle rather than storing a null. With
        // "MAX", "NetA", "INTER", "inter-1", "USD", 0.012 and a null name, six keys go into an
        // event named "ad_impression".
        val bundle = Bundle()
        adPlatform?.let { bundle.putString("ad_platform", it) }
        adSource?.let { bundle.putString("ad_source", it) }
        adFormat?.let { bundle.putString("ad_format", it) }
        adUnitName?.let { bundle.putString("ad_unit_name", it) }
        currency?.let { bundle.putString("currency", it) }
        value?.let { bundle.putDouble("value", it) }
        analytics?.logEvent(customAdImpressionEventName ?: "ad_impression", bundle)
    }

    fun logEvent(eventName: String, parameters: Map<String, Any>) {
        val bundle = Bundle()
        // An Int or Long is stored as a long and any other `Number` as a double; everything else
        // goes in as its `toString()`. For example, level=4 becomes 4L, 1.5f becomes 1.5 and "won"
        // stays a string.
        for ((key, value) in parameters) {
            when (value) {
                is Int, is Long -> bundle.putLong(key, (value as Number).toLong())
                is Number -> bundle.putDouble(key, value.toDouble())
                else -> bundle.putString(key, value.toString())
            }
        }
        analytics?.logEvent(eventName, bundle)
    }

    fun logException(throwable: Throwable, termsAndConditions: Boolean) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // The flag is set before recording, so this report already carries it.
        crashlytics.setCustomKey("terms_and_conditions", termsAndConditions)
        crashlytics.recordException(throwable)
    }

    fun logException(eventName: String, code: Int, description: String, termsAndConditions: Boolean) {
        // For example, "save_failed", 3 and "disk full" become an `Exception` with the message
        // "save_failed (3): disk full".
        logException(Exception("$eventName ($code): $description"), termsAndConditions)
    }

    fun reportCurrentState(stateName: String) {
        // Each call overwrites the same key, so only the latest state is kept.
        FirebaseCrashlytics.getInstance().setCustomKey("current_state", stateName)
    }

    fun reportNotificationName(notificationName: String) {
        // For example, "DailyReward" is logged as "notification: DailyReward".
        FirebaseCrashlytics.getInstance().log("notification: $notificationName")
    }

    fun reportStateTransitions(stateName: String, stateTransition: StateTransition) {
        // Logs the state name followed by the transition constant's name.
        FirebaseCrashlytics.getInstance().log("$stateName: ${stateTransition.name}")
    }

    fun setString(key: String, value: String, termsAndConditions: Boolean) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // The flag is written first, so a caller key of "terms_and_conditions" overwrites it with
        // the string value.
        crashlytics.setCustomKey("terms_and_conditions", termsAndConditions)
        crashlytics.setCustomKey(key, value)
    }

    fun setUserId(userId: String) {
        // The Crashlytics user is always set; the analytics user is set only once
        // `configureFirebase` has run.
        FirebaseCrashlytics.getInstance().setUserId(userId)
        analytics?.setUserId(userId)
    }
}
