package com.velsavio.madsandroidsdk.privacy

import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.mediation.Network
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

class DataProtectionPolicyHandler(private val mediationManager: AMediationManager) {

    /**
     * This function will give us the decision to enable or disable the Do Not Sell policy.
     *
     * @param optOut True if the user opts out of the sale of their data. False otherwise.
     */
    internal fun setDoNotSellDataPolicyConsent(optOut: Boolean) {
        applyFacebookDataProtection(optOut)
    }

    /**
     * Receives the user's GDPR data policy consent. It currently has no effect.
     *
     * @param optIn The user's GDPR opt-in decision.
     */
    internal fun setGDPRDataPolicyConsent(optIn: Boolean) {
    }

    private fun applyFacebookDataProtection(optOut: Boolean) {
        // When the provider class is absent, nothing is called and nothing is logged.
        Network.Facebook.dataProtectionProviderClass?.let { clazz ->
            if (optOut) {
                // getMethod throws if this overload is missing, and no exception is caught here.
                val method = clazz.getMethod(
                    "setDataProcessingOptions",
                    Array<String>::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                // Opting out passes the "LDU" option with both integer arguments set to 0.
                method.invoke(clazz, arrayOf("LDU"), 0, 0)
            } else {
                val method = clazz.getMethod(
                    "setDataProcessingOptions",
                    Array<String>::class.java,
                )
                // Opting in uses the one-argument overload with an empty options array.
                method.invoke(clazz, arrayOf<String>())
            }

            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - ${mediationManager.mediation} - Setting Facebook Data Protection - ${DataProtection.DoNotSell} - OptOut: $optOut"
            )
        }
    }
}
