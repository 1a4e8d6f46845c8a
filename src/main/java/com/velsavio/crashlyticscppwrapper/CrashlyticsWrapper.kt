/*
 * Exposes Crashlytics SDK operations as static methods on one stateless object, each forwarding
 * its arguments unchanged to CrashlyticsSDK. Enum parameters arrive as plain Int ordinals and are
 * turned back into enum constants before the call.
 */
package com.velsavio.crashlyticscppwrapper

import android.app.Activity
import com.velsavio.crashlyticsandroidsdk.CrashlyticsSDK
import com.velsavio.crashlyticsandroidsdk.model.ConsentType
import com.velsavio.crashlyticsandroidsdk.model.ConsentValue
import com.velsavio.crashlyticsandroidsdk.model.StateTransition

object CrashlyticsWrapper {

    @JvmStatic
    fun updateAnalyticsConsent(activity: Activity, consentTypeOrdinal: Int, consentValueOrdinal: Int) {
        // Ordinals index values() in declaration order, so 0 selects the first declared constant.
        // A negative or too-large ordinal throws ArrayIndexOutOfBoundsException before the SDK is
        // reached, so callers must number the enums in the same order.
        CrashlyticsSDK.updateAnalyticsConsent(activity, ConsentType.values()[consentTypeOrdinal], ConsentValue.values()[consentValueOrdinal])
    }

    @JvmStatic
    fun configureFirebase(activity: Activity) {
        CrashlyticsSDK.configureFirebase(activity)
    }

    @JvmStatic
    fun enableCrashReporting(activity: Activity) {
        CrashlyticsSDK.enableCrashReporting(activity)
    }

    @JvmStatic
    fun enableAnalyticsReporting(activity: Activity) {
        CrashlyticsSDK.enableAnalyticsReporting(activity)
    }

    @JvmStatic
    fun setString(key: String, value: String, termsAndConditions: Boolean) {
        CrashlyticsSDK.setString(key, value, termsAndConditions)
    }

    @JvmStatic
    fun reportStateTransitions(stateName: String, stateTransitionOrdinal: Int) {
        // Uses the same ordinal-to-enum lookup as updateAnalyticsConsent, with the same
        // out-of-range failure.
        CrashlyticsSDK.reportStateTransitions(stateName, StateTransition.values()[stateTransitionOrdinal])
    }

    @JvmStatic
    fun reportCurrentState(stateName: String) {
        CrashlyticsSDK.reportCurrentState(stateName)
    }

    @JvmStatic
    fun reportNotificationName(notificationName: String) {
        CrashlyticsSDK.reportNotificationName(notificationName)
    }

    @JvmStatic
    fun setUserId(userId: String) {
        CrashlyticsSDK.setUserId(userId)
    }

    @JvmStatic
    fun logEvent(eventName: String, parameters: Map<String, Any>) {
        CrashlyticsSDK.logEvent(eventName, parameters)
    }

    /**
     * Every argument is nullable and passed on as given, so callers may leave any field null.
     */
    @JvmStatic
    fun logAdImpressionEvent(adPlatform: String?, adSource: String?, adFormat: String?, adUnitName: String?, currency: String?, value: Double?, customAdImpressionEventName: String?, ) {
        CrashlyticsSDK.logAdImpressionEvent(adPlatform, adSource, adFormat, adUnitName, currency, value, customAdImpressionEventName)
    }

    @JvmStatic
    fun logException(eventName: String, code: Int, description: String, termsAndConditions: Boolean) {
        CrashlyticsSDK.logException(eventName, code, description, termsAndConditions)
    }

    @JvmStatic
    fun logException(throwable: Throwable, termsAndConditions: Boolean) {
        CrashlyticsSDK.logException(throwable, termsAndConditions)
    }
}
