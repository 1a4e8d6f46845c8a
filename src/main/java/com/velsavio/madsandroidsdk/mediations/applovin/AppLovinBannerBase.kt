/*
 * Wraps an AppLovin MAX ad view as a mediation banner and can take an Amazon bid before each load.
 * instantiateAndPrepareBannerView must run first. It creates the view once, applies an anchored
 * adaptive configuration when one is requested, and picks up the Amazon banner. mediationLoadAd
 * then reports a failure if no view exists. calculateBannerSize keeps the requested adaptive width
 * between the default banner width and the screen width. Each impression goes through the revenue
 * listener to both the base class and the AMS report. destroyBannerAd detaches the listeners and
 * drops the view, so the next prepare call builds a new one.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.util.Size
import android.view.View
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.ads.MaxAdView
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAppLovinAmazonBanner
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBannerV2
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import com.velsavio.madsandroidsdk.utils.BannerUtils
import kotlin.math.roundToInt

internal abstract class AppLovinBannerBase(adUnitId: String, adEventListener: IMediationAdBannerEventListener) :
    ABaseMediationAdBannerV2(adUnitId, adEventListener) {

    private var amazonBanner: IAppLovinAmazonBanner? = null
    private var maxAdView: MaxAdView? = null
    /**
     * Set as soon as loadAd has been called on the view, not from a load callback, and cleared on
     * destroy. Together with a non-null view it makes isMediationAdReady return true.
     */
    internal var adLoaded = false

    /**
     * Chosen once at construction: tablets use the leader unit mapped from adUnitId, and other
     * devices use the banner unit.
     */
    private val amazonAdUnitId: String? =
        if (BannerUtils.isTablet()) Configs.getAmazonLeaderAdUnitId(adUnitId) else Configs.getAmazonBannerAdUnitId(adUnitId)
    protected abstract val maxAdFormat: MaxAdFormat

    private val adListener = AppLovinAdViewListener(this, adUnitId)

    /**
     * Runs for each paid impression. It passes the network, placement and revenue to the base
     * class as USD, then sends the same values to AMS, tagged with the current request id.
     */
    private val revenueListener = MaxAdRevenueListener { ad ->
        val mediationAdInfo = MediationAdInfo(this, ad.networkName, ad.networkPlacement, ad.revenue)
        onAdImpressionRegistered(mediationAdInfo, "USD", ad.revenue)

        val report = AmsReport(AmsEventType.Impression, currentRequestId, System.currentTimeMillis(), adFormat, adUnitId).apply {
            adnName = mediationAdInfo.networkName
            placementId = mediationAdInfo.networkPlacement
            revenue = mediationAdInfo.revenue
        }
        AppLovinHelper.reportToAms(report)
    }

    override fun destroyBannerAd() {
        amazonBanner = null
        adLoaded = false

        // Listeners are removed before destroy, so this object stops receiving callbacks from the
        // old view.
        maxAdView?.apply {
            setRevenueListener(null)
            setListener(null)
            destroy()
            maxAdView = null
        }
    }

    override fun getBannerView(): View? {
        return maxAdView
    }

    override fun getCalculatedBannerSizeInPixels(activity: Activity, bannerLoadParameters: BannerLoadParameters): Size {
        val size = calculateBannerSize(activity, bannerLoadParameters)
        // A width of -1 means no adaptive width was given, and it is passed through without
        // conversion. Otherwise both dp values are converted to pixels.
        return Size(if (size.width > 0) BannerUtils.dpToPx(size.width) else -1, BannerUtils.dpToPx(size.height))
    }

    override fun getMediationManager(): AMediationManager {
        return AppLovinMediationManager
    }

    override fun instantiateAndPrepareBannerView(activity: Activity, loadParameters: BannerLoadParameters): View {
        var view = maxAdView

        // The view is built only on the first call. Later calls reuse it and only reattach the
        // listeners below.
        if (view == null) {
            var adViewConfiguration: MaxAdViewConfiguration? = null
            if (loadParameters.bannerSizeType == BannerSizeType.ADAPTIVE) {
                val configurationBuilder = MaxAdViewConfiguration.builder()
                    .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)

                val calculatedSize = calculateBannerSize(activity, loadParameters)
                // A width of -1 (no adaptive width requested) leaves the adaptive width unset.
                if (calculatedSize.width > 0) {
                    configurationBuilder.setAdaptiveWidth(calculatedSize.width)
                }
                adViewConfiguration = configurationBuilder.build()
            }
            view = MaxAdView(adUnitId, maxAdFormat, adViewConfiguration)
            maxAdView = view

            // The safe cast gives null when there is no Amazon manager or it returns another type.
            // In that case loads skip the Amazon bid.
            amazonBanner = AppLovinMediationManager.amazonManager?.getAmazonBannerAd(amazonAdUnitId) as? IAppLovinAmazonBanner
        }

        view.setListener(adListener)
        view.setRevenueListener(revenueListener)

        return view
    }

    override fun isMediationAdReady(): Boolean {
        return maxAdView != null && adLoaded
    }

    override fun mediationLoadAd(activity: Activity, loadParameters: BannerLoadParameters) {
        val adView = maxAdView
        if (adView == null) {
            // Reached when instantiateAndPrepareBannerView has not run, or when destroyBannerAd
            // has cleared the view.
            onAdLoadFailed(currentLoadedAdInfo, "Banner view is not available")
            return
        }

        val amazonBanner = amazonBanner
        if (amazonBanner != null) {
            val size = BannerUtils.getBannerDefaultSize(activity, adFormat)

            // The MAX banner is loaded once the Amazon bid has completed
            amazonBanner.loadAd(activity, size.width, size.height) { success, response ->
                when (success) {
                    // The Amazon outcome is handed to MAX as a local extra. The MAX load below
                    // runs whether the bid succeeded or failed.
                    true -> adView.setLocalExtraParameter("amazon_ad_response", response)
                    false -> adView.setLocalExtraParameter("amazon_ad_error", response)
                    else -> {}
                }
                adView.loadAd()
                adLoaded = true
            }
            // Returns early so the direct load below does not start a second MAX load.
            return
        }

        adView.loadAd()
        adLoaded = true
    }

    override fun setRefreshTimeInSeconds(refreshTimeInSeconds: Int) {
        maxAdView?.setExtraParameter("ad_refresh_seconds", refreshTimeInSeconds.toString())
    }

    override fun startAutoRefresh() {
        maxAdView?.startAutoRefresh()
    }

    override fun stopAutoRefresh() {
        maxAdView?.apply {
            // The extra is set before stopAutoRefresh, so it is already in place when the stop is
            // requested.
            setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            stopAutoRefresh()
        }
    }

    /**
     * Returns a size in dp. STANDARD uses the format's default size. Adaptive sizing clamps the
     * requested width. With a 320 dp default and a 400 dp screen, 250.4 becomes 320, 350.6 becomes
     * 351 and 500 becomes 400, while no width (0 or less) stays -1. The height always comes from
     * the MAX adaptive size for the final width.
     */
    private fun calculateBannerSize(activity: Activity, parameters: BannerLoadParameters): Size {
        val baseSize = BannerUtils.getBannerDefaultSize(activity, adFormat)
        if (parameters.bannerSizeType == BannerSizeType.STANDARD) {
            return Size(baseSize.width, baseSize.height)
        }

        val parameterWidth = parameters.bannerAdaptiveWidth
        val widthInDp = if (parameterWidth > 0) parameterWidth.roundToInt() else -1

        var width = widthInDp
        if (parameterWidth > 0) {
            val maxWidth = BannerUtils.pxToDp(BannerUtils.getDisplayWidthInPixels())
            when {
                widthInDp < baseSize.width -> {
                    width = baseSize.width
                }

                widthInDp > maxWidth -> {
                    width = maxWidth
                }
            }
        }

        val adaptiveSize = maxAdFormat.getAdaptiveSize(width, activity)
        return Size(width, adaptiveSize.height)
    }
}
