package com.velsavio.madsandroidsdk.base.interfaces

import android.app.Activity
import android.content.Context
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.velsavio.madsandroidsdk.R
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.events.helper.BannerResizedReport
import com.velsavio.madsandroidsdk.events.helper.EventFactory
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import com.velsavio.madsandroidsdk.utils.BannerUtils
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base for Banner and MREC ads. It keeps one wrapper FrameLayout per format in the activity
 * content. An active banner (displaying or hidden) reloads in place instead of reporting failures
 * or dismissals.
 */
abstract class ABaseMediationAdBanner(adUnitId: String, bannerAdEventListener: IMediationAdBannerEventListener) :
    ABaseMediationAd(adUnitId, bannerAdEventListener), IBaseMediationAdBanner {
    /**
     * Shared by every banner instance, so the downscaling report is launched at most once per
     * process, not once per banner.
     */
    companion object {
        // Reports the use of banner downscaling once, then clears itself
        private var downscalingReport: (() -> Unit)? = {
            EventFactory.scope.value.launch(block = BannerResizedReport())
            downscalingReport = null
        }
    }

    private val eventListener = bannerAdEventListener
    /**
     * Held weakly because the activity content owns the container. A null result means it was
     * collected or never created, and the visibility and show paths then do nothing or report a
     * show failure.
     */
    private var containerRef: WeakReference<FrameLayout?> = WeakReference(null)
    /**
     * While true, the old container is kept hidden during a reload (see the visibility changes in
     * setVisible and showAd). It is cleared when the reload completes in onAdLoaded.
     */
    private var isRestarting = false
    /**
     * Each format gets its own view id, so a Banner and an MREC container never replace each
     * other. Any other format gets 0.
     */
    private val bannerViewId: Int = when (adFormat) {
        AdFormat.Banner -> R.id.banner_view
        AdFormat.MREC -> R.id.mrec_view
        else -> 0
    }

    /**
     * A null value makes isMediationAdReady false, and therefore isReady false, whatever the
     * state.
     */
    abstract val bannerView: View?

    /**
     * Performs the mediation network specific logic for loading the banner ad.
     *
     * The method is executed on [Dispatchers.Main] and is responsible for initiating
     * the ad request.
     *
     * @param activity The current [Activity] retrieved from [MediationUtils.getActivity]
     * required by the underlying mediation SDK to perform the ad request.
     * @param loadParameters The [BannerLoadParameters] object that defines the loading type.
     */
    abstract fun mediationLoadAd(activity: Activity, loadParameters: BannerLoadParameters)

    /**
     * Performs the mediation network specific logic for destroying the banner ad object.
     *
     * The implementation should call the corresponding cleanup or destroy method on the underlying
     * mediation SDK's banner ad object.
     */
    abstract fun destroyBannerAd()

    /**
     * Gets the calculated banner size based on banner type in pixels
     *
     * @param activity The current [Activity].
     * @param bannerLoadParameters
     */
    abstract fun getCalculatedBannerSizeInPixels(activity: Activity, bannerLoadParameters: BannerLoadParameters): Size

    /**
     * The concrete implementation must enable the underlying mediation SDK's auto-refresh feature.
     * This method is called whenever the banner is being displayed.
     */
    abstract fun startAutoRefresh()

    /**
     * The concrete implementation must disable the underlying mediation SDK's auto-refresh feature.
     * This method is called whenever the ad container's visibility is changed to hidden.
     */
    abstract fun stopAutoRefresh()

    /**
     * The concrete implementation must set the mediation network SDK's refresh time interval.
     *
     * @param time The desired auto-refresh interval in seconds.
     */
    abstract fun setRefreshTimeInSeconds(time: Int)

    /** Determines whether the banner is currently in an active state (being showed on the screen or hidden) */
    final override fun isActive(): Boolean = isShowing() || currentState == AdState.Hidden

    /** Determines whether the mediation network object used for banner ads is not null */
    final override fun isMediationAdReady(): Boolean = bannerView != null

    /** Determines whether the banner is ready to be displayed */
    @Synchronized
    final override fun isReady(): Boolean = (currentState == AdState.Ready || currentState == AdState.Hidden) && isMediationAdReady()

    /** Determines whether the banner container is currently visible */
    final override fun isVisible(): Boolean = containerRef.get()?.isVisible == true

    /** Banners do not use the load timer */
    final override fun resetLoadTimer() = Unit

    /** Determines whether the banner load failure callback should be sent from the latest load attempt */
    final override fun sendLoadFailCallback(loadParameters: AAdLoadParameters): Boolean = !loadParameters.isRetrying

    /** Banners are loaded through [mediationLoadAd] with an [Activity] and [BannerLoadParameters] */
    final override suspend fun mediationLoadAd(context: Context, loadParameters: AAdLoadParameters) = Unit

    /** Banners are shown through [showAd] */
    final override suspend fun mediationShowAd(activity: Activity, showParameters: AdShowParameters) = Unit

    /** Removes the banner views and destroys the banner ad object on the main thread */
    final override suspend fun mediationDestroyAd() {
        // The views and the network object are torn down on the main thread, and only this path
        // also destroys the network banner.
        withContext(Dispatchers.Main) {
            resetBannerView(true)
        }
    }

    /** Toggles the visibility of the banner and it's container */
    final override fun setVisible(value: Boolean) {
        // Only show/hide if ad is in an active state
        if (isActive()) {
            // Check if container still exists
            containerRef.get()?.let { container ->
                if (value) { // Undo the hidden state and restore ad visibility and auto refresh
                    // Uses the same monitor as the @Synchronized callbacks, so the Hidden check
                    // and the move to Displaying cannot interleave with a load or dismiss
                    // callback.
                    synchronized(this) {
                        // Change container visibility
                        if (!isRestarting) {
                            // The visibility change is posted to the main thread, so setVisible
                            // can be called from any thread. isVisible() may report false until
                            // the posted change has run.
                            coroutineMain.launch { container.isVisible = true }
                        }
                        // Only a Hidden banner re-enters Displaying and fires a shown event. A
                        // banner that is already displaying only has its container revealed, so no
                        // duplicate shown event is sent.
                        if (currentState == AdState.Hidden) {
                            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SHOWAD, adFormat.name, adUnitTypeName,
                                getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo), currentLoadedAdInfo.networkName)

                            // Restart the auto-refresh logic
                            startAutoRefresh()

                            // Update the current state to Displaying
                            setAdCurrentState(AdState.Displaying)

                            // Calls the base directly. The override would see Displaying with the
                            // container not yet visible (the change above is still queued) and
                            // call setVisible(true) again.
                            super.onAdShown(currentLoadedAdInfo)
                        }
                    }
                }
                else { // Put the banner in the hidden state
                     // hideBanner takes the lock itself.
                     hideBanner(container)
                }
            }
        }
    }

    /** Passes the banner parameters to [showAd] */
    final override fun showAd(showParameters: AdShowParameters) = showAd(BannerShowParameters.getBannerParameterFromAdShowParameter(showParameters))

    /** Passes the banner parameters to [loadAd] */
    final override fun loadAd(loadParameters: AAdLoadParameters) = loadAd(BannerLoadParameters.getBannerParameterFromAdLoadParameter(loadParameters))

    /**
     * Callback sent when the banner has expanded.
     *
     * @param adInfo The information about the specific ad instance related to this event.
     */
    fun onAdExpanded(adInfo: MediationAdInfo) {
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADEXPANDED, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.networkName, currentEntryPointId)
        eventListener.onAdExpanded(adInfo, currentEntryPointId)
    }

    /**
     * Callback sent when the banner has collapsed.
     *
     * @param adInfo The information about the specific ad instance related to this event.
     */
    fun onAdCollapsed(adInfo: MediationAdInfo) {
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADCOLLAPSED, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.networkName, currentEntryPointId)
        eventListener.onAdCollapsed(adInfo, currentEntryPointId)
    }

    /**
     * Callback sent when the banner is dismissed.
     *
     * @param adInfo The information about the specific ad instance related to this event.
     */
    @Synchronized
    final override fun onAdDismissed(adInfo: MediationAdInfo) {
        // If the banner dismissed callback is caused by a load call
        if (isLoading()) {
            // A dismissal while loading is treated as a load failure with an empty error, which
            // lets an active banner restart its load.
            onAdLoadFailed(adInfo, "")
        }
        else {
            // Restart loading if the banner is active
            if (restartLoadingIfActive()) return

            // Hide visible banner after the ad is closed
            setVisible(false)
            // Reached only when the banner was not active, so no reload was started.
            super.onAdDismissed(adInfo)
        }
    }

    /**
     * An active banner never reports a load failure to the listener. It hides the container and
     * reloads instead, and only an inactive banner, or one with no activity, falls through to the
     * base.
     */
    @Synchronized
    final override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String?) {
        // Restart loading if the banner is active
        if (restartLoadingIfActive()) return

        super.onAdLoadFailed(adInfo, error)
    }

    /**
     * The two-argument call from showAd also lands here.
     */
    @Synchronized
    final override fun onAdShowFailed(adInfo: MediationAdInfo, error: String?, entryPointId: String?) {
        // If the ad show fail callback is caused by a load call
        if (isLoading()) {
            // A show failure during a load is handled as a load failure.
            onAdLoadFailed(adInfo, error)
        }
        else { // The callback is caused by a show call
            // Restart loading if the banner is active
            if (restartLoadingIfActive()) return

            // Hide it after the ad failed to to show
            setVisible(false)
            // Reached only when the banner was not active.
            super.onAdShowFailed(adInfo, error, entryPointId)
        }
    }

    @Synchronized
    final override fun onAdShown(adInfo: MediationAdInfo) {
        // The network reports a shown ad while the container is still hidden. Because the state is
        // already Displaying, setVisible only reveals the container.
        if (isShowing() && !isVisible()) {
            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADSHOWN, adFormat.name, adUnitTypeName, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.requestId, adInfo.networkName, currentEntryPointId)
            setVisible(true)
        }

        super.onAdShown(adInfo)
    }

    @Synchronized
    final override fun onAdLoaded(adInfo: MediationAdInfo) {
        // The new container from wrapInContainer starts hidden. Stopping refresh before the base
        // marks the ad loaded means nothing refreshes until showAd starts it again.
        if (currentState == AdState.Loading) {
            stopAutoRefresh()
            setVisible(false)
        }

        // Reset auto-refresh restart flag once the ad load completes
        isRestarting = false

        // Reset retry attempts counter
        currentLoadParams?.let{ it.retryCounter = 0}

        super.onAdLoaded(adInfo)

        // The state is checked after the base has run. A banner that was hidden when its reload
        // finished stays hidden with refresh stopped.
        if (currentState == AdState.Hidden) {
            stopAutoRefresh()
            setVisible(false)
        }
        else {
            // A banner that was displaying when its reload started (the restart path) shows the
            // newly loaded container here.
            if (isShowing() && !isVisible()) {
                // Show ad
                MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADSHOWN, adFormat.name, adUnitTypeName, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.requestId, adInfo.networkName, currentEntryPointId)
                setVisible(true)
            }
        }
    }

    /**
     * Shows the loaded banner: positions its container, makes it visible and starts the auto-refresh.
     *
     * @param showParameters The additional properties for showing of the ad
     */
    @Synchronized
    override fun showAd(showParameters: BannerShowParameters) {
        // Logs the ad show called
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.SHOWAD,
            adFormat.name,
            adUnitTypeName,
            getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo),
            currentLoadedAdInfo.networkName
        )

        // The ad does not have any ad loaded (Loading State)
        if (isLoading()) {
            // Logs about the ad show failed due to no ad loaded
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

            // Notify the listener directly
            eventListener.onAdShowFailed(
                currentLoadedAdInfo, " The ad is not ready to be displayed", showParameters.entryPointId
            )
        }
        else if (!isActive() && !isReady()) { // Ad is not in an active state and has no ad object
            // Goes through the override. The banner is neither loading nor active, so no reload
            // starts and the failure is reported by the base.
            onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed", showParameters.entryPointId)
        }
        else {
            // Check if container still exists
            containerRef.get()?.let { container ->
                // Check if the activity instance is available
                MediationUtils.getActivity()?.let { activity ->
                    // Set the current state to Displaying
                    setAdCurrentState(AdState.Displaying)

                    // Set show parameters
                    currentShowParams = showParameters

                    // Start the auto-refresh of the ad
                    startAutoRefresh()

                    // Set the banner position, show the banner (set visibility to visible) and execute the onAdShown method
                    coroutineMain.launch {
                        // Set the new settings to the existing view
                        applyLayoutParams(activity, container, showParameters)

                        // During a restart, the container stays hidden until the reloaded ad
                        // arrives in onAdLoaded.
                        if (!isRestarting) {
                            container.isVisible = true
                        }

                        // Calls the base directly, so the override does not log ONADSHOWN a second
                        // time or call setVisible again.
                        super.onAdShown(currentLoadedAdInfo)
                    }
                } ?: onAdShowFailed(currentLoadedAdInfo, " Context not available", showParameters.entryPointId)
            } ?: onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed", showParameters.entryPointId)
        }
    }

    /**
     * Logic for marking the ad as hidden.
     *
     * @param info The information about the specific ad instance related to this event.
     */
    @Synchronized
    fun markHidden(info: MediationAdInfo) {
        // Only changes state. Hiding the container and stopping refresh are done by hideBanner.
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADHIDDEN, adFormat.name, adUnitTypeName, getCompleteAdUnitIdInfoForLog(info), info.networkName, currentEntryPointId)
        setAdCurrentState(AdState.Hidden)
    }

    /**
     * Helper function to sets the ad container state to hidden.
     *
     * @param container The container view that holds the ad.
     */
    @Synchronized
    fun hideBanner(container: FrameLayout) {
        // Posted to the main thread. The Hidden state below is set immediately under the lock, so
        // the state can change before the view does.
        coroutineMain.launch {
            container.isVisible = false
        }

        // Mark the ad as hidden only if the Ad is in the Displaying state
        if (isShowing()) {
            // Refresh is stopped and the state changes only when leaving Displaying. Hiding a
            // banner that is already hidden touches only the container.
            stopAutoRefresh()
            markHidden(currentLoadedAdInfo)
        }
    }

    /**
     * Obtains the current load parameters as [BannerLoadParameters] or creates a
     * [BannerLoadParameters] object if there are no banner load parameters.
     *
     * @return A [BannerLoadParameters] object containing load parameters.
     */
    private fun AAdLoadParameters?.getBannerLoadParameters(): BannerLoadParameters {
        // Try to obtain the load parameters as Banner load parameters
        val currentLoadParameters = this as? BannerLoadParameters

        // Return the current load parameter or a new one if one could not be obtained
        return currentLoadParameters ?: BannerLoadParameters()
    }

    /**
     * Helper function to extract the view size in DPI
     * */
    final override fun getBannerSize(): Size {
        // Try to get banner view
        containerRef.get()?.let { bannerContainer ->
            // Retrieve the dimension values of the banner container (takes into account the current view scale)
            val actualWidthDPI = BannerUtils.pxToDp(bannerContainer.scaleX * bannerContainer.width)
            // Uses the scaled size as drawn, not the layout size. For example, a 640-pixel-wide
            // container at scaleX 0.5 counts as 320 pixels before conversion to dp.
            val actualHeightDPI = BannerUtils.pxToDp(bannerContainer.scaleY * bannerContainer.height)

            return Size(actualWidthDPI, actualHeightDPI)
        } ?: return Size(0, 0) //Fallback to an empty size
    }

    /**
     * Logic to restart the ad-loading process if the current banner view is active.
     *
     * @return true if the loading was restarted.
     */
    @Synchronized
    fun restartLoadingIfActive(): Boolean {
        // Cleared first, so every early return leaves container restoration enabled.
        isRestarting = false

        // An inactive banner returns false, and the caller then reports the event through the base
        // callbacks.
        if (!isActive()) {
            return false
        }

        // Hide the container
        coroutineMain.launch {
            // The reference is read when the coroutine runs, so it hides whichever container is
            // current at that moment.
            containerRef.get()?.let { container ->
                container.isVisible = false
            }
        }

        // Try to perform newly start loading logic
        MediationUtils.getActivity()?.let { activity ->
            // Set state to restarting
            isRestarting = true

            // The retry delay runs on the IO dispatcher after this synchronized method has
            // returned, so the lock is not held while waiting.
            coroutineIO.launch {
                val currentLoadParameters = currentLoadParams.getBannerLoadParameters()

                // Delay loading if it is a retry
                val delayMillis = delayLoadRetry(currentLoadParameters)

                // Set after the delay was computed from the previous value, so the next restart in
                // this chain sees a nonzero counter. onAdLoaded resets it to 0.
                currentLoadParameters.retryCounter = 1

                // Logs about banner restart
                MediationUtils.log(LogLevel.DEBUG, "$adFormat - Active View - Restarting Loading - Delayed: ${delayMillis}ms - State: $currentState")

                // Move the load call onto the main thread
                withContext(Dispatchers.Main) {
                    // Reload the ad instance
                    mediationLoadAd(activity, currentLoadParameters)
                }
            }
        } ?: run {
            // With no activity, no reload is started and the caller reports the event normally.
            // The container hide above is still queued.
            return false
        }
        // True tells the caller to swallow the event, because the reload will end in onAdLoaded or
        // come back here.
        return true
    }

    /**
     * Starts the loading request of the banner ad, or reports the ad as loaded
     * if the banner is already active or ready.
     *
     * Handles the delay before reloading the Ad.
     *
     * @param loadParameters Specifies the load parameters of the Ad.
     */
    @Synchronized
    final override fun loadAd(loadParameters: BannerLoadParameters) {
        // An active or already loaded banner starts no new request. The else branch reports it as
        // loaded again.
        if (!isActive() && !isReady()) {
            // If this check refuses, the call is dropped without a callback.
            if (!canStartLoading(loadParameters)) return

            // Try to perform newly start loading logic
            MediationUtils.getActivity()?.let { activity ->
                // Mark the ad state as loading
                startLoading(loadParameters)

                // The retry delay is waited out off the main thread. Only the view work and the
                // network request run on Main.
                job = coroutineIO.launch {
                    // Wait for a possible retry delay
                    delayLoadRetry(loadParameters)

                    // Move the load call onto the main thread
                    withContext(Dispatchers.Main) {
                        // An exception from view removal or the network request becomes a load
                        // failure instead of propagating on the main thread.
                        try {
                            // Remove old views
                            resetBannerView(false)

                            // Load the ad through the mediation layer
                            mediationLoadAd(activity, loadParameters)
                        }
                        catch (e: Exception) {
                            MediationUtils.log(LogLevel.WARN, "$adFormat - Loading - Error preparing the $adFormat - Error: ${e.message}")
                            // Removes any container or view the failed attempt left attached
                            // before the failure is reported.
                            resetBannerView(false)
                            // Goes through the override, so an active banner would reload here
                            // instead of reporting.
                            onAdLoadFailed(currentLoadedAdInfo, "Unable to show the $adFormat - Error: ${e.message}")
                        }
                    }
                }
            } ?: internalOnAdLoadFailed(MediationAdInfo(this), true, " Context not available")
        }
        else {
            // No load is performed. The listener is told the current ad is loaded.
            internalOnAdLoaded(MediationAdInfo(this))
        }
    }

    /**
     * Creates a new banner wrapper, attaches it to the content of [activity]
     * and adds [bannerView] as its child.
     * */
    fun addViewToActivity(activity: Activity, bannerView: View, bannerParameters: BannerLoadParameters) {
        // Detach banner from its previous parent
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)

        // Create a new banner content wrapper for the new banner view
        val container = wrapInContainer(activity, bannerView, bannerParameters)

        // Attach the banner wrapper to the current activity content
        activity.addContentView(container, container.layoutParams)

        // Try to set banner visual properties from the current show banner parameters
        (currentShowParams as? BannerShowParameters)?.let { showParameters ->
            applyLayoutParams(activity, container, showParameters)
        }
    }

    /**
     * Creates a [FrameLayout] wrapper around [adView], removes any previously existing view
     * with [bannerViewId] from [activity], and stores a weak reference to the
     * new wrapper in [containerRef].
     *
     * The container is sized according to [bannerParameters] and initialized in the hidden state
     * (`View.GONE`).
     *
     * @param activity The activity used to create the container view.
     * @param adView The banner ad view to be wrapped.
     * @param bannerParameters Banner load parameters containing size information.
     *
     * @return The newly created banner container.
     */
    fun wrapInContainer(activity: Activity, adView: View, bannerParameters: BannerLoadParameters): FrameLayout {
        // Removes an old banner layout with the same id from the activity
        activity.findViewById<FrameLayout?>(bannerViewId)?.let { oldBannerContainer ->
            // Remove the view from the current parent
            (oldBannerContainer.parent as? ViewGroup)?.removeView(oldBannerContainer)

            // Remove all banner containers views
            oldBannerContainer.removeAllViews()
        }

        // Prepare the weak reference that will hold the new banner container
        val bannerContainer = FrameLayout(activity).also {
            // The reference switches to the new container before sizing. From then on the previous
            // container is no longer tracked here.
            containerRef = WeakReference(it)
        }

        // Prepare the size of the container and the banner ad view
        val bannerSize = when(bannerParameters.bannerSizeType) {
            // Obtains the standard banner size
            BannerSizeType.STANDARD -> BannerUtils.getBannerDefaultSize(activity, adFormat).sizeInPixels
            else -> getCalculatedBannerSizeInPixels(activity, bannerParameters)}.also {
            // Logs about the size type set
            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Wrapper View - Setting View Size Type - Type: ${bannerParameters.bannerSizeType}")
        }

        // The default position to be set
        val bannerPosition = BannerPosition.getDefaultBannerPosition().gravity

        // The container starts hidden. showAd or setVisible(true) reveals it.
        bannerContainer.apply {
            // This id lets a later wrapInContainer or resetBannerView find and remove the
            // container through the activity.
            id = bannerViewId

            // Initializes the banner as hidden
            isVisible = false

            // Sized in pixels, using the default gravity until applyLayoutParams applies the show
            // parameters.
            layoutParams = FrameLayout.LayoutParams(
                bannerSize.width,
                bannerSize.height,
                bannerPosition
            )

            // Logs about banner size
            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Wrapper View - Setting View Size (Width x Height) - Pixels: ${bannerSize.width} x ${bannerSize.height} - DPI: ${BannerUtils.pxToDp(bannerSize.width)} x ${BannerUtils.pxToDp(bannerSize.height)}")

            // Add the ad view as a child to fill the container
            addView(
                adView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }

        return bannerContainer
    }

    /**
     * Applies layout-related display parameters to the banner view, including size (if applicable),
     * positioning, and position-specific safe-area inset offsets.
     *
     * - Sets the banner container’s visual position/gravity using the given [BannerShowParameters.bannerPosition].
     * - Applies safe-area inset adjustments based on the position and the provided offset values
     *   in [BannerShowParameters.offset].
     * - If the ad format is [AdFormat.Banner] and the [BannerLoadParameters.bannerSizeType] is [BannerSizeType.STANDARD],
     *   scales the banner ad view according to the default banner size and the width
     *   provided by [BannerShowParameters.width].
     *
     * @param activity The current [Activity].
     * @param bannerView The container [View] for the banner ad.
     * @param showParameters The parameters describing placement, offsets, and width for the banner.
     */
    fun applyLayoutParams(activity: Activity, bannerView: View, showParameters: BannerShowParameters) {
        // Define view gravity
        val bannerPosition = showParameters.bannerPosition

        // Runs before the insets, because the inset offsets depend on the chosen position.
        BannerUtils.setViewPosition(bannerView, bannerPosition)

        // Logs about banner position
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Wrapper View - Setting View Position (Gravity) - Position: ${bannerPosition.name}")

        // Apply banner position for notched devices
        val safeInsets = BannerUtils.setBannerSafeInsets(activity, bannerView, bannerPosition, BannerUtils.dpToPx(showParameters.offset.first), BannerUtils.dpToPx(showParameters.offset.second))

        // Logs about banner offset (in pixels and DPI format)
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Wrapper View - Setting View Offset (Top x Left) - Offset Pixels: ${safeInsets.top} x ${safeInsets.left} - DPI: ${BannerUtils.pxToDp(safeInsets.top)} x ${BannerUtils.pxToDp(safeInsets.left)}")

        // Apply banner width (only for standard Banner ads)
        val currentLoadParams = currentLoadParams.getBannerLoadParameters()
        // Only a standard-size Banner is scaled. MREC and calculated sizes keep the pixel size set
        // in wrapInContainer.
        if (adFormat == AdFormat.Banner && currentLoadParams.bannerSizeType == BannerSizeType.STANDARD) {
            // This default size is the scaling base that the requested width is compared against.
            val bannerDefaultSize = BannerUtils.getBannerDefaultSize(activity, adFormat)

            // Scale the banner view from the default size to the requested width
            val bannerDefaultSizePx = BannerUtils.setBannerViewScale(
                bannerView,
                bannerDefaultSize.sizeInPixels,
                showParameters.width
            )

            // Logs about banner size
            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Wrapper View - Setting View Size (Width x Height) - Size Pixels: ${bannerDefaultSizePx.width} x ${bannerDefaultSizePx.height} - DPI: ${BannerUtils.pxToDp(bannerDefaultSizePx.width)} x ${BannerUtils.pxToDp(bannerDefaultSizePx.height)}")

            // Log warning message about down scaling deprecation
            if(bannerView.scaleX < 1F) {
                // A scale below 1 means the requested width is narrower than the default banner
                // width.
                MediationUtils.log(LogLevel.WARN, "$adFormat - Wrapper View - Setting View Size - View downscaling is a deprecated feature from Banners - Default Banner Size - Size Pixels: ${bannerDefaultSize.sizeInPixels.width} x ${bannerDefaultSize.sizeInPixels.height} - DPI: ${bannerDefaultSize.width} x ${bannerDefaultSize.height}")

                // Report the downscaling once
                downscalingReport?.invoke()
            }
        }

        // Request layout to scale the ad view
        bannerView.requestLayout()
    }

    /**
     * Removes the banner container from the activity, detaches the banner view and clears the container reference.
     * @param shouldDestroy Indicates whether the banner ad object is destroyed as well.
     */
    private fun resetBannerView(shouldDestroy: Boolean) {
        // Remove any existing view with the same ID from the activity
        MediationUtils.getActivity()?.findViewById<FrameLayout>(bannerViewId)?.let { existingContainer ->
            (existingContainer.parent as? ViewGroup)?.removeView(existingContainer)

            // Remove all banner containers views
            existingContainer.removeAllViews()
        }

        // Detach the banner view from its parent
        bannerView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
        }

        // Remove the referenced container
        containerRef.get()?.let { container ->
            (container.parent as? ViewGroup)?.removeView(container)
            // The container is emptied even when it had no parent, so it no longer holds the ad
            // view.
            container.removeAllViews()
        }
        // Cleared unconditionally, so isVisible() is false and getBannerSize() returns 0 x 0 until
        // a new container is wrapped.
        containerRef = WeakReference(null)

        // Loads pass false and keep the network object. Only mediationDestroyAd passes true.
        if (shouldDestroy) {
            destroyBannerAd()
        }
    }
}
