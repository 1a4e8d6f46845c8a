package com.velsavio.madsandroidsdk

import com.velsavio.madsandroidsdk.base.adHandler.BannersAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.InterstitialsAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.MRECAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.RewardedVideosAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.mediation.InitializeCoroutine
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Wrapper to allow access MAds functionalities, like ads and ad requests.
 */
object MAdsSDK {

    /**
     * Gets a banner ad handler to allow banner ad requests
     *
     * @param adEventLister Callback interface to receive banner ad events
     */
    @JvmStatic
    fun getBannerAdHandler(adEventLister: IMediationAdBannerEventListener): BannersAdHandler {
        // The handler is a shared object, so every caller receives the same instance with this
        // listener set on it.
        BannersAdHandler.setEventListener(adEventLister)
        return BannersAdHandler
    }

    /**
     * Gets a interstitial ad handler to allow interstitial ad requests
     *
     * @param adEventLister Callback interface to receive interstitial ad events
     */
    @JvmStatic
    fun getInterstitialAdHandler(adEventLister: IMediationAdEventListener): InterstitialsAdHandler {
        InterstitialsAdHandler.setEventListener(adEventLister)
        return InterstitialsAdHandler
    }

    /**
     * Gets a mREC ad handler to allow mREC ad requests
     *
     * @param adEventLister Callback interface to receive banner ad events
     */
    @JvmStatic
    fun getMRECAdHandler(adEventLister: IMediationAdBannerEventListener): MRECAdHandler {
        MRECAdHandler.setEventListener(adEventLister)
        return MRECAdHandler
    }

    /**
     * Gets current mediation name
     */
    @JvmStatic
    fun getMediationName(): String {
        // Empty string until a current manager with a mediation exists.
        return MediationController.currentManager?.mediation?.mediationName ?: ""
    }

    /**
     * Gets a rewarded video ad handler to allow rewarded video ad requests
     *
     * @param adEventLister Callback interface to receive rewarded video ad events
     */
    @JvmStatic
    fun getRewardedVideoAdHandler(adEventLister: IMediationAdRewardedVideoEventListener): RewardedVideosAdHandler {
        RewardedVideosAdHandler.setEventListener(adEventLister)
        return RewardedVideosAdHandler
    }

    /**
     * Initialize MAdsSDK.
     *
     * @param setup Parameters to setup. Refer to [MAdsSetup] options
     * @param madsInitializationListener Callback to receive MAds initialization results
     */
    @JvmStatic
    fun initialize(setup: MAdsSetup, madsInitializationListener: IMAdsInitializationListener) {
        // Returns at once; a fresh scope is made per call, and the launched job is
        // not kept, so it cannot be cancelled from here. Results arrive only through the listener.
        CoroutineScope(Dispatchers.Default).launch {
            InitializeCoroutine(setup, MediationController, madsInitializationListener).run()
        }
    }

    /**
     * Returns true if it is initialized
     */
    @JvmStatic
    fun isInitialized(): Boolean {
        // False while no current manager exists.
        return MediationController.currentManager?.isInitialized ?: false
    }

    /**
     * Updates [DataProtectionPolicy] to DoNotSell
     *
     * @param optOut Set true to opt out
     */
    @JvmStatic
    fun setDoNotSellDataProtectionPolicy(optOut: Boolean) {
        val newPolicy = DataProtectionPolicyDoNotSell(optOut)
        // Carry over the COPPA and family flags so switching the policy type does not reset them.
        newPolicy.coppaEnabled = MediationController.dataProtectionPolicy.coppaEnabled
        newPolicy.ironSourceGoogleFamilySDKEnabled = MediationController.dataProtectionPolicy.ironSourceGoogleFamilySDKEnabled
        // Stored on the controller even when no manager is current; an existing manager is also
        // updated immediately.
        MediationController.dataProtectionPolicy = newPolicy
        MediationController.currentManager?.setDataProtectionPolicy(newPolicy)
    }

    /**
     * Updates [DataProtectionPolicy] to GDPR
     *
     * @param optIn Set true to opt in
     */
    @JvmStatic
    fun setGDPRDataProtectionPolicy(optIn: Boolean) {
        val newPolicy = DataProtectionPolicyGDPR(optIn)
        // As with DoNotSell, the COPPA and family flags are copied from the previous policy.
        newPolicy.coppaEnabled = MediationController.dataProtectionPolicy.coppaEnabled
        newPolicy.ironSourceGoogleFamilySDKEnabled = MediationController.dataProtectionPolicy.ironSourceGoogleFamilySDKEnabled
        MediationController.dataProtectionPolicy = newPolicy
        MediationController.currentManager?.setDataProtectionPolicy(newPolicy)
    }

    /**
     * Sets a user id
     *
     * @param userId User id to set
     */
    @JvmStatic
    fun setUserId(userId: String) {
        // Kept on the controller even with no current manager; an existing manager also receives
        // it now.
        MediationController.userId = userId
        MediationController.currentManager?.setUserId(userId)
    }

    /**
     * Shows mediation debugger
     */
    @JvmStatic
    fun showMediationDebugger() {
        // Does nothing until a current manager exists.
        MediationController.currentManager?.showDebugger()
    }
}
