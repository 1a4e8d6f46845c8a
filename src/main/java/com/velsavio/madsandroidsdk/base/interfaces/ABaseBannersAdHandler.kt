/*
 * Drives a handler that holds one banner ad unit. addAdUnit keeps the first banner-typed unit in
 * banner, and every state query reads through that field, answering false or a 0x0 size while it
 * is null. Load, show, visibility and destroy calls each run a private worker inside
 * singleTaskBlock. Load results and the banner's listener events reach adEventListener through
 * sendCallback. resetAdUnits empties the field, so addAdUnit has to run again before a load can do
 * more than report a missing ad unit.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import android.util.Size
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

abstract class ABaseBannersAdHandler : ABaseAdHandler(), IBaseBannerAdHandler, IMediationAdBannerEventListener {

    /**
     * Holds the first unit passed to addAdUnit that is an ABaseMediationAdBanner. It is null
     * before that and again after resetAdUnits.
     */
    protected var banner: ABaseMediationAdBanner? = null

    // A banner handler only uses its first ad unit
    final override fun getAllAdUnitIds(): List<String> {
        // Example: ids [a, b, c] give [a], while an empty or one-item list comes back as is. The
        // trimmed result is a subList view of the base list.
        val ids = super.getAllAdUnitIds()
        return when {
            ids.isEmpty() || ids.size == 1 -> ids
            else -> ids.subList(0, 1)
        }
    }

    /**
     * Both arguments are ignored. The stored banner is returned whatever its state, or null when
     * none was added.
     */
    final override fun getBestAdAvailable(includePostBid: Boolean, logs: Boolean): ABaseMediationAd? {
        return banner
    }

    final override fun isShowing(): Boolean = isVisible()

    final override fun isActive(): Boolean = banner?.isActive() ?: false

    final override fun isLoading(): Boolean = banner?.isLoading() ?: false

    final override fun isVisible(): Boolean = banner?.isVisible() ?: false

    final override fun getBannerViewSize(): Size = banner?.getBannerSize() ?: Size(0, 0)

    final override fun destroyAd() {
        // Destroys only the banner's ad and keeps the reference, so later queries depend on that
        // banner's own state. Only resetAdUnits clears the field.
        singleTaskBlock { destroyBanner() }
    }

    final override fun loadAd(loadParameters: BannerLoadParameters) {
        singleTaskBlock { loadBanner(loadParameters) }
    }

    final override fun loadAd(loadParameters: AAdLoadParameters) {
        // Converts the parameters and re-enters the banner overload, so both entry points share
        // one singleTaskBlock path.
        loadAd(BannerLoadParameters.getBannerParameterFromAdLoadParameter(loadParameters))
    }

    final override fun setVisible(visible: Boolean) {
        singleTaskBlock { setBannerVisible(visible) }
    }

    final override fun showAd(showParameters: BannerShowParameters) {
        singleTaskBlock { showBanner(showParameters) }
    }

    final override fun showAd(showParameters: AdShowParameters) {
        showAd(BannerShowParameters.getBannerParameterFromAdShowParameter(showParameters))
    }

    private fun setBannerVisible(visible: Boolean) {
        banner?.setVisible(visible)
    }

    private fun showBanner(showParameters: BannerShowParameters) {
        when (banner) {
            null -> {
                // With no banner stored, a show fails at once with an empty MediationAdInfo and
                // the caller's entryPointId.
                onAdShowFailed(MediationAdInfo(), "$adFormat - Ad Handler - No AdUnitId available to shown.", showParameters.entryPointId)
            }
            else -> banner?.showAd(showParameters)
        }
    }

    private fun loadBanner(loadParameters: BannerLoadParameters) {
        // Copied to a local so the lambda reports the same instance that was checked, even if
        // banner changes before the callback runs.
        val bestBanner = banner
        // An active banner answers with a loaded event built from its currentAdInfo, and canLoadAd
        // is never asked.
        if (bestBanner != null && bestBanner.isActive()) {
            sendCallback {
                notifyBannerLoaded(bestBanner)
            }
            return
        }
        // A refused load returns without any listener event.
        if (!canLoadAd()) {
            return
        }
        // The banner is read again once loading is allowed
        val bannerToLoad = banner
        if (bannerToLoad == null) {
            sendCallback {
                reportMissingAdUnit()
            }
            return
        }
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Ad Handler - Started loading the Banner")
        bannerToLoad.loadAd(loadParameters)
    }

    private fun reportMissingAdUnit(){
        adEventListener?.onAdLoadFailed(MediationAdInfo(), "$adFormat - Ad Handler - No AdUnitId available to be loaded.")
    }

    private fun notifyBannerLoaded(banner: ABaseMediationAdBanner) {
        adEventListener?.onAdLoaded(banner.currentAdInfo)
    }

    private fun notifyLoadFailed(adInfo: MediationAdInfo, error: String) {
        adEventListener?.onAdLoadFailed(adInfo, error)
    }

    // region IMediationAdBannerEventListener
    final override fun onAdLoaded(adInfo: MediationAdInfo) {
        sendCallback {
            notifyAdLoaded(adInfo)
        }
    }

    final override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) {
        sendCallback {
            notifyLoadFailed(adInfo, error)
        }
    }

    /**
     * Collapse and expand reach adEventListener only when it also implements
     * IMediationAdBannerEventListener. Otherwise the as? cast yields null and the event is
     * dropped.
     */
    final override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback {
            notifyAdCollapsed(adInfo, entryPointId)
        }
    }

    final override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback {
            notifyAdExpanded(adInfo, entryPointId)
        }
    }

    private fun notifyAdLoaded(adInfo: MediationAdInfo) {
        adEventListener?.onAdLoaded(adInfo)
    }

    private fun notifyAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {
        (adEventListener as? IMediationAdBannerEventListener)?.onAdCollapsed(adInfo, entryPointId)
    }

    private fun notifyAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {
        (adEventListener as? IMediationAdBannerEventListener)?.onAdExpanded(adInfo, entryPointId)
    }

    private fun destroyBanner() {
        banner?.destroyAd()
    }
    // endregion

    final override fun addAdUnit(baseAd: ABaseMediationAd) {
        super.addAdUnit(baseAd)
        // A non-banner ad is still added to the base list but sets no banner. The first banner
        // added is kept, the unit that getAllAdUnitIds reports.
        banner = banner ?: baseAd as? ABaseMediationAdBanner
    }

    final override fun resetAdUnits() {
        super.resetAdUnits()
        // Afterwards, queries return false or 0x0, and loads report a missing ad unit until
        // another banner is added.
        banner = null
    }
}
