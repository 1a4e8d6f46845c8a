/*
 * Connects native code to the MAds ad SDK: startMAds turns flat integer, string and map arguments
 * into an MAdsSetup and initializes the SDK, and the result returns to native code through the
 * external callbacks via the shared mediationListener. Privacy choices are stored in the
 * WrappperDataPolicy enum, so calling the set...DataProtection methods before startMAds decides
 * which policy the setup is built with; later calls also push the value straight to MAdsSDK.
 */
package com.velsavio.ads.mads

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.parameters.ContentRating
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.parameters.Segmentation
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy

object MAdsSDKWrapper {

    /**
     * One listener instance is reused for every initialize call and turns SDK callbacks into calls
     * to the native functions.
     */
    private val mediationListener = object : IMAdsInitializationListener {
        override fun onInitialized() {
            onMediationInitialized()
        }

        override fun onFailedToInitialize(failureReason: InitializationFailure) {
            // The failure is flattened to one string, the reason's enum name and the message
            // joined by " - ".
            this@MAdsSDKWrapper.onMediationFailedToInitialize(
                failureReason.reason.name + " - " + failureReason.message
            )
        }
    }

    private const val RECORD_SEPARATOR = '\u001E'
    private const val UNIT_SEPARATOR = '\u001F'

    // Records are separated by RECORD_SEPARATOR; each record holds key, type and value separated by UNIT_SEPARATOR.
    private fun deserializeSegmentation(data: String?): Segmentation? {
        // A null or empty payload gives no segmentation at all rather than an empty one.
        if (data.isNullOrEmpty()) return null

        return Segmentation.Builder().apply {
            data.split(RECORD_SEPARATOR).forEach {
                // Records that do not split into exactly three parts are skipped silently, so a
                // value containing the unit separator drops its whole record.
                it.split(UNIT_SEPARATOR).let { items ->
                    if (items.size == 3) {
                        val (key, type, value) = items
                        // Example: key level, type i and value 12 becomes setInt("level", 12); for
                        // type b only "1" is true. A malformed number for i or d throws
                        // NumberFormatException out of startMAds before initialize runs.
                        when (type) {
                            "b" -> setBool(key, value == "1")
                            "i" -> setInt(key, value.toInt())
                            "d" -> setDouble(key, value.toDouble())
                            "s" -> setString(key, value)
                            else -> {} // ignore invalid segmentation types
                        }
                    }
                }
            }
        }.build()
    }

    @JvmStatic
    fun startMAds(
        madsAppKey: String,
        childrenProtection: Int,
        ironSourceGoogleFamilySDKEnabled: Boolean,
        contentRating: Int,
        debugLogsEnabled: Boolean,
        testModeEnabled: Boolean,
        advertisingId: String?,
        androidID: String?,
        mediationSegmentName: String?,
        mediationSegments: Map<String, String>?,
        segmentationPayload: String?
    ) {
        // 0 and 1 give an explicit flag; any other value, such as -1, passes null to the builder.
        val childrenPrivacyProtection = when (childrenProtection) {
            0 -> false
            1 -> true
            else -> null
        }

        val maxContentRating = ContentRating.getContentRatingFromId(contentRating)
        // Reads whichever policy a set...DataProtection call last enabled, or
        // NoDataProtectionPolicy if none was called.
        val dataProtectionPolicy = WrappperDataPolicy.getDataProtectionPolicy()
        val segmentation = deserializeSegmentation(segmentationPayload)

        val setup = MAdsSetup.Builder(madsAppKey, dataProtectionPolicy)
            .setChildrenPrivacyProtection(childrenPrivacyProtection)
            .setIronSourceGoogleFamilySDK(ironSourceGoogleFamilySDKEnabled)
            .setContentRating(maxContentRating)
            .setMediationSegments(mediationSegments)
            .setMediationSegmentName(mediationSegmentName)
            .setDebugLogs(debugLogsEnabled)
            .setTestMode(testModeEnabled)
            .setAdvertisingId(advertisingId)
            .setAndroidId(androidID)
            .setSegmentation(segmentation)
            .build()


        MAdsSDK.initialize(setup, mediationListener)
    }

    @JvmStatic
    fun isInitialized() = MAdsSDK.isInitialized()

    @JvmStatic
    fun getMediationName(): String = MAdsSDK.getMediationName()

    /**
     * Stores the policy first so a later startMAds builds with GDPR, then applies it to the SDK.
     */
    @JvmStatic
    fun setGDPRDataProtection(optIn: Boolean) {
        WrappperDataPolicy.setDataProtectionPolicy(
            WrappperDataPolicy.GDPR,
            optIn
        )
        MAdsSDK.setGDPRDataProtectionPolicy(optIn)
    }

    /**
     * The optOut flag is stored unchanged as the DoNotSell consent value, and enabling DoNotSell
     * disables GDPR.
     */
    @JvmStatic
    fun setDoNotSellDataProtection(optOut: Boolean) {
        WrappperDataPolicy.setDataProtectionPolicy(
            WrappperDataPolicy.DoNotSell,
            optOut
        )
        MAdsSDK.setDoNotSellDataProtectionPolicy(optOut)
    }

    @JvmStatic
    fun setUserId(userId: String) {
        MAdsSDK.setUserId(userId)
    }

    @JvmStatic
    fun showMediationDebugger() {
        MAdsSDK.showMediationDebugger()
    }

    /**
     * Implemented in native code through JNI; being private, only the listener calls them.
     */
    private external fun onMediationInitialized()

    private external fun onMediationFailedToInitialize(err: String)

    /**
     * The enum constants hold mutable process-wide state, and at most one entry is enabled at a
     * time.
     */
    private enum class WrappperDataPolicy(var consent: Boolean, var enabled: Boolean = false) {
        GDPR(false), DoNotSell(true);

        companion object {
            fun getDataProtectionPolicy(): DataProtectionPolicy {
                // Since only one entry stays enabled, this is the policy from the most recent set
                // call.
                val enabledPolicy = values().firstOrNull { it.enabled } ?: return NoDataProtectionPolicy()

                return when(enabledPolicy) {
                    GDPR -> DataProtectionPolicyGDPR(enabledPolicy.consent)
                    DoNotSell -> DataProtectionPolicyDoNotSell(enabledPolicy.consent)
                }
            }

            fun setDataProtectionPolicy(dataProtectionPolicy: WrappperDataPolicy, consent: Boolean) {
                // Clearing every entry first keeps the one-enabled rule, so switching to DoNotSell
                // drops GDPR.
                values().forEach { it.enabled = false }

                dataProtectionPolicy.enabled = true
                dataProtectionPolicy.consent = consent
            }
        }
    }
}
