package com.velsavio.madsandroidsdk.base.interfaces

import android.app.Activity
import android.content.Context
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.features.BaseAdLoadQueue
import com.velsavio.madsandroidsdk.base.features.BaseAdPostBidHandler
import com.velsavio.madsandroidsdk.base.features.BaseAdRetryHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.events.helper.EventFactory
import com.velsavio.madsandroidsdk.events.helper.reportLoadFailure
import com.velsavio.madsandroidsdk.events.helper.sendLoadStartEvent
import com.velsavio.madsandroidsdk.events.helper.sendLoadSuccessEvent
import com.velsavio.madsandroidsdk.events.helper.sendShowFailureEvent
import com.velsavio.madsandroidsdk.events.helper.sendShowSuccessEvent
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AAdShowParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Idle (nothing loaded), Loading, Ready (loaded), Displaying (shown) and, for banners, Hidden.
 */
enum class AdState {
    Idle,
    Loading,
    Ready,
    Displaying,
    Hidden
}

/**
 * The state machine every network ad extends. A load waits its turn in the format's load queue
 * (interstitial and rewarded), waits out the retry delay, sets the post-bid floor, and runs
 * mediationLoadAd under the load timer; a failure retries up to the limit and is reported once
 * the retries end. A show runs mediationShowAd on the main thread with the current activity. The
 * network reports back through the on* callbacks, which reach the listener with the entry point
 * of the show.
 */
abstract class ABaseMediationAd(
    final override val adUnitId: String,
    private val adEventListener: IMediationAdEventListener
) : IBaseMediationAd {

    val coroutineMain = CoroutineScope(Dispatchers.Main)
    val coroutineIO = CoroutineScope(Dispatchers.IO)
    var job: Job? = null

    @Volatile
    var currentState: AdState = AdState.Idle
        private set

    /** The ad of the latest load result */
    final override var currentAdInfo: MediationAdInfo = MediationAdInfo(adUnitId)
        private set

    /** The ad that is loaded and shown; a reload in progress leaves it in place */
    var currentLoadedAdInfo: MediationAdInfo = MediationAdInfo(adUnitId)
        private set

    /** The request of the load in progress, or of the latest load */
    var requestId: String = ""
        private set

    /** The request of the loaded ad */
    var currentRequestId: String = ""
        private set

    var currentLoadParams: AAdLoadParameters? = null
    var currentShowParams: AAdShowParameters? = null

    /** The entry point of the latest show request */
    val currentEntryPointId: String
        get() = currentShowParams?.entryPointId ?: ""

    val isPostBidAdUnit: Boolean by lazy { Configs.getPostBidAdUnitId()[adFormat] == adUnitId }

    /** Only the post-bid unit has one */
    val postBidHandler: BaseAdPostBidHandler? by lazy { if (isPostBidAdUnit) BaseAdPostBidHandler(this) else null }

    private val retryHandler = BaseAdRetryHandler(this)

    val adUnitTypeName: String
        get() = postBidHandler?.adUnitTypeName ?: "Standard"

    /** True from the time a load is queued until it ends */
    @Volatile
    private var loadQueued = false
    private var loadTimer: Job? = null

    abstract fun getMediationManager(): AMediationManager?

    /** Whether the network ad object is loaded */
    abstract fun isMediationAdReady(): Boolean

    abstract suspend fun mediationLoadAd(context: Context, loadParameters: AAdLoadParameters)

    abstract suspend fun mediationShowAd(activity: Activity, showParameters: AdShowParameters)

    abstract suspend fun mediationDestroyAd()

    /** A network that takes a price floor sets it here; the floor is a revenue */
    open fun mediationSetPostBidFloorFromRevenue(amount: Double) {}

    fun setPostBidFloor(floor: Double) = mediationSetPostBidFloorFromRevenue(floor)

    fun setAdCurrentState(state: AdState) {
        currentState = state
    }

    @Synchronized
    override fun isReady(): Boolean = currentState == AdState.Ready && isMediationAdReady()

    override fun isLoading(): Boolean = currentState == AdState.Loading

    override fun isShowing(): Boolean = currentState == AdState.Displaying

    fun getCompleteAdUnitIdInfoForLog(adInfo: MediationAdInfo): String =
        if (adInfo.networkPlacement.isEmpty()) adInfo.adUnitId else "${adInfo.adUnitId} (${adInfo.networkPlacement})"

    // region Load
    /** A load already queued or running refuses a new one */
    fun canStartLoading(loadParameters: AAdLoadParameters): Boolean {
        if (isLoading() || loadQueued) {
            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Loading - $adUnitTypeName - AdUnitId: $adUnitId - Already loading")
            return false
        }
        return true
    }

    @Synchronized
    fun startLoading(loadParameters: AAdLoadParameters) {
        currentLoadParams = loadParameters
        requestId = UUID.randomUUID().toString()
        currentAdInfo = MediationAdInfo(this)
        setAdCurrentState(AdState.Loading)
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Loading - $adUnitTypeName - AdUnitId: $adUnitId - RequestId: $requestId - Attempt: ${loadParameters.retryCounter + 1}")
        sendLoadStartEvent(this)
    }

    /** Waits before a retry: 100 ms doubled for each retry made. Returns the delay */
    suspend fun delayLoadRetry(loadParameters: AAdLoadParameters): Long {
        if (loadParameters.retryCounter <= 0) return 0
        val delayMillis = MediationUtils.calculateExponentialBackoffDelay(loadParameters.retryCounter)
        delay(delayMillis)
        return delayMillis
    }

    /** A failure is reported unless a retry of it runs */
    open fun sendLoadFailCallback(loadParameters: AAdLoadParameters): Boolean = !loadParameters.isRetrying

    override fun loadAd(loadParameters: AAdLoadParameters) {
        // A loaded ad is reported again instead of loading a new one.
        if (isReady()) {
            internalOnAdLoaded(currentAdInfo)
            return
        }
        synchronized(this) {
            if (!canStartLoading(loadParameters)) return
            loadQueued = true
        }
        // The queue is entered without this ad's lock, as its processes take the lock of other ads.
        BaseAdLoadQueue.enqueueLoadProcess(adFormat, loadParameters.highPriority) {
            runLoad(loadParameters)
        }
    }

    private fun runLoad(loadParameters: AAdLoadParameters) {
        val context = MediationUtils.context
        currentLoadParams = loadParameters
        if (!loadQueued || context == null) {
            if (loadQueued) internalOnAdLoadFailed(MediationAdInfo(this), true, " Context not available")
            else BaseAdLoadQueue.releaseLoadProcess(adFormat)
            return
        }
        startLoading(loadParameters)
        job = coroutineIO.launch {
            delayLoadRetry(loadParameters)
            postBidHandler?.takeIf { it.isPostBidValidFloor() }?.calculatePostBidRevenueFloor(loadParameters.retryCounter)
            startLoadTimer()
            try {
                mediationLoadAd(context, loadParameters)
            } catch (e: Exception) {
                onAdLoadFailed(MediationAdInfo(this@ABaseMediationAd), "Error loading the $adFormat - Error: ${e.message}")
            }
        }
    }

    private fun startLoadTimer() {
        val timeout = Configs.getLoadAdTimeout(adUnitId)
        loadTimer?.cancel()
        loadTimer = coroutineIO.launch {
            delay(timeout)
            if (isLoading()) onAdLoadFailed(currentAdInfo, "Load timeout after $timeout ms")
        }
    }

    open fun resetLoadTimer() {
        loadTimer?.cancel()
        loadTimer = null
    }

    private fun endLoadProcess() {
        // The load timer and the network's answer may end one load at once: only one releases
        // the queue, after the lock is left, as the release may start another ad's load.
        val queued = synchronized(this) { loadQueued.also { loadQueued = false } }
        if (queued) BaseAdLoadQueue.releaseLoadProcess(adFormat)
    }

    /** Tells the listener that the ad is loaded, with no change of state */
    fun internalOnAdLoaded(adInfo: MediationAdInfo) {
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Ad Loaded - $adUnitTypeName - AdUnit: ${getCompleteAdUnitIdInfoForLog(adInfo)} - RequestId: ${adInfo.requestId} - Network: ${adInfo.networkName} - Revenue: ${adInfo.revenue}")
        adEventListener.onAdLoaded(adInfo)
    }

    /**
     * Ends a failed load: with retry the retry handler loads again while the limit allows, and the
     * listener hears of the failure only once no retry runs.
     */
    fun internalOnAdLoadFailed(adInfo: MediationAdInfo, retry: Boolean, error: String) {
        resetLoadTimer()
        synchronized(this) {
            if (currentState == AdState.Loading) setAdCurrentState(AdState.Idle)
        }
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Ad Load Failed - $adUnitTypeName - AdUnit: ${getCompleteAdUnitIdInfoForLog(adInfo)} - RequestId: $requestId - Error:$error")
        endLoadProcess()
        val loadParameters = currentLoadParams
        if (retry && loadParameters != null) {
            retryHandler.loadAdRetry(loadParameters)
        }
        if (loadParameters == null || sendLoadFailCallback(loadParameters)) {
            EventFactory.scope.value.launch { reportLoadFailure(this@ABaseMediationAd) }
            adEventListener.onAdLoadFailed(adInfo, error)
        }
    }
    // endregion

    // region Show
    override fun showAd(showParameters: AdShowParameters) {
        currentShowParams = showParameters
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SHOWAD, adFormat.name, adUnitTypeName,
            getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo), currentLoadedAdInfo.networkName)
        if (!isReady()) {
            onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed", showParameters.entryPointId)
            return
        }
        val activity = MediationUtils.getActivity() ?: run {
            onAdShowFailed(currentLoadedAdInfo, " Context not available", showParameters.entryPointId)
            return
        }
        setAdCurrentState(AdState.Displaying)
        job = coroutineMain.launch {
            try {
                mediationShowAd(activity, showParameters)
            } catch (e: Exception) {
                onAdShowFailed(currentLoadedAdInfo, " Unable to show the $adFormat - Error: ${e.message}")
            }
        }
    }
    // endregion

    override fun destroyAd() {
        resetLoadTimer()
        job?.cancel()
        val wasLoading = isLoading()
        setAdCurrentState(AdState.Idle)
        if (wasLoading) endLoadProcess()
        coroutineMain.launch { mediationDestroyAd() }
    }

    // region Network callbacks
    open fun onAdLoaded(adInfo: MediationAdInfo) {
        synchronized(this) {
            // A result after a timeout or a destroy belongs to no load: a retry may be running.
            if (currentState == AdState.Idle) return
            // A displaying or hidden banner that reloads keeps its state.
            if (currentState == AdState.Loading) setAdCurrentState(AdState.Ready)
            currentAdInfo = adInfo
            currentLoadedAdInfo = adInfo
            currentRequestId = requestId
        }
        resetLoadTimer()
        // A standard ad's revenue is the floor base of the post-bid unit, set before the queue
        // starts the next load.
        BaseAdPostBidHandler.refreshPostBidAdUnitBaseRevenueFloor(this)
        sendLoadSuccessEvent(this)
        // The listener hears of this success before the queue starts the next load, so successes
        // reach it in the order the loads ended.
        internalOnAdLoaded(adInfo)
        endLoadProcess()
    }

    open fun onAdLoadFailed(adInfo: MediationAdInfo, error: String?) {
        // As with a success, a failure after a timeout or a destroy belongs to no load.
        if (currentState == AdState.Idle) return
        internalOnAdLoadFailed(adInfo, true, error ?: "")
    }

    open fun onAdShown(adInfo: MediationAdInfo) {
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADSHOWN, adFormat.name, adUnitTypeName,
            getCompleteAdUnitIdInfoForLog(adInfo), adInfo.requestId, adInfo.networkName, currentEntryPointId)
        sendShowSuccessEvent(this)
        adEventListener.onAdShown(adInfo, currentEntryPointId)
    }

    open fun onAdShowFailed(adInfo: MediationAdInfo, error: String?, entryPointId: String? = null) {
        val entryPoint = entryPointId ?: currentEntryPointId
        synchronized(this) {
            if (currentState == AdState.Displaying) setAdCurrentState(if (isMediationAdReady()) AdState.Ready else AdState.Idle)
        }
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADSHOWFAILED, adFormat.name, adUnitTypeName,
            getCompleteAdUnitIdInfoForLog(adInfo), adInfo.requestId, adInfo.networkName, error ?: "", entryPoint)
        sendShowFailureEvent(this)
        adEventListener.onAdShowFailed(adInfo, error ?: "", entryPoint)
    }

    open fun onAdClicked(adInfo: MediationAdInfo) {
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Ad Clicked - AdUnit: ${getCompleteAdUnitIdInfoForLog(adInfo)} - Network: ${adInfo.networkName} - EntryPoint: $currentEntryPointId")
        adEventListener.onAdClicked(adInfo, currentEntryPointId)
    }

    /** A dismissed full screen ad is used up */
    open fun onAdDismissed(adInfo: MediationAdInfo) {
        synchronized(this) {
            if (currentState == AdState.Displaying) setAdCurrentState(AdState.Idle)
        }
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Ad Dismissed - AdUnit: ${getCompleteAdUnitIdInfoForLog(adInfo)} - Network: ${adInfo.networkName} - EntryPoint: $currentEntryPointId")
        adEventListener.onAdDismissed(adInfo, currentEntryPointId)
    }

    /** The paid event: revenue is what the impression earned, in currencyCode */
    fun onAdImpressionRegistered(adInfo: MediationAdInfo, currencyCode: String, revenue: Double) {
        adInfo.revenue = revenue
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Ad Impression - AdUnit: ${getCompleteAdUnitIdInfoForLog(adInfo)} - Network: ${adInfo.networkName} - Revenue: $revenue $currencyCode - EntryPoint: $currentEntryPointId")
        adEventListener.onAdImpressionRegistered(adInfo, ImpressionData(currencyCode, revenue), currentEntryPointId)
    }
    // endregion
}
