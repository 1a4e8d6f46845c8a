/*
 * Links the SDK's generic mediation manager to AppLovin MAX by creating the AppLovin-backed ad
 * object for each format and running the SDK startup. initMediation may first start an Amazon
 * manager, then configures settings and the init builder and calls AppLovinSdk.initialize.
 * Initialization completes asynchronously, and success reaches the base class only through
 * onSdkInitialized. appLovinSdk is stored after initialize is called, so the logging and user-id
 * setters do nothing before initMediation has run. Privacy policies go both to
 * AppLovinPrivacySettings and to AppLovinHelper.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.velsavio.madsandroidsdk.base.adapters.amazon.AAmazonManager
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object AppLovinMediationManager : AMediationManager() {

    override val mediation: Mediation
        get() = Mediation.AppLovin

    override val version: String
        get() = "6.0.0.0-Test"

    /**
     * Holds a manager only when a non-empty Amazon key was configured and getAmazonManager
     * returned one. Otherwise it stays null.
     */
    internal var amazonManager: AAmazonManager? = null
        private set
    /**
     * Assigned at the end of initMediation. Until then the safe calls in setMediationLoggingDebug
     * and setMediationUserId have no effect.
     */
    internal var appLovinSdk: AppLovinSdk? = null

    override fun createMediationBannerAd(
        adUnitId: String,
        adEventListener: IMediationAdBannerEventListener
    ): IMediationAdBanner = AppLovinBanner(adUnitId, adEventListener)

    override fun createMediationInterstitialAd(
        adUnitId: String,
        adEventListener: IMediationAdEventListener
    ): IMediationAdInterstitial = AppLovinInterstitialAd(adUnitId, adEventListener)

    override fun createMediationMRECAd(
        adUnitId: String,
        adEventListener: IMediationAdBannerEventListener
    ): IMediationAdMREC = AppLovinMrecAd(adUnitId, adEventListener)

    override fun createMediationRewardedVideoAd(
        adUnitId: String,
        adEventListener: IMediationAdRewardedVideoEventListener
    ): IMediationAdRewardedVideo = AppLovinRewardedAd(adUnitId, adEventListener)

    override fun getMediationTestDeviceId(initParameters: MediationInitParameters): String {
        // With no advertising id, this returns an empty string.
        return initParameters.advertisingId ?: ""
    }

    override suspend fun initMediation(context: Context, parameters: MediationInitParameters) {
        // Amazon
        val amazonKey = Configs.getAmazonMediationKey(mediation)
        // A null key skips Amazon without logging anything, while an empty key is logged and
        // skipped.
        if (amazonKey != null) {
            if (amazonKey.isEmpty()) {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "MAds SDK - AppLovin - Amazon - Invalid Amazon Key - AmazonKey: $amazonKey"
                )
            } else {
                // The manager is looked up by the given class name. If the lookup returns null,
                // Amazon is not initialized and amazonManager keeps its previous value.
                AAmazonManager.getAmazonManager(
                    mediation = mediation,
                    className = "com.velsavio.madsandroidsdk.mediations.applovin.amazon.AppLovinAmazonManager"
                )?.let {
                    amazonManager = it
                    MediationUtils.log(
                        LogLevel.DEBUG,
                        "MAds SDK - AppLovin - Initializing Amazon SDK - Amazon Key: $amazonKey"
                    )
                    it.initialize(
                        context = context,
                        amazonKey = amazonKey,
                        debugLogs = parameters.isDebugLogsEnabled,
                        testMode = parameters.isTestModeEnabled
                    )
                }
            }
        }

        // Init
        val sdk = AppLovinSdk.getInstance(context)
        val builder =
            AppLovinSdkInitializationConfiguration.builder(parameters.mediationKey)
        val settings = sdk.settings

        // Each entry contributes one id joined by commas, so ids "a" and "b" become "a,b". An
        // empty map yields "", and the extra parameter is then not set.
        val postBidPlacementsList =
            parameters.postBidAdUnitsIds.values.joinToString(separator = ",")
        if (postBidPlacementsList.isNotEmpty()) {
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - AppLovin - Setting Extra Parameter Post-Bid AdUnitIds - Key: disable_b2b_ad_unit_ids - Value: $postBidPlacementsList"
            )
            settings.setExtraParameter("disable_b2b_ad_unit_ids", postBidPlacementsList)
        }

        settings.setVerboseLogging(parameters.isDebugLogsEnabled)
        settings.setCreativeDebuggerEnabled(false)

        // The user identifier is applied only when the base class already holds a non-null userId.
        userId?.let {
            settings.setUserIdentifier(it)
        }

        configureAdUnitIds(builder, parameters)

        builder.setMediationProvider("max")
        if (parameters.isTestModeEnabled) {
            // In test mode, a missing advertising id becomes "", which is still passed as the
            // single test device id.
            val testDeviceId = parameters.advertisingId ?: ""
            builder.setTestDeviceAdvertisingIds(listOf(testDeviceId))
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - AppLovin - Enabling Test Mode - DeviceId: $testDeviceId"
            )
        }

        // Success is reported from the callback rather than when this suspend function returns.
        // Callers cannot assume the SDK is ready at that point.
        sdk.initialize(builder.build(), ::onSdkInitialized)
        appLovinSdk = sdk
    }

    override fun setMediationChildrenOnlinePrivacyProtection(protectionEnabled: Boolean) {
        if (protectionEnabled) {
            MediationUtils.log(
                LogLevel.WARN,
                "MAds SDK - AppLovin - This mediation doesn't support Children Privacy Protection - GDPR/COPPA ❌"
            )
        }
    }

    override fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy) {
        // Only GDPR consent and do-not-sell map to AppLovin settings. Any other policy skips this
        // step but still reaches applyDataProtection below.
        when (dataProtection) {
            is DataProtectionPolicyGDPR -> {
                AppLovinPrivacySettings.setHasUserConsent(dataProtection.optIn)
            }

            is DataProtectionPolicyDoNotSell -> {
                AppLovinPrivacySettings.setDoNotSell(dataProtection.optOut)
            }
        }

        // applyDataProtection runs only when MediationUtils.context is non-null.
        MediationUtils.context?.let {
            AppLovinHelper.applyDataProtection(it, dataProtection)
        }
    }

    override fun setMediationLoggingDebug(enabled: Boolean) {
        appLovinSdk?.settings?.setVerboseLogging(enabled)
    }

    override fun setMediationSegments(segmentName: String, segments: Map<*, *>) {
        // Not Implemented ⚠️
    }

    override fun setMediationTestMode(deviceId: String) {
        // Not Implemented ⚠️
    }

    override fun setMediationUserId(userId: String) {
        appLovinSdk?.settings?.setUserIdentifier(userId)
    }

    override fun showMediationDebugger() {
        // Each call builds a new scope on the main dispatcher with the base class's
        // coroutineExceptionHandler. That handler receives failures from the debugger coroutine.
        val scope = CoroutineScope(Dispatchers.Main + coroutineExceptionHandler)
        scope.launch {
            MediationDebuggerCoroutine()
        }
    }

    override fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean {
        // Only the mediation key is checked, so an empty key rejects the parameters.
        return initParameters.mediationKey.isNotEmpty()
    }

    /**
     * Standard ids are flattened because each map value holds several ids, while post-bid maps
     * hold one id per entry. For example, standard {banner: [a, b]} plus post-bid {x: c} gives [a,
     * b, c]. An empty list leaves the builder without ad unit ids.
     */
    private fun configureAdUnitIds(
        builder: AppLovinSdkInitializationConfiguration.Builder,
        parameters: MediationInitParameters
    ) {
        val adUnits: List<String> = ArrayList<String>().apply {
            addAll(parameters.standardAdUnitIds.values.flatten())
            addAll(parameters.postBidAdUnitsIds.values)
        }

        if (adUnits.isNotEmpty()) {
            builder.setAdUnitIds(adUnits)
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - AppLovin - Selective Init with AdUnitIds: ${adUnits.joinToString(",")}"
            )
        }
    }

    /**
     * The returned configuration is not read. Only completion of the callback matters.
     */
    private fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        mediationInitializationSuccess()
    }
}
