/*
 * Holds the AdMob restricted-data flag that banner and interstitial requests read, and builds
 * Chartboost and Moloco privacy objects through reflection. The reflective calls throw at run time
 * if the named classes or constants are absent. setDataProtection only logs the choice.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.velsavio.madsandroidsdk.mediation.Network
import com.velsavio.madsandroidsdk.privacy.DataProtection
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

object AdMobConsent {
    /**
     * Three states: null means unset, and only true makes requests carry the rdp extra.
     */
    var rdpEnabled: Boolean? = null

    fun setDataProtection(adNetwork: Network, privacy: DataProtection, optedIn: Boolean) {
        // Only the log label changes: GDPR reads as "OptIn: true" and other rules as "OptOut:
        // true".
        var rule = if (privacy == DataProtection.GDPR) "OptIn: " else "OptOut: "
        rule += optedIn.toString()
        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - AdMob - Setting ${adNetwork.name} Data Protection - $privacy - $rule")
    }

    // Looks up the Chartboost consent enumeration value by reflection
    fun getConsentEnum(dataProtection: DataProtection, optedIn: Boolean): Enum<*> {
        // Expects a consent enum nested inside the model class and named after it with a _CONSENT
        // suffix; first() throws if no constant has the chosen name.
        val allValues = Class
            .forName("com.chartboost.sdk.privacy.model.${dataProtection.internalName}\$${dataProtection.internalName}_CONSENT")
            .enumConstants
            .map { it as Enum<*> }

        return when (dataProtection) {
            DataProtection.GDPR ->
                allValues.first { it.name == if (optedIn) "BEHAVIORAL" else "NON_BEHAVIORAL" }
            DataProtection.DoNotSell ->
                allValues.first { it.name == if (optedIn) "OPT_OUT_SALE" else "OPT_IN_SALE" }
        }
    }

    // Creates the Moloco privacy settings instance by reflection
    fun createPrivacySettings(dataProtection: DataProtection, optedIn: Boolean): Any {
        val constructor = Class
            .forName("com.moloco.sdk.publisher.privacy.MolocoPrivacy\$PrivacySettings")
            .getConstructor(Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType)

        return when (dataProtection) {
            // Boxed Boolean parameters allow null for unset values: GDPR fills the first argument
            // and DoNotSell the third.
            DataProtection.GDPR -> constructor.newInstance(optedIn, null, null)
            DataProtection.DoNotSell -> constructor.newInstance(null, null, optedIn)
        }
    }

    // Creates the Chartboost consent model instance by reflection
    fun createConsentModel(dataProtection: DataProtection, consent: Enum<*>): Any {
        return Class.forName("com.chartboost.sdk.privacy.model.${dataProtection.internalName}")
            .constructors.first()
            .newInstance(consent)
    }
}
