/*
 * Exposes a single object whose every method forwards its arguments unchanged to
 * CrashlyticsBridge, so callers never touch the internal package. It holds no state and does no
 * checking, so any required call order or validation is left to the bridge.
 */
package com.velsavio.crashlyticsandroidsdk

import android.content.Context
import com.velsavio.crashlyticsandroidsdk.internal.CrashlyticsBridge
import com.velsavio.crashlyticsandroidsdk.model.ConsentType
import com.velsavio.crashlyticsandroidsdk.model.ConsentValue
import com.velsavio.crashlyticsandroidsdk.model.StateTransition

object CrashlyticsSDK {


    fun configureFirebase(context: Context) {
        CrashlyticsBridge.configureFirebase(context)
    }

    fun enableAnalyticsReporting(context: Context) {
        CrashlyticsBridge.enableAnalyticsReporting(context)
    }

    fun enableCrashReporting(context: Context) {
        CrashlyticsBridge.enableCrashReporting(context)
    }


    /**
     * Every argument may be null and is passed through as is, including the custom event name.
     */
    fun logAdImpressionEvent(
        adPlatform: String?,
        adSource: String?,
        adFormat: String?,
        adUnitName: String?,
        currency: String?,
        value: Double?,
        customAdImpressionEventName: String?
    ) {
        CrashlyticsBridge.logAdImpressionEvent(adPlatform, adSource, adFormat, adUnitName, currency, value, customAdImpressionEventName)
    }

    fun logEvent(eventName: String, parameters: Map<String, Any>) {
        CrashlyticsBridge.logEvent(eventName, parameters)
    }


    /**
     * This overload reports a Throwable, the one below a name, code and description; both pass the
     * termsAndConditions flag through.
     */
    fun logException(throwable: Throwable, termsAndConditions: Boolean) {
        CrashlyticsBridge.logException(throwable, termsAndConditions)
    }

    fun reportCurrentState(stateName: String) {
        CrashlyticsBridge.reportCurrentState(stateName)
    }

    fun reportNotificationName(notificationName: String) {
        CrashlyticsBridge.reportNotificationName(notificationName)
    }

    fun reportStateTransitions(stateName: String, stateTransition: StateTransition) {
        CrashlyticsBridge.reportStateTransitions(stateName, stateTransition)
    }

    /**
     * termsAndConditions travels with the key and value; this object does not act on it.
     */
    fun setString(key: String, value: String, termsAndConditions: Boolean) {
        CrashlyticsBridge.setString(key, value, termsAndConditions)
    }

    fun setUserId(userId: String) {
        CrashlyticsBridge.setUserId(userId)
    }

    /**
     * Needs a Context besides the consent type and value, like the configure and enable calls.
     */
    fun updateAnalyticsConsent(context: Context, consentType: ConsentType, consentValue: ConsentValue) {
        CrashlyticsBridge.updateAnalyticsConsent(context, consentType, consentValue)
    }

    fun logException(eventName: String, code: Int, description: String, termsAndConditions: Boolean) {
        CrashlyticsBridge.logException(eventName, code, description, termsAndConditions)
    }
}
