/*
 * Connects integer ad format ids coming from outside Kotlin to MAds SDK handlers, and sends the
 * SDK's ad events back into native code. Each public call resolves a handler through getAdHandler,
 * which attaches one shared listener per format, then forwards the request or query. An id with no
 * handler yields false, 0.0, an empty array or nothing. Events flow the other way: the SDK calls
 * AdEventListener, which flattens MediationAdInfo into strings and numbers for the external
 * functions.
 */
package com.velsavio.ads.mads

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.interfaces.IBaseAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IBaseBannerAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import kotlin.jvm.JvmStatic

object MAdsAdsManagementWrapper {
    /**
     * Implements the plain, rewarded and banner listener interfaces in one class, so a single type
     * serves every format; each override only tags the event with the format id and unpacks adInfo
     * for the matching external call.
     */
    private class AdEventListener(
        adFormat: AdFormat
    ): IMediationAdEventListener, IMediationAdRewardedVideoEventListener, IMediationAdBannerEventListener {
        /**
         * Computed once from the format the listener was built for, so every event from this
         * listener carries the same id to native code.
         */
        private val adFormatId = MAdsWrapperUtils.getAdFormatIdFromAdFormat(adFormat)

        override fun onAdLoaded(adInfo: MediationAdInfo) {
            onAdLoaded(adFormatId, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement)
        }

        override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) {
            // Load failures pass only the request id, in the creativeId slot, and the error text;
            // no unit or network fields are sent.
            onAdLoadFailed(adFormatId, adInfo.requestId, error)
        }

        override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) {
            onAdShowFailed(adFormatId, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, error, entryPointId)
        }

        override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) {
            // The external signature takes a primitive Double, so a missing post-bid percentage is
            // sent as 0.0 and native code cannot tell it from a real zero.
            onAdShown(adFormatId, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId, adInfo.postBidPercentage ?: 0.0)
        }

        override fun onAdImpressionRegistered(
            adInfo: MediationAdInfo,
            impressionData: ImpressionData,
            entryPointId: String
        ) {
            onAdImpressionRegistered(adFormatId, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement,  impressionData.currency, impressionData.revenue, entryPointId, adInfo.postBidPercentage ?: 0.0)
        }

        override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) {
            onAdClicked(adFormatId, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId)
        }

        override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) {
            onAdDismissed(adFormatId, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId)
        }

        override fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) {
            onAdRewarded(adFormatId, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId)
        }

        override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {
            onAdExpanded(adFormatId, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId)
        }

        override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {
            onAdCollapsed(adFormatId, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId)
        }

    }

    /**
     * Each listener is created on first use and then reused, so repeated calls for one format
     * always hand the SDK the same listener instance.
     */
    private val bannerEventListener = lazy { AdEventListener(AdFormat.Banner) }
    private val mrecEventListener = lazy { AdEventListener(AdFormat.MREC) }
    private val interstitialEventListener = lazy { AdEventListener(AdFormat.Interstitial) }
    private val rvEventListener = lazy { AdEventListener(AdFormat.RewardedVideo) }

    private fun<T: IBaseAdHandler> getAdHandler(adFormatId: Int): T? {
        // Only ids 1, 2, 4 and 5 map to handlers; any other id, such as 3, gives null and makes
        // the public methods take their fallback return.
        val nullableAdHandler: IBaseAdHandler? = when (adFormatId) {
            1 -> MAdsSDK.getBannerAdHandler(bannerEventListener.value)
            2 -> MAdsSDK.getInterstitialAdHandler(interstitialEventListener.value)
            4 -> MAdsSDK.getRewardedVideoAdHandler(rvEventListener.value)
            5 -> MAdsSDK.getMRECAdHandler(mrecEventListener.value)
            else -> null
        }

        // Because T is erased, this cast is not checked against T at runtime, so a caller asking
        // for IBaseBannerAdHandler must pass 1 or 5.
        @Suppress("UNCHECKED_CAST", "USELESS_CAST")
        return nullableAdHandler as? T
    }

    @JvmStatic fun isLoading(adFormat: Int): Boolean {
        // An unknown format id reads as not loading rather than raising an error; isShowing and
        // isReady below follow the same rule.
        val adHandler = getAdHandler<IBaseAdHandler>(adFormat) ?: return false
        return adHandler.isLoading()
    }

    @JvmStatic fun isShowing(adFormat: Int): Boolean {
        val adHandler = getAdHandler<IBaseAdHandler>(adFormat) ?: return false
        return adHandler.isShowing()
    }

    @JvmStatic fun isReady(adFormat: Int): Boolean {
        val adHandler = getAdHandler<IBaseAdHandler>(adFormat) ?: return false
        return adHandler.isReady()
    }

    @JvmStatic fun getBestAdValue(adFormat: Int): Double {
        // An unknown id returns 0.0, so the result alone does not show whether the id was valid.
        val adHandler = getAdHandler<IBaseAdHandler>(adFormat) ?: return 0.0
        return adHandler.getBestAdValue()
    }

    @JvmStatic fun loadAd(adFormat: Int): Boolean {
        val adHandler = getAdHandler<IBaseAdHandler>(adFormat) ?: return false
        adHandler.loadAd()

        // True only means a handler existed and the request was handed to it; the load outcome
        // arrives later through onAdLoaded or onAdLoadFailed.
        return true
    }

    @JvmStatic fun showAd(adFormat: Int, entryPointId: String?, rewardToken: HashMap<String, String>?): Boolean {
        val adHandler = getAdHandler<IBaseAdHandler>(adFormat) ?: return false
        // Both entryPointId and rewardToken may be null and are passed to the builder as given; as
        // with loadAd, true does not mean the ad was shown.
        adHandler.showAd(
            AdShowParameters.Builder()
                .setEntryPointId(entryPointId)
                .setRewardToken(rewardToken)
                .build()
        )

        return true
    }

    /**
     * Returns nothing, so releasing an unknown id is silently ignored.
     */
    @JvmStatic fun release(adFormat: Int) {
        val adHandler = getAdHandler<IBaseAdHandler>(adFormat)
        adHandler?.release()
    }

    // Banner-MREC specific methods

    @JvmStatic fun isBannerVisible(adFormat: Int): Boolean {
        val adHandler = getAdHandler<IBaseBannerAdHandler>(adFormat) ?: return false
        return adHandler.isVisible()
    }

    @JvmStatic fun getBannerSize(adFormat: Int): IntArray {
        // An empty array, not a zero size, marks an unknown id, so callers must check its length
        // before reading width and height.
        val adHandler = getAdHandler<IBaseBannerAdHandler>(adFormat) ?: return IntArray(0)
        val bannerSize = adHandler.getBannerViewSize()

        // Width is at index 0 and height at index 1.
        return intArrayOf(bannerSize.width, bannerSize.height)
    }

    @JvmStatic fun setBannerVisible(adFormat: Int, isVisible: Boolean) {
        val adHandler = getAdHandler<IBaseBannerAdHandler>(adFormat) ?: return
        adHandler.setVisible(isVisible)
    }

    @JvmStatic fun loadBanner(adFormat: Int, bannerSizeType: Int, width: Float): Boolean {
        val adHandler = getAdHandler<IBaseBannerAdHandler>(adFormat) ?: return false
        // An unrecognised size-type number falls back to the SDK default instead of failing; width
        // is passed on as the adaptive banner width.
        val safeBannerSizeType = MAdsWrapperUtils.getBannerSizeType(bannerSizeType) ?: BannerSizeType.Companion.getDefaultBannerSizeType()

        adHandler.loadAd(
            BannerLoadParameters.Builder()
                .setBannerSizeType(safeBannerSizeType)
                .setBannerAdaptiveWidth(width)
                .build()
        )

        return true
    }
    @JvmStatic fun showBanner(adFormat: Int, entryPointId: String?, position: Int, topOffset: Float, leftOffset: Float): Boolean {
        val adHandler = getAdHandler<IBaseBannerAdHandler>(adFormat) ?: return false
        // An unknown position id likewise falls back to the SDK default; offsets are passed top
        // first, then left, in the order setBannerOffset takes them.
        val safeBannerPosition = MAdsWrapperUtils.getBannerPositionfromId(position) ?: BannerPosition.Companion.getDefaultBannerPosition()

        adHandler.showAd(
            BannerShowParameters.Builder()
                .setEntryPointId(entryPointId)
                .setBannerPosition(safeBannerPosition)
                .setBannerOffset(topOffset, leftOffset)
                .build()
        )

        return true
    }
    @JvmStatic fun removeBanner(adFormat: Int): Boolean {
        val adHandler = getAdHandler<IBaseBannerAdHandler>(adFormat) ?: return false
        // Unlike release, this reports false for an unknown id, so callers can tell whether a
        // banner handler was reached.
        adHandler.destroyAd()

        return true
    }

    // Lib event methods

    private external fun onAdLoaded(adFormatId: Int, adUnitId: String, creativeId: String, adNetworkNameString: String, adNetworkPlacement: String)
    /**
     * These are implemented in native code and resolved through JNI; renaming this object, its
     * package or a function breaks lookup by name unless the native side registers them
     * explicitly, and calling one before the library is loaded throws UnsatisfiedLinkError.
     */
    private external fun onAdLoadFailed(adFormatId: Int, creativeId: String, error: String)
    private external fun onAdShowFailed(adFormatId: Int, adUnitId: String, creativeId: String, adNetworkNameString: String, adNetworkPlacement: String, error: String, entryPointId: String)
    private external fun onAdShown(adFormatId: Int, adUnitId: String, creativeId: String, adNetworkNameString: String, adNetworkPlacement: String, entryPointId: String, postBidPercentage: Double)
    private external fun onAdImpressionRegistered(adFormatId: Int, adUnitId: String, creativeId: String, adNetworkNameString: String, adNetworkPlacement: String, currencyCode: String, revenue: Double, entryPointId: String, postBidPercentage: Double)
    private external fun onAdClicked(adFormatId: Int, adUnitId: String, creativeId: String, adNetworkNameString: String, adNetworkPlacement: String, entryPointId: String)
    private external fun onAdDismissed(adFormatId: Int, adUnitId: String, creativeId: String, adNetworkNameString: String, adNetworkPlacement: String, entryPointId: String)
    private external fun onAdRewarded(adFormatId: Int, adUnitId: String, creativeId: String, adNetworkNameString: String, adNetworkPlacement: String, entryPointId: String)
    private external fun onAdExpanded(adFormatId: Int, adUnitId: String, creativeId: String, adNetworkNameString: String, adNetworkPlacement: String, entryPointId: String)
    private external fun onAdCollapsed(adFormatId: Int, adUnitId: String, creativeId: String, adNetworkNameString: String, adNetworkPlacement: String, entryPointId: String)
}
