/*
 * Holds SDK-wide flags and per-ad-unit settings built from a LiveOpsConfig. configure applies the
 * global flags, replaces every map, and then walks the standard mediations followed by the
 * post-bid ones. For each mediation, registerAdUnits fills the standard id lists, the post-bid ids
 * and the per-id configs for each of the four formats. The getters read these maps by ad unit id
 * or by format. When a lookup gives null, they fall back to defaults such as 3 retries and 30000
 * ms timeouts, so before the first configure every getter returns defaults or empty results.
 */
package com.velsavio.madsandroidsdk.config

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

object Configs {
    /**
     * Returned by getPriceFloorPercentages when the lookup for an ad unit yields null.
     */
    private val defaultPriceFloorPercentages = listOf(30.0, 20.0, 10.0, 5.0)
    private var debugLogsEnabled = false
    private var testModeEnabled = false
    /**
     * Defaults to 10 and is overwritten by applyGlobalConfig; only this object can set it.
     */
    var dataDogSampleRate = 10
        private set
    private var dataDeletionEnabled = false
    private var mediationKeys = mutableMapOf<Mediation, MediationInfo>()
    private var standardAdUnitIds = mutableMapOf<AdFormat, List<String>>()
    private var postBidAdUnitIds = mutableMapOf<AdFormat, String>()
    /**
     * Holds standard and post-bid configs together, keyed by ad unit id, so an id used in both
     * places keeps whichever was written last.
     */
    private var adUnitConfigs = mutableMapOf<String, AdUnitConfig>()

    internal fun configure(config: LiveOpsConfig) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - LiveOps - Config - Configuring MAds SDK - Config Segment: ${config.name}"
        )
        applyGlobalConfig(config.sdkSettings)
        //Reset storage
        mediationKeys = mutableMapOf()
        standardAdUnitIds = mutableMapOf()
        postBidAdUnitIds = mutableMapOf()
        adUnitConfigs = mutableMapOf()

        val standardMediations = config.mediations.standardMediations ?: emptyList()
        val postBidMediations = config.mediations.postBidMediations ?: emptyList()
        // Standard mediations register first. A mediation listed in both lists ends up with the
        // post-bid entry's info as its key, and a later block with standard units replaces that
        // format's standard id list.
        val mediations = standardMediations + postBidMediations
        for (mediation in mediations) {
            // An entry whose info does not convert to a Mediation is skipped entirely: no key and
            // no ad units are registered for it.
            val mediationObj = mediation.mediationInfo.toMediation() ?: continue
            mediationKeys[mediationObj] = mediation.mediationInfo

            val adUnitFormats = mediation.adUnitsPerFormat
            registerAdUnits(mediationObj, adUnitFormats.banner, AdFormat.Banner)
            registerAdUnits(mediationObj, adUnitFormats.mrec, AdFormat.MREC)
            registerAdUnits(mediationObj, adUnitFormats.interstitial, AdFormat.Interstitial)
            registerAdUnits(mediationObj, adUnitFormats.rewardedVideo, AdFormat.RewardedVideo)
        }
    }

    internal fun getMediationKey(mediation: Mediation): String {
        // A mediation that was never registered yields an empty string rather than null.
        return mediationKeys[mediation]?.key ?: ""
    }

    fun getAmazonMediationKey(mediation: Mediation): String? {
        return mediationKeys[mediation]?.amazonAppId
    }

    fun getAmazonAdUnitId(adUnitId: String): String? {
        return adUnitConfigs[adUnitId]?.amazonAdUnitId
    }

    fun getAmazonBannerAdUnitId(adUnitId: String): String? {
        return adUnitConfigs[adUnitId]?.amazonBannerAdUnitId
    }

    fun getAmazonLeaderAdUnitId(adUnitId: String): String? {
        return adUnitConfigs[adUnitId]?.amazonLeaderAdUnitId
    }

    fun getStandardAdUnitRetryLimit(adUnitId: String): Int {
        // An unknown id gets 3 retries, the same default registerAdUnits uses.
        return adUnitConfigs[adUnitId]?.retryLimit ?: 3
    }

    fun getLoadAdTimeout(adUnitId: String): Long {
        return adUnitConfigs[adUnitId]?.loadTimeout ?: 30000L
    }

    fun getPriceFloorPercentages(adUnitId: String): List<Double> {
        return adUnitConfigs[adUnitId]?.priceFloorPercentages ?: defaultPriceFloorPercentages
    }

    fun getPreloadBuffer(adUnitId: String): Int {
        // Only AdMob configs carry a preload buffer. Other configs and unknown ids give 0, even
        // though an AdMob unit with no buffer set is stored with 2.
        return (adUnitConfigs[adUnitId] as? AdMobAdUnitConfig)?.preloadBuffer ?: 0
    }

    fun getPreloadTimeout(adUnitId: String): Long {
        return adUnitConfigs[adUnitId]?.preloadTimeout ?: 30000L
    }

    /**
     * The post-bid id goes after the standard ids, and only if the format has a standard list. For
     * example, standard [a, b] with post-bid c gives [a, b, c]; with no standard entry the result
     * is empty even when a post-bid id exists.
     */
    fun getAllAdUnitIds(adFormat: AdFormat): List<String> {
        val standardAdUnitIds = standardAdUnitIds[adFormat]
        return if (standardAdUnitIds != null ) {
            val postBidAdUnitIds = postBidAdUnitIds[adFormat]
            if(postBidAdUnitIds != null) {
                standardAdUnitIds + postBidAdUnitIds
            } else {
                standardAdUnitIds
            }
        } else {
            emptyList()
        }
    }

    /**
     * mutableMapOf keeps insertion order, so this is the first mediation registered, with standard
     * mediations coming first.
     */
    internal val availableMediation get() = mediationKeys.keys.firstOrNull()

    /**
     * Exposes the internal map itself, read-only, rather than a copy.
     */
    fun getStandardAdUnitIds(): Map<AdFormat, List<String>> = standardAdUnitIds

    fun getPostBidAdUnitId(): Map<AdFormat, String> = postBidAdUnitIds

    val isDataDeletionEnabled: Boolean get() = dataDeletionEnabled

    val isDebugLogsEnabled: Boolean get() = debugLogsEnabled

    val isTestModeEnabled: Boolean get() = testModeEnabled

    private fun applyGlobalConfig(sdkSettings: SdkSettings) {
        // Each missing setting falls back to its default: false, or 10 for the sample rate.
        debugLogsEnabled = sdkSettings.debugLogs ?: false
        testModeEnabled = sdkSettings.mediationTestMode ?: false
        dataDogSampleRate = sdkSettings.dataDogSampleRate ?: 10
        dataDeletionEnabled = sdkSettings.dataDeletion ?: false

        val currentLevel = MediationUtils.logLevel

        val availableLogLevel: LogLevel = LogLevel.DEBUG

        // Sets the shared log level and turns on debug logging in the current manager, if one
        // exists. A manager created later is not reached by this call.
        fun applyLogLevel(level: LogLevel) {
            MediationUtils.logLevel = level

            MediationController.currentManager?.setLoggingDebug(true)
        }

        // Remote config can only switch debug logging on
        if (debugLogsEnabled && currentLevel != availableLogLevel) applyLogLevel(availableLogLevel)

        MediationUtils.log(
            logLevel = LogLevel.DEBUG,
            message = "MAds SDK - LiveOps - Config - Configuring Debug Logs - Enabled: $debugLogsEnabled"
        )

        MediationUtils.log(
            logLevel = LogLevel.DEBUG,
            message = "MAds SDK - LiveOps - Config - Configuring Test Mode - Enabled: $testModeEnabled"
        )

        MediationUtils.log(
            logLevel = LogLevel.DEBUG,
            message = "MAds SDK - LiveOps - Config - Configuring Data Dog - Sample Rate: $dataDogSampleRate"
        )
    }

    private fun registerAdUnits(mediation: Mediation, adUnitFormat: AdUnitFormat?, format: AdFormat) {
        // A missing format block registers nothing and leaves that format's existing entries as
        // they are.
        adUnitFormat ?: return
        val standardAdUnitIds = mutableListOf<String>()
        // Units with an empty id get no config and no place in the list.
        adUnitFormat.standardAdUnits?.forEach { adUnit ->
            if (adUnit.adUnitId.isEmpty()) return@forEach
            // Timeouts are configured in seconds and kept in milliseconds
            val adUnitConfig = when (mediation) {
                // Only AdMob units get the preload fields; every other mediation is stored as an
                // AmazonAdUnitConfig. For example, a loadTimeout of 5 becomes 5000L, and an absent
                // one becomes 30000L.
                Mediation.AdMob -> {
                    AdMobAdUnitConfig(
                        retryLimit = adUnit.retryLimit ?: 3,
                        loadTimeout = adUnit.loadTimeout?.let { (it * 1000).toLong() } ?: 30000L,
                        preloadBuffer = adUnit.adMobPreloadBuffer ?: 2,
                        preloadTimeout = adUnit.adMobPreloadTimeoutSeconds?.let { (it * 1000).toLong() } ?: 30000L,
                        amazonAdUnitId = adUnit.amazonAdUnitId,
                        amazonBannerAdUnitId = adUnit.amazonBannerAdUnitId,
                        amazonLeaderAdUnitId = adUnit.amazonLeaderAdUnitId,
                    )
                }
                else -> {
                    AmazonAdUnitConfig(
                        retryLimit = adUnit.retryLimit ?: 3,
                        loadTimeout = adUnit.loadTimeout?.let { (it * 1000).toLong() } ?: 30000L,
                        amazonAdUnitId = adUnit.amazonAdUnitId,
                        amazonBannerAdUnitId = adUnit.amazonBannerAdUnitId,
                        amazonLeaderAdUnitId = adUnit.amazonLeaderAdUnitId,
                    )
                }
            }
            MediationUtils.log(
                logLevel = LogLevel.DEBUG,
                message = "MAds SDK - LiveOps - Config - Configuring AdUnit - ${mediation.name} - [$format - Standard]: ${adUnit.adUnitId} -> $adUnitConfig"
            )
            // A later unit with the same id overwrites this config.
            adUnitConfigs[adUnit.adUnitId] = adUnitConfig
            standardAdUnitIds.add(adUnit.adUnitId)
        }
        // Stored even when no standard units are listed, as an empty list, unless an earlier
        // mediation set a list for this format: only a list with units replaces it.
        if (standardAdUnitIds.isNotEmpty() || format !in this@Configs.standardAdUnitIds) {
            // Replaces any earlier list for the format as a whole; the lists are not merged.
            this@Configs.standardAdUnitIds[format] = standardAdUnitIds
        }

        adUnitFormat.postBidAdUnit?.let { adUnit ->
            if (adUnit.adUnitId.isEmpty()) return
            val postBidAdUnitConfig = PostBidAdUnitConfig(
                loadTimeout = adUnit.loadTimeout?.let { (it * 1000).toLong() } ?: 30000L,
                priceFloorPercentages = adUnit.priceFloorPercentages,
                amazonAdUnitId = adUnit.amazonAdUnitId,
                amazonBannerAdUnitId = adUnit.amazonBannerAdUnitId,
                amazonLeaderAdUnitId = adUnit.amazonLeaderAdUnitId,
            )
            MediationUtils.log(
                logLevel = LogLevel.DEBUG,
                message = "MAds SDK - LiveOps - Config - Configuring AdUnit - ${mediation.name} - [$format - Post-Bid]: ${adUnit.adUnitId} -> $postBidAdUnitConfig"
            )
            adUnitConfigs[adUnit.adUnitId] = postBidAdUnitConfig
            // Only one post-bid id is kept per format, so a later mediation's post-bid unit
            // overwrites this one.
            postBidAdUnitIds[format] = adUnit.adUnitId
        }
    }
}
