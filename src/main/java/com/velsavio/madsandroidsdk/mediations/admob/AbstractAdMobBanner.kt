/*
 * Wraps an AdMob AdView as a mediation banner. mediationLoadAd builds the view, sizes it through
 * getAdSize, attaches it to the activity and sends a request that carries the restricted-data flag
 * and any Amazon additions. Load events go to AdMobBannerListener. Paid events become
 * MediationAdInfo plus revenue passed to onAdImpressionRegistered. The loaded view lives in
 * adView, which bannerView exposes and destroyBannerAd tears down, and the auto-refresh controls
 * do nothing.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.os.Bundle
import android.util.Size
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBanner
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.utils.BannerDefaults
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import com.velsavio.madsandroidsdk.utils.BannerUtils
import kotlin.math.roundToInt

abstract class AbstractAdMobBanner (
    adUnitId: String,
    listener: IMediationAdBannerEventListener
) : ABaseMediationAdBanner(adUnitId, listener){

    internal var adView: AdView? = null

    private val mediationManager = AdMobMediationManager
    /**
     * Chosen once at construction: tablets ask for the leaderboard Amazon unit and other devices
     * for the banner unit. It stays null when there is no Amazon manager or the returned ad is not
     * an IAdMobAmazonBanner.
     */
    private val amazonBanner: IAdMobAmazonBanner? = run {
        val amazonUnitId = if (BannerUtils.isTablet())
            Configs.getAmazonLeaderAdUnitId(adUnitId) else Configs.getAmazonBannerAdUnitId(adUnitId)
        mediationManager.amazonManager?.getAmazonBannerAd(amazonUnitId) as? IAdMobAmazonBanner
    }

    private val adListener = AdMobBannerListener(this)

    private val paidEventListener: OnPaidEventListener = OnPaidEventListener {
        val responseInfo = adView?.responseInfo
        val adInfo = if (responseInfo != null) {
            var mediationId: String? = responseInfo.mediationAdapterClassName
            // The contains check ignores case but the replace does not, so only a lowercase
            // "admob" is removed from an Amazon adapter class name.
            if (!mediationId.isNullOrEmpty() && mediationId.contains("amazon", true)) {
                mediationId = mediationId.replace("admob", "")
            }
            MediationAdInfo(this, mediationId, responseInfo.loadedAdapterResponseInfo?.adSourceId)
        } else {
            MediationAdInfo(this)
        }
        // Revenue arrives in micros, so 2500 valueMicros is reported as 0.0025 in the given
        // currency.
        onAdImpressionRegistered(
            adInfo = adInfo,
            currencyCode = it.currencyCode,
            revenue = it.valueMicros.toDouble() / 1000000,
        )
    }

    override val bannerView get() = adView

    override fun destroyBannerAd() {
        // The paid listener is detached before the view is destroyed; once adView is null, further
        // calls do nothing.
        adView?.let {
            it.onPaidEventListener = null
            it.destroy()
            adView = null
        }
    }

    override fun setRefreshTimeInSeconds(seconds: Int) {
        /* No-op */
    }

    override fun startAutoRefresh() {
        /* No-op */
    }

    override fun stopAutoRefresh() {
        /* No-op */
    }

    override fun getMediationManager() = mediationManager

    override fun getCalculatedBannerSizeInPixels(
        activity: Activity,
        bannerLoadParameters: BannerLoadParameters
    ): Size {
        val bannerSize = getAdSize(activity, bannerLoadParameters)
        // A non-positive dp size is passed through as the sentinel -1 or -2 rather than converted;
        // a 320x50 dp banner becomes dpToPx(320) by dpToPx(50).
        val width = if (bannerSize.width > 0) BannerUtils.dpToPx(bannerSize.width) else -1
        val height = if (bannerSize.height > 0) BannerUtils.dpToPx(bannerSize.height) else -2 //AdSize.AUTO_HEIGHT
        return Size(width, height)
    }

    override fun mediationLoadAd(
        activity: Activity,
        loadParameters: BannerLoadParameters
    ) {
        val adView = AdView(activity)
        adView.setAdSize(getAdSize(activity, loadParameters))
        addViewToActivity(activity, adView, loadParameters)
        adView.adUnitId = adUnitId
        adView.adListener = adListener
        adView.onPaidEventListener = paidEventListener

        val extras = Bundle()
        // Only an explicit true adds the restricted-data flag; null and false send an empty extras
        // bundle.
        if (AdMobConsent.rdpEnabled == true) {
            extras.putInt("rdp", 1)
        }

        var adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        val defaultBannerSize = BannerUtils.getBannerDefaultSize(activity, adFormat)
        // The Amazon banner may hand back a reworked builder; if it returns null or something
        // other than a builder, the original request is kept.
        adRequest = amazonBanner?.setAdMobRequest(adRequest, defaultBannerSize.width, defaultBannerSize.height) as? AdRequest.Builder
            ?: adRequest
        adView.loadAd(adRequest.build())
        this.adView = adView
    }

    private fun getAdSize(activity: Activity, parameters: BannerLoadParameters): AdSize {
        val defaultSize = BannerUtils.getBannerDefaultSize(activity, adFormat)
        // Standard sizing maps the device default straight to a fixed AdMob size and ignores the
        // adaptive width.
        if (parameters.bannerSizeType == BannerSizeType.STANDARD) {
            return when (defaultSize) {
                BannerDefaults.LEADERBOARD -> AdSize.LEADERBOARD
                BannerDefaults.BANNER -> AdSize.BANNER
                BannerDefaults.MREC -> AdSize.MEDIUM_RECTANGLE
            }
        }

        val screenWidth = BannerUtils.pxToDp(BannerUtils.getDisplayWidthInPixels())
        val adaptiveWidth = parameters.bannerAdaptiveWidth
        var maxAdaptiveWidth = screenWidth

        // Adaptive width is clamped between the default width and the screen width in dp, tested
        // on the unrounded value. With default 320 and screen 411, 250 gives 320, 500 gives 411
        // and 360.6 gives 361, while zero or less keeps the screen width.
        if (adaptiveWidth > 0) {
            val roundedAdaptiveWidth = adaptiveWidth.roundToInt()
            if (adaptiveWidth < defaultSize.width) {
                maxAdaptiveWidth = defaultSize.width
            } else if (adaptiveWidth > screenWidth) {
                maxAdaptiveWidth = screenWidth
            } else {
                maxAdaptiveWidth = roundedAdaptiveWidth
            }
        }

        return AdSize.getLargeAnchoredAdaptiveBannerAdSize(activity, maxAdaptiveWidth)
    }
}
