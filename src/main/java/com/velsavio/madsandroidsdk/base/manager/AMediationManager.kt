/*
 * Subclasses supply the network-specific setup and ad creation through the abstract members, and
 * this class drives them. initialize stores the listener and checks the parameters and context. It
 * then applies privacy, children protection, content rating, segments, user id, logging and test
 * mode, and runs initMediation in a main-thread coroutine. The subclass reports success through
 * mediationInitializationSuccess, and errors go through the private failure path. Both paths clear
 * the listener before using it, so one initialize call reaches it at most once.
 */
package com.velsavio.madsandroidsdk.base.manager

import android.content.Context
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.parameters.ContentRating
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyHandler
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base of the mediation managers. It starts the mediation with the setup's privacy, user and
 * test settings, hands out the network ad objects the handlers ask for, and forwards later
 * privacy, user id and logging changes to the mediation.
 */
abstract class AMediationManager {
    abstract val mediation: Mediation
    abstract val version: String

    /**
     * True from the time initialize passes its checks until success or failure is reported.
     */
    var isInitializing = false
        private set
    /**
     * Set only by mediationInitializationSuccess and never cleared in this class.
     */
    var isInitialized = false
        private set
    /**
     * The last id passed to setUserId; initialize copies it from MediationController.userId when
     * that is set.
     */
    var userId: String? = null
        private set
    /**
     * Stays NoDataProtectionPolicy until setDataProtectionPolicy runs; initialize calls it once
     * its checks pass.
     */
    var dataProtectionPolicy: DataProtectionPolicy = NoDataProtectionPolicy()
        private set
    /**
     * Null until a value is set; initialize sets it only when the setup gives one.
     */
    var childrenOnlineProtectionPolicy: Boolean? = null
        private set

    /**
     * Held from initialize until its first result, then cleared, so a later result finds nothing
     * to call.
     */
    private var initializationListener: IMAdsInitializationListener? = null
    /**
     * Built on first use with this manager; only setDataProtectionPolicy uses it, and only for
     * GDPR and do-not-sell policies.
     */
    private val dataProtectionPolicyHandler by lazy { DataProtectionPolicyHandler(this) }

    /** Logs what a mediation coroutine throws instead of crashing the app */
    val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        MediationUtils.log(LogLevel.ERROR, "MAds SDK - $mediation - Error: ${throwable.message}")
    }

    // region Mediation specific
    abstract fun createMediationBannerAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener): IMediationAdBanner
    abstract fun createMediationInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener): IMediationAdInterstitial
    abstract fun createMediationMRECAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener): IMediationAdMREC
    abstract fun createMediationRewardedVideoAd(adUnitId: String, adEventListener: IMediationAdRewardedVideoEventListener): IMediationAdRewardedVideo
    /**
     * Read only by initialize when test mode is on; the id it returns goes to
     * setMediationTestMode.
     */
    abstract fun getMediationTestDeviceId(initParameters: MediationInitParameters): String
    /**
     * Runs in a main-thread coroutine; an exception here becomes a MediationNotAvailable failure,
     * and a successful start reaches the listener only through mediationInitializationSuccess.
     */
    abstract suspend fun initMediation(context: Context, parameters: MediationInitParameters)
    abstract fun setMediationChildrenOnlinePrivacyProtection(enabled: Boolean)
    /**
     * Does nothing unless overridden; initialize calls it only when the setup has a content
     * rating.
     */
    open fun setMediationContentRating(contentRating: ContentRating) {}
    /**
     * Called after any GDPR or do-not-sell consent has gone to the policy handler.
     */
    abstract fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy)
    abstract fun setMediationLoggingDebug(enabled: Boolean)
    /**
     * initialize passes an empty name when the setup has segments but no segment name.
     */
    abstract fun setMediationSegments(segmentName: String, segments: Map<*, *>)
    abstract fun setMediationTestMode(deviceId: String)
    abstract fun setMediationUserId(userId: String)
    abstract fun showMediationDebugger()
    /**
     * Checked first in initialize; false fails the start with InvalidMediation before any setting
     * is applied.
     */
    abstract fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean
    // endregion

    // region Ad objects
    fun getBannerAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener) = createMediationBannerAd(adUnitId, adEventListener)

    /**
     * Each getter forwards to its create method on every call and nothing is cached here, so
     * callers keep what they receive.
     */
    fun getInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener) = createMediationInterstitialAd(adUnitId, adEventListener)

    fun getMRECAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener) = createMediationMRECAd(adUnitId, adEventListener)

    fun getRewardedVideoAd(adUnitId: String, adEventListener: IMediationAdRewardedVideoEventListener) = createMediationRewardedVideoAd(adUnitId, adEventListener)
    // endregion

    /**
     * Applies the setup to the mediation, then starts it on the main thread. The mediation ends
     * the start with mediationInitializationSuccess; invalid parameters, a missing context or an
     * error while starting fail it.
     */
    fun initialize(parameters: MediationInitParameters, listener: IMAdsInitializationListener) {
        // Stored before the checks, so the failure path can reach it.
        initializationListener = listener
        if (!validateMediationInitParameters(parameters)) {
            mediationInitializationFailure(FailureReason.InvalidMediation, "Invalid mediation parameters")
            return
        }
        // With no context the start fails, and no setting has reached the mediation yet.
        val context = MediationUtils.context ?: run {
            mediationInitializationFailure(FailureReason.MediationNotAvailable, "Context not available")
            return
        }
        // Set only after both checks pass, so a rejected call never reports initializing.
        isInitializing = true
        // The policy goes first: the children protection of a mediation may depend on it.
        setDataProtectionPolicy(parameters.dataProtectionPolicy)
        // A null value leaves the mediation's setting and the stored value as they were.
        parameters.childrenProtectionEnabled?.let { setChildrenOnlinePrivacyProtection(it) }
        parameters.contentRating?.let { setMediationContentRating(it) }
        parameters.mediationSegments?.let { setMediationSegments(parameters.mediationSegmentName ?: "", it) }
        // Applied only when the controller holds an id; otherwise no user id is sent by this call.
        MediationController.userId?.let { setUserId(it) }
        // Always sent, so a setup with debug logs off switches them off.
        setLoggingDebug(parameters.isDebugLogsEnabled)
        if (parameters.isTestModeEnabled) {
            // Test mode is only switched on here, never off.
            setMediationTestMode(getMediationTestDeviceId(parameters))
        }
        // The job is not kept, so nothing in this class cancels the start; exceptions from
        // initMediation are caught below.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                initMediation(context, parameters)
            } catch (e: Exception) {
                // If success was already reported, the listener is gone: only the log and
                // isInitializing change, and isInitialized stays true.
                mediationInitializationFailure(FailureReason.MediationNotAvailable, "Error starting the mediation: ${e.message}")
            }
        }
    }

    /** Called by the mediation once it has started */
    fun mediationInitializationSuccess() {
        // The flags change even after a failure cleared the listener; only the callback is skipped
        // then.
        isInitializing = false
        isInitialized = true
        MediationUtils.logFromMessages(LogLevel.INFO, LogMessages.ONMEDIATIONINITIALIZED, mediation.name)
        val listener = initializationListener ?: return
        initializationListener = null
        // Dispatchers.Main runs the callback in a later dispatch, not inside this call.
        CoroutineScope(Dispatchers.Main).launch { listener.onInitialized() }
    }

    /**
     * Leaves isInitialized as it was; the listener hears of the failure through
     * MediationController.failInitialization rather than directly.
     */
    private fun mediationInitializationFailure(reason: FailureReason, message: String) {
        isInitializing = false
        MediationUtils.logFromMessages(LogLevel.ERROR, LogMessages.ONMEDIATIONFAILEDTOINITIALIZE, mediation.name, message)
        val listener = initializationListener ?: return
        initializationListener = null
        MediationController.failInitialization(InitializationFailure(reason, message), listener)
    }

    fun setDataProtectionPolicy(policy: DataProtectionPolicy) {
        // Stored first, so dataProtectionPolicy already holds the new policy while the consent and
        // mediation calls run.
        dataProtectionPolicy = policy
        // Only GDPR and do-not-sell policies set a consent; any other policy goes straight to the
        // mediation call.
        when (policy) {
            is DataProtectionPolicyGDPR -> dataProtectionPolicyHandler.setGDPRDataPolicyConsent(policy.optIn)
            is DataProtectionPolicyDoNotSell -> dataProtectionPolicyHandler.setDoNotSellDataPolicyConsent(policy.optOut)
        }
        setMediationDataProtectionPolicy(policy)
    }

    fun setChildrenOnlinePrivacyProtection(enabled: Boolean) {
        // Stored before forwarding, so childrenOnlineProtectionPolicy matches what the mediation
        // was told.
        childrenOnlineProtectionPolicy = enabled
        setMediationChildrenOnlinePrivacyProtection(enabled)
    }

    fun setUserId(userId: String) {
        this.userId = userId
        setMediationUserId(userId)
    }

    /**
     * Forwards only: unlike the user id and privacy values, the debug flag is not stored.
     */
    fun setLoggingDebug(enabled: Boolean) = setMediationLoggingDebug(enabled)

    fun showDebugger() = showMediationDebugger()
}
