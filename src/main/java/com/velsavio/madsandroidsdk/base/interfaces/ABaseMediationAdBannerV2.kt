/*
 * Builds a banner view on the main thread, attaches it hidden to the current activity, and leaves
 * the network request to a subclass through the Activity-based mediationLoadAd. Showing the banner
 * places it with gravity and safe-area offsets and then makes it visible. The inherited
 * currentState drives everything: Ready or Hidden means a loaded view can be shown, Displaying
 * means it is on screen, and hide or show switch between Displaying and Hidden while stopping or
 * starting auto refresh. State changes run under the instance lock, while view changes are posted
 * to coroutineMain and so take effect later.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import android.app.Activity
import android.content.Context
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import com.velsavio.madsandroidsdk.utils.BannerUtils
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ABaseMediationAdBannerV2(adUnitId: String, bannerAdEventListener: IMediationAdBannerEventListener) :
    ABaseMediationAd(adUnitId, bannerAdEventListener),
    IBaseMediationAdBanner {

    /**
     * Kept with its banner listener type so the collapse, expand and show-failure callbacks below
     * can be sent to it directly.
     */
    val adEventListener = bannerAdEventListener

    fun addViewToActivity(activity: Activity, bannerView: View) {
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Banner View - Attaching the Banner View to the Activity")
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        activity.addContentView(bannerView, bannerView.layoutParams)
        (currentShowParams as? BannerShowParameters)?.let { bannerShowParameters ->
            applyBannerLayout(activity, bannerView, bannerShowParameters)
        }
    }

    abstract fun destroyBannerAd()
    abstract fun getBannerView(): View?

    final override fun getBannerSize(): Size {
        // Uses the laid-out size times the scale, so a 1080 px wide view with scaleX 0.5 counts as
        // 540 px before the dp conversion. Before layout the width and height are 0, and with no
        // view the result is 0 x 0.
        return getBannerView()?.let { bannerView ->
            val width = bannerView.width * bannerView.scaleX
            val height = bannerView.height * bannerView.scaleY

            val widthDP = BannerUtils.pxToDp(width)
            val heightDP = BannerUtils.pxToDp(height)

            Size(widthDP, heightDP)
        } ?: run {
            Size(0, 0)
        }
    }

    /**
     * Hidden counts as active, so a banner the user hid still counts as loaded for loadAd, showAd
     * and setVisible.
     */
    final override fun isActive(): Boolean = isShowing() || currentState == AdState.Hidden

    override fun isMediationAdReady(): Boolean = (getBannerView() != null)

    @Synchronized
    final override fun isReady(): Boolean {
        // The state and the presence of a view must both agree, and Hidden qualifies so a hidden
        // banner can be shown again without reloading.
        return (currentState == AdState.Ready || currentState == AdState.Hidden) && isMediationAdReady()
    }

    /**
     * Reads the view rather than the state, and visibility changes are posted to the main scope,
     * so this can lag briefly behind setVisible or showAd.
     */
    final override fun isVisible(): Boolean = (getBannerView()?.visibility == View.VISIBLE)

    @Synchronized
    fun notifyAdHidden(adInfo: MediationAdInfo) {
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADHIDDEN,
            adFormat.name,
            adUnitTypeName,
            getCompleteAdUnitIdInfoForLog(adInfo),
            adInfo.networkName,
            currentEntryPointId
        )
        // Only logs and moves the state to Hidden; no listener callback is sent here.
        setAdCurrentState(AdState.Hidden)
    }

    fun onAdCollapsed(adInfo: MediationAdInfo) {
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADCOLLAPSED,
            adFormat.name,
            getCompleteAdUnitIdInfoForLog(adInfo),
            adInfo.networkName,
            currentEntryPointId
        )
        adEventListener.onAdCollapsed(adInfo, currentEntryPointId)
    }

    fun onAdExpanded(adInfo: MediationAdInfo) {
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADEXPANDED,
            adFormat.name,
            getCompleteAdUnitIdInfoForLog(adInfo),
            adInfo.networkName,
            currentEntryPointId
        )
        adEventListener.onAdExpanded(adInfo, currentEntryPointId)
    }

    @Synchronized
    override fun onAdLoaded(adInfo: MediationAdInfo) {
        // A load that finishes while still Loading stops auto refresh; refresh resumes only
        // through showAd or setVisible(true).
        if (currentState == AdState.Loading) {
            stopAutoRefresh()
        }
        super.onAdLoaded(adInfo)
    }

    abstract fun setRefreshTimeInSeconds(refreshTimeInSeconds: Int)

    /**
     * Left empty because banner reload timing is handled by startAutoRefresh and stopAutoRefresh.
     */
    final override fun resetLoadTimer() {}

    final override fun setVisible(value: Boolean) {
        // Calls before the first show, or after leaving both Displaying and Hidden, are ignored.
        if (!this.isActive()) {
            return
        }

        getBannerView()?.let { bannerView ->
            if (value) {
                synchronized(this) {
                    // Visibility is posted even when already Displaying, so calling
                    // setVisible(true) on a shown banner only reasserts it and returns below.
                    coroutineMain.launch {
                        bannerView.visibility = View.VISIBLE
                    }

                    if (currentState != AdState.Hidden) {
                        return
                    }

                    MediationUtils.logFromMessages(
                        LogLevel.DEBUG,
                        LogMessages.SHOWAD,
                        adFormat.name,
                        adUnitTypeName,
                        getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo),
                        currentLoadedAdInfo.networkName
                    )

                    // Only a Hidden banner gets here, so resuming restarts refresh, returns to
                    // Displaying and reports a fresh shown event.
                    startAutoRefresh()
                    setAdCurrentState(AdState.Displaying)
                    super.onAdShown(currentLoadedAdInfo)
                }
            } else {
                hideBannerView(bannerView)
            }
        }
    }

    @Synchronized
    final override fun showAd(showParameters: BannerShowParameters) {
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.SHOWAD,
            adFormat.name,
            adUnitTypeName,
            getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo),
            currentLoadedAdInfo.networkName
        )
        // An in-progress load fails straight through the listener, unlike the checks below, which
        // go through this.onAdShowFailed.
        if (isLoading()) {
            MediationUtils.logFromMessages(
                LogLevel.DEBUG,
                LogMessages.ONADSHOWFAILED,
                adFormat.name,
                adUnitTypeName,
                getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo),
                requestId,
                "",
                " The ad is not ready to be displayed",
                showParameters.entryPointId
            )
            adEventListener.onAdShowFailed(
                currentLoadedAdInfo,
                " The ad is not ready to be displayed",
                showParameters.entryPointId
            )
            return
        }

        // This fails only when the banner is neither active nor ready, so an already displayed or
        // hidden banner can be shown again with new parameters.
        if (!isActive() && !isReady()) {
            this.onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed", showParameters.entryPointId)
            return
        }

        val bannerView = getBannerView() ?: run {
            this.onAdShowFailed(
                currentLoadedAdInfo,
                " The ad is not ready to be displayed",
                showParameters.entryPointId
            )
            return
        }

        val activity = MediationUtils.getActivity() ?: run {
            this.onAdShowFailed(
                currentLoadedAdInfo,
                " Context not available",
                showParameters.entryPointId
            )
            return
        }

        // State and show parameters are set under the lock before the posted work, so isShowing
        // and addViewToActivity see them at once; the layout, the visibility change and onAdShown
        // run later on the main scope.
        setAdCurrentState(AdState.Displaying)
        currentShowParams = showParameters

        startAutoRefresh()
        coroutineMain.launch {
            applyBannerLayout(activity, bannerView, showParameters)
            bannerView.visibility = View.VISIBLE
            super.onAdShown(currentLoadedAdInfo)
        }
    }

    final override fun showAd(showParameters: AdShowParameters) {
        // Converts generic show parameters into banner parameters and takes the banner path above.
        showAd(BannerShowParameters.getBannerParameterFromAdShowParameter(showParameters))
    }

    @Synchronized
    fun hideBannerView(bannerView: View) {
        // The view is always hidden, but refresh stops and Hidden is set only when it was showing,
        // so a second hide sends no second notification.
        coroutineMain.launch {
            bannerView.visibility = View.GONE
        }

        if (!this.isShowing()) {
            return
        }

        stopAutoRefresh()
        notifyAdHidden(currentLoadedAdInfo)
    }

    /**
     * Must run on the main thread because it changes view layout; both callers reach it from
     * coroutineMain or the Main dispatcher.
     */
    fun applyBannerLayout(
        activity: Activity,
        bannerView: View,
        showParameters: BannerShowParameters
    ) {
        val userPosition = showParameters.bannerPosition
        BannerUtils.setViewPosition(bannerView, userPosition)
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Banner View - Setting View Position (Gravity) - Position: ${userPosition.name}"
        )

        // The offsets arrive in dp and are turned into pixels; the returned object holds the
        // offsets actually applied, and its top and left are what get logged.
        val offset = BannerUtils.setBannerSafeInsets(
            activity,
            bannerView,
            userPosition,
            BannerUtils.dpToPx(showParameters.offset.first),
            BannerUtils.dpToPx(showParameters.offset.second)
        )

        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Banner View - Setting View Offset (Top x Left) - Offset Pixels: ${offset.top} x ${offset.left} - DPI: ${
                BannerUtils.pxToDp(
                    offset.top
                )
            } x ${BannerUtils.pxToDp(offset.left)}"
        )

        // Requests a new layout pass so the changed gravity and margins take effect.
        bannerView.requestLayout()
    }

    final override fun loadAd(loadParameters: AAdLoadParameters) {
        loadAd(BannerLoadParameters.getBannerParameterFromAdLoadParameter(loadParameters))
    }

    @Synchronized
    final override fun loadAd(loadParameters: BannerLoadParameters) {
        // Check to see if ad is already loaded
        if (isActive() || isReady()) {
            // When the banner is already active or ready, the existing ad is reported as loaded
            // again and no new request starts.
            this.internalOnAdLoaded(MediationAdInfo(this))
            return
        }

        // Start loading the ad.
        if (!canStartLoading(loadParameters)) {
            return
        }

        val activity = MediationUtils.getActivity() ?: run {
            this.internalOnAdLoadFailed(MediationAdInfo(this), true, " Context not available")
            return
        }

        // Loading starts before the job is launched, so isLoading is already true for any showAd
        // that arrives during the delay.
        startLoading(loadParameters)

        // The IO scope lets delayLoadRetry wait without blocking; creating the view, attaching it
        // and calling the mediation load then switch to Main, where views must be handled.
        job =
            coroutineIO.launch {
                delayLoadRetry(loadParameters)

                // Switch to the Main Dispatch.
                withContext(Dispatchers.Main) {
                    // Create the View
                    val bannerView: View = instantiateAndPrepareBannerView(activity, loadParameters)

                    configureBannerView(activity, bannerView, loadParameters)
                    // The view is attached while GONE, so nothing appears until showAd makes it
                    // visible.
                    addViewToActivity(activity, bannerView)

                    MediationUtils.log(
                        LogLevel.DEBUG,
                        "$adFormat - Banner View - Banner Loading Started"
                    )

                    // Load Ad
                    mediationLoadAd(activity, loadParameters)
                }
            }
    }

    abstract fun getCalculatedBannerSizeInPixels(
        activity: Activity,
        bannerLoadParameters: BannerLoadParameters
    ): Size

    abstract fun instantiateAndPrepareBannerView(activity: Activity, loadParameters: BannerLoadParameters): View
    abstract fun mediationLoadAd(activity: Activity, loadParameters: BannerLoadParameters)

    /**
     * The generic suspend load and show hooks are no-ops because banners load through the
     * Activity-based overload and show through showAd.
     */
    final override suspend fun mediationLoadAd(context: Context, loadParameters: AAdLoadParameters) {}

    final override suspend fun mediationShowAd(activity: Activity, showParameters: AdShowParameters) {}

    final override suspend fun mediationDestroyAd() {
        // Removing the view from its parent touches the view tree, so it runs on Main before
        // destroyBannerAd.
        withContext(Dispatchers.Main) {
            resetBannerView(true)
        }
    }

    // Detaches the banner view from its parent and optionally destroys the banner ad.
    private fun resetBannerView(shouldDestroy: Boolean) {
        getBannerView()?.let { bannerView ->
            (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        }
        if (shouldDestroy) {
            destroyBannerAd()
        }
    }

    /**
     * Called on showAd and on resume from Hidden; stopAutoRefresh is called on hide and when a
     * load completes while Loading.
     */
    abstract fun startAutoRefresh()
    abstract fun stopAutoRefresh()

    fun configureBannerView(
        activity: Activity,
        bannerView: View,
        bannerLoadParameters: BannerLoadParameters
    ): View {
        var size: Size

        // A STANDARD type takes the default pixel size for this ad format; any other type asks the
        // subclass to compute the size.
        if (bannerLoadParameters.bannerSizeType == BannerSizeType.STANDARD) {
            size = BannerUtils.getBannerDefaultSize(activity, adFormat).sizeInPixels
        } else {
            size = getCalculatedBannerSizeInPixels(activity, bannerLoadParameters)
        }

        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Banner View - Setting View Size Type - Type: ${bannerLoadParameters.bannerSizeType}"
        )

        // This is only the starting gravity; applyBannerLayout replaces it with the requested
        // position at show time.
        val gravity = BannerPosition.getDefaultBannerPosition().gravity

        // Keeps the freshly loaded banner invisible after it is attached, until a show turns it
        // visible.
        bannerView.visibility = View.GONE

        bannerView.layoutParams =
            FrameLayout.LayoutParams(
                size.width,
                size.height,
                gravity
            )

        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Banner View - Setting View Size (Width x Height) - Pixels: ${size.width} x ${size.height} - DPI: ${
                BannerUtils.pxToDp(
                    size.width
                )
            } x ${BannerUtils.pxToDp(size.height)}"
        )

        return bannerView
    }
}
