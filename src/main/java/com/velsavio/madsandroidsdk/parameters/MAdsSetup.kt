/*
 * Collects the SDK start-up settings: the required key and data protection policy plus optional
 * privacy, content, segmentation, device-id, logging and test options. Only Builder can create it;
 * Builder takes the two required values up front and the rest through chained setters, with null
 * or false when never set. After build, every setting is fixed except the debug-log and test-mode
 * flags.
 */
package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy

class MAdsSetup private constructor(
    val mAdsKey: String,
    val dataProtectionPolicy: DataProtectionPolicy,
    val childrenProtectionEnabled: Boolean?,
    val ironSourceGoogleFamilyEnabled: Boolean,
    val contentRating: ContentRating?,
    val segmentation: Segmentation?,
    val mediationSegmentName: String?,
    val mediationSegments: Map<String, String>?,
    debugLogs: Boolean,
    testMode: Boolean,
    val advertisingId: String?,
    val androidID: String?
) {
    /**
     * Setter is internal, so SDK code can switch logging after setup while apps can only read it.
     */
    var debugLogsEnabled = debugLogs
        internal set
    /**
     * Same rule as debugLogsEnabled: readable everywhere, changeable only inside the module.
     */
    var testModeEnabled = testMode
        internal set

    class Builder(
        private val mAdsKey: String,
        private val dataProtectionPolicy: DataProtectionPolicy
    ) {

        /**
         * Kept nullable so an unset value stays distinct from an explicit false.
         */
        private var childrenProtectionEnabled: Boolean? = null
        private var ironSourceGoogleFamilyEnabled = false
        private var contentRating: ContentRating? = null
        private var segmentation: Segmentation? = null
        private var mediationSegmentName: String? = null
        private var mediationSegments: Map<String, String>? = null
        private var debugLogs = false
        private var testMode = false
        private var advertisingId: String? = null
        private var androidId: String? = null

        /**
         * Each setter returns the builder through apply, so calls can be chained before build.
         */
        fun setDebugLogs(enabled: Boolean) = apply {
            this.debugLogs = enabled
        }

        fun setTestMode(enabled: Boolean) = apply {
            this.testMode = enabled
        }

        fun setChildrenPrivacyProtection(enabled: Boolean?) = apply {
            this.childrenProtectionEnabled = enabled
        }

        fun setIronSourceGoogleFamilySDK(enabled: Boolean) = apply {
            this.ironSourceGoogleFamilyEnabled = enabled
        }

        fun setContentRating(rating: ContentRating?) = apply {
            this.contentRating = rating
        }

        fun setSegmentation(segmentation: Segmentation?) = apply {
            this.segmentation = segmentation
        }

        fun setMediationSegmentName(segmentName: String?) = apply {
            this.mediationSegmentName = segmentName
        }

        fun setMediationSegments(segments: Map<String, String>?) = apply {
            // Stores a copy, so edits to the caller's map after this call do not change the setup.
            this.mediationSegments = segments?.toMap()
        }

        fun setAdvertisingId(advertisingId: String?) = apply {
            this.advertisingId = advertisingId
        }

        fun setAndroidId(androidId: String?) = apply {
            this.androidId = androidId
        }

        /**
         * Named arguments tie each field to its parameter although the order differs from the
         * constructor.
         */
        fun build() = MAdsSetup(
            mAdsKey = mAdsKey,
            dataProtectionPolicy = dataProtectionPolicy,
            childrenProtectionEnabled = childrenProtectionEnabled,
            androidID = androidId,
            ironSourceGoogleFamilyEnabled = ironSourceGoogleFamilyEnabled,
            contentRating = contentRating,
            segmentation = segmentation,
            mediationSegmentName = mediationSegmentName,
            mediationSegments = mediationSegments,
            advertisingId = advertisingId,
            debugLogs = debugLogs,
            testMode = testMode
        )
    }
}
