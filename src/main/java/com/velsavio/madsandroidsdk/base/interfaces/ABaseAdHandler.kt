/*
 * Coordinates loading and showing across several mediation ad units of one format, and picks the
 * ready unit with the highest revenue. Public requests (loadAd, showAd, destroyAd, release) and
 * the units' load results run as blocks on one single-threaded queue, in the order they are
 * submitted; every listener call is posted to the main thread. A loading session opens in
 * initiateLoadingSession, records each unit's outcome in adUnitLoaded, and closes once every unit
 * in adUnits has reported. loadCallbackPending tracks whether the session still owes the app
 * listener its load result. Units are built from configured ids on the first load attempt, through
 * the subclass's getAdUnitInternal.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.features.BaseAdLoadQueue
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class ABaseAdHandler : IBaseAdHandler, IMediationAdEventListener {

    /**
     * Called once per configured id from prepareAdUnits. The returned unit's adUnitId must match
     * the adUnitId carried back to onAdLoaded/onAdLoadFailed; otherwise adUnitLoaded never covers
     * it, finishLoadingSessionIfDone never clears loading, and every later loadAd is treated as a
     * repeat request.
     */
    abstract fun getAdUnitInternal(
        mediationManager: AMediationManager,
        adUnitId: String,
    ): ABaseMediationAd

    /**
     * Every listener call in this class goes through sendCallback onto this scope, so the app
     * listener runs on the main thread.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * Dispatchers.Default limited to one thread of parallelism, so blocks passed to
     * singleTaskBlock never run at the same time. Changes to adUnits, adUnitLoaded and the flags
     * made inside those blocks need no lock; adUnits is copied on write, so the app's own threads
     * (isReady, isShowing, getBestAdValue) read it safely while a block changes it.
     */
    private val singleTaskScope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    /**
     * The lambdas posted by sendCallback read this field when they run, not when they are posted.
     * After release sets it to null, callbacks that are already queued deliver nothing.
     */
    var adEventListener: IMediationAdEventListener? = null
        private set

    private val adUnits: MutableList<ABaseMediationAd> = CopyOnWriteArrayList()
    /**
     * The last added unit flagged isPostBidAdUnit; if several are flagged, the later one wins.
     */
    private var postBidAd: ABaseMediationAd? = null

    /**
     * Keyed by adUnitId and set to true once a unit reports success or failure in the current
     * session. Units that share an id share one entry.
     */
    private val adUnitLoaded = mutableMapOf<String, Boolean>()

    /**
     * True from initiateLoadingSession until all units have reported or release runs. While it is
     * false, unit load results are ignored.
     */
    private val loading: AtomicBoolean = AtomicBoolean(false)

    /**
     * True while the session's first load result is still to be forwarded. onAdLoaded and
     * onAdLoadFailed clear it just before forwarding, so later results in the same session are
     * dropped.
     */
    private val loadCallbackPending: AtomicBoolean = AtomicBoolean(false)

    // Send the event in the Main Thread
    fun sendCallback(event: () -> Unit) {
        // launch returns at once, so a caller inside singleTaskBlock never waits on app code.
        mainScope.launch {
            event()
        }
    }

    // Execute and ensure the execution of only one task at a time by passing it through a queue
    fun singleTaskBlock(execute: () -> Unit) {
        // Fire-and-forget: callers return before their block runs.
        singleTaskScope.launch {
            execute()
        }
    }

    /**
     * Insertion order matters: on equal revenue, getBestAdAvailable keeps the earlier unit.
     */
    open fun addAdUnit(baseAd: ABaseMediationAd) {
        adUnits.add(baseAd)
        if (baseAd.isPostBidAdUnit) {
            postBidAd = baseAd
        }
    }

    /**
     * Only forgets the units and does not destroy them; release calls destroyAd on each unit
     * first.
     */
    open fun resetAdUnits() {
        adUnits.clear()
        postBidAd = null
    }

    /**
     * Runs inside loadAd's queued block. The checks run in order: an active session, SDK state,
     * configured ids, then whether an ad is showing. A false result stops loadAd.
     */
    fun canLoadAd(): Boolean {
        return when {
            loading.get() -> {
                MediationUtils.log(LogLevel.DEBUG, "$adFormat - Ad Handler - The loading is already running")
                // if no load callback is pending
                if (!loadCallbackPending.get()) {
                    // check if there are any available ads
                    val bestAdAvailable = getBestAdAvailable(true, false)
                    if (bestAdAvailable != null) {
                        // Example: a second loadAd arrives after the session already reported and
                        // unit A is ready; the listener gets onAdLoaded with A's info again.
                        sendCallback {
                            adEventListener?.onAdLoaded(bestAdAvailable.currentAdInfo)
                        }
                    } else {
                        // else add the callback to the pending status
                        loadCallbackPending.set(true)
                    }
                }
                // In the other branch, the pending flag is re-armed, so the next unit success in
                // this session is forwarded.
                false
            }

            !MAdsSDK.isInitialized() -> {
                sendCallback {
                    adEventListener?.onAdLoadFailed(
                        MediationAdInfo(),
                        "$adFormat - Ad Handler - The MAds SDK has been not initialized.",
                    )
                }
                false
            }

            else -> {
                val allAdUnitIds = getAllAdUnitIds()
                if (allAdUnitIds.isEmpty()) {
                    sendCallback {
                        adEventListener?.onAdLoadFailed(
                            MediationAdInfo(),
                            "$adFormat - Ad Handler - The MAds SDK has been initialized with no AdUnitIds.",
                        )
                    }
                    false
                } else {
                    // Units must exist before isShowing, which returns false on an empty list.
                    prepareAdUnits(allAdUnitIds)
                    if (isShowing()) {
                        sendCallback {
                            adEventListener?.onAdLoadFailed(
                                MediationAdInfo(),
                                "$adFormat - Ad Handler - The load Ad can't start while there is an Ad being shown.",
                            )
                        }
                        false
                    } else {
                        true
                    }
                }
            }
        }
    }

    /**
     * Builds units only while the list is empty, so ids added to the config later are ignored
     * until release empties it. With no current manager it returns and leaves the list empty.
     */
    fun prepareAdUnits(allAdUnitIds: List<String>) {
        if (adUnits.isEmpty()) {
            val mediationManager = MediationController.currentManager ?: return
            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Ad Handler - Preparing AdUnitIds")
            resetAdUnits()
            allAdUnitIds.forEach { adUnitId ->
                addAdUnit(getAdUnitInternal(mediationManager, adUnitId))
            }
        }
    }

    open fun getAllAdUnitIds(): List<String> {
        return Configs.getAllAdUnitIds(adFormat)
    }

    /**
     * Scans ready units, skipping post-bid ones unless includePostBidAdUnit is true, and keeps a
     * unit only if its revenue is strictly greater than the current best. Example: A ready at 0.5,
     * B at 0.8, post-bid C at 1.2 gives C with true and B with false. Returns null when nothing
     * qualifies; logs only gates the debug messages.
     */
    open fun getBestAdAvailable(
        includePostBidAdUnit: Boolean,
        logs: Boolean
    ): ABaseMediationAd? {
        val logIfEnabled: (String) -> Unit = { msg ->
            if (logs) {
                MediationUtils.log(LogLevel.DEBUG, msg)
            }
        }
        var highestRevenueAd: ABaseMediationAd? = null

        for (mediationAd in adUnits) {
            if (mediationAd.isReady() && (!mediationAd.isPostBidAdUnit || includePostBidAdUnit)) {
                val adUnitType = mediationAd.adUnitTypeName
                val currentBest = highestRevenueAd
                // The first qualifying unit is taken without comparison or log.
                if (currentBest == null) {
                    highestRevenueAd = mediationAd
                } else if (mediationAd.currentAdInfo.revenue > currentBest.currentAdInfo.revenue) {
                    logIfEnabled(
                        "$adFormat - Ad Handler - Comparing Available $adUnitType Ad - $adUnitType AdUnitId: ${mediationAd.adUnitId} - ${mediationAd.currentAdInfo.revenue} > ${currentBest.adUnitId} - ${currentBest.currentAdInfo.revenue}",
                    )
                    highestRevenueAd = mediationAd
                } else {
                    logIfEnabled(
                        "$adFormat - Ad Handler - Comparing Available $adUnitType Ad - Standard AdUnitId: ${currentBest.adUnitId} - ${currentBest.currentAdInfo.revenue} > ${mediationAd.adUnitId} - ${mediationAd.currentAdInfo.revenue}",
                    )
                }
            }
        }
        logIfEnabled(
            "$adFormat - Ad Handler - Best Ad Available - ${highestRevenueAd?.adUnitTypeName ?: "Standard"} - AdUnitId: ${highestRevenueAd?.adUnitId ?: "No fill"} - Network: ${highestRevenueAd?.currentAdInfo?.networkName} - Revenue: ${highestRevenueAd?.currentAdInfo?.revenue ?: 0.0}",
        )
        return highestRevenueAd
    }

    /**
     * Returns 0.0 when no unit is ready, the same value as a ready ad with zero revenue.
     */
    final override fun getBestAdValue(): Double {
        return getBestAdAvailable(true, true)?.currentAdInfo?.revenue ?: 0.0
    }

    /**
     * Post-bid unit excluded, so this is the best revenue among standard units alone.
     */
    internal fun getBestAvailableStandardAdRevenue(): Double {
        return getBestAdAvailable(false, false)?.currentAdInfo?.revenue ?: 0.0
    }

    internal fun getPostBidAdUnit(): ABaseMediationAd? {
        return postBidAd
    }

    override fun isLoading(): Boolean {
        return loading.get()
    }

    /**
     * Any one ready unit, post-bid included, makes the handler ready.
     */
    final override fun isReady(): Boolean {
        if (adUnits.isEmpty()) {
            return false
        }
        adUnits.forEach { mediationAd ->
            if (mediationAd.isReady()) {
                return true
            }
        }
        return false
    }

    override fun isShowing(): Boolean {
        if (adUnits.isEmpty()) {
            return false
        }
        adUnits.forEach { mediationAd ->
            if (mediationAd.isShowing()) {
                return true
            }
        }
        return false
    }

    internal fun setEventListener(newAdEventListener: IMediationAdEventListener) {
        adEventListener = newAdEventListener
    }

    /**
     * Arms loadCallbackPending so that the session's first result reaches the listener. It touches
     * the plain adUnitLoaded map, so it must run on the single-task queue.
     */
    fun initiateLoadingSession() {
        adUnitLoaded.clear()
        loading.set(true)
        loadCallbackPending.set(true)
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Ad Handler - Start loading session")
    }

    override fun loadAd(loadParameters: AAdLoadParameters) {
        singleTaskBlock {
            if (!canLoadAd()) {
                return@singleTaskBlock
            }
            // Example: A is ready and B is not. The loop stops at B, a session starts, and loadAd
            // is called on both A and B.
            var alreadyLoadedAds = true
            // Check if there is an Ad already Loaded
            for (mediationAd in adUnits) {
                // If there is at least one ad Unit that is not loaded already then load all
                if (!mediationAd.isReady()) {
                    alreadyLoadedAds = false
                    break
                }
            }
            // Every unit is ready, or the list is empty. No session starts; the best ad is
            // reported, and nothing is sent when there is none.
            if (alreadyLoadedAds) {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "${this.adFormat} - Ad Handler - All Ads are ready - Loading session hasn't started.",
                )
                // notify the existing ad found
                val bestAdAvailable = getBestAdAvailable(true, true)
                if (bestAdAvailable != null) {
                    sendCallback {
                        adEventListener?.onAdLoaded(bestAdAvailable.currentAdInfo)
                    }
                }
                return@singleTaskBlock
            } else {
                initiateLoadingSession()
                // Load all Ads
                adUnits.forEach { mediationAd ->
                    MediationUtils.log(
                        LogLevel.DEBUG,
                        "$adFormat - Ad Handler - Load Ad Enqueued - ${mediationAd.adUnitTypeName} - AdUnitId: ${mediationAd.adUnitId}",
                    )
                    mediationAd.loadAd(AdLoadParameters())
                }
            }
        }
    }

    override fun showAd(showParameters: AdShowParameters) {
        singleTaskBlock {
            // Any unit showing blocks a new show. A repeat from the same entryPointId returns
            // without any callback.
            for (mediationAd in adUnits) {
                if (mediationAd.isShowing()) {
                    // fail unless the show request comes from the same entryPointId, which is discarded silently
                    if (mediationAd.currentEntryPointId != showParameters.entryPointId) {
                        onAdShowFailed(
                            MediationAdInfo(),
                            "Ad Handler - Unable to Show an Ad while showing another",
                            showParameters.entryPointId,
                        )
                    }
                    return@singleTaskBlock
                }
            }
            MediationUtils.log(
                LogLevel.DEBUG,
                "${this.adFormat} - Ad Handler - Showing the Best Ad available",
            )
            // Post-bid units compete here too, so the highest-revenue ready unit of any kind is
            // shown.
            val bestAdAvailable = getBestAdAvailable(true, true)
            if (bestAdAvailable != null) {
                bestAdAvailable.showAd(showParameters)
            } else {
                onAdShowFailed(
                    MediationAdInfo(),
                    "Ad Handler - No Ad Available to show",
                    showParameters.entryPointId,
                )
            }
        }
    }

    /**
     * Ready units keep their fill and loading units keep their request; only idle units are
     * destroyed.
     */
    override fun destroyAd() {
        singleTaskBlock {
            // destroy the ABaseMediationAd that are neither ready nor loading
            adUnits.forEach {
                if (!it.isReady() && !it.isLoading()) {
                    it.destroyAd()
                }
            }
        }
    }

    /**
     * Clears session state and the listener, destroys every unit, and empties the list. The next
     * loadAd rebuilds units through prepareAdUnits, and setEventListener must be called again
     * before results can reach anyone.
     */
    final override fun release() {
        singleTaskBlock {
            MediationUtils.log(
                LogLevel.DEBUG,
                "${this.adFormat} - Ad Handler - Releasing All AdHandler Resources",
            )
            loading.set(false)
            loadCallbackPending.set(false)
            adUnitLoaded.clear()
            adEventListener = null
            BaseAdLoadQueue.clear(adFormat)
            adUnits.forEach {
                it.destroyAd()
            }
            resetAdUnits()
        }
    }

    /* --------------------------- IMediationEvent ----------------------- */
    override fun onAdLoaded(adInfo: MediationAdInfo) {
        singleTaskBlock {
            if (!loading.get()) {
                return@singleTaskBlock
            }
            adUnitLoaded[adInfo.adUnitId] = true
            // Check if there are no more ADs pending of being loaded
            finishLoadingSessionIfDone()
            // If the load callback was already sent
            if (!loadCallbackPending.get()) {
                return@singleTaskBlock
            }
            loadCallbackPending.set(false)
            sendCallback {
                adEventListener?.onAdLoaded(adInfo)
            }
        }
    }

    /**
     * A failure is forwarded only when every unit has reported and no result was sent yet.
     * Example: A fails, then B fails, and the listener gets B's info and error. If A fails and B
     * succeeds, only the success is forwarded.
     */
    override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) {
        singleTaskBlock {
            if (!loading.get()) {
                return@singleTaskBlock
            }
            adUnitLoaded[adInfo.adUnitId] = true
            // Check if there are no more ADs pending of being loaded
            finishLoadingSessionIfDone()
            // If there are still pending AdUnits to check
            for (mediationAd in adUnits) {
                val isLoaded = adUnitLoaded[mediationAd.adUnitId]
                if (isLoaded != true) {
                    return@singleTaskBlock
                }
            }
            // If the load callback was already sent
            if (!loadCallbackPending.get()) {
                return@singleTaskBlock
            }
            loadCallbackPending.set(false)
            sendCallback {
                adEventListener?.onAdLoadFailed(adInfo, error)
            }
        }
    }

    /**
     * Show events bypass the single-task queue and go straight to the main thread, so they are not
     * ordered against queued loads or shows.
     */
    final override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback {
            adEventListener?.onAdShown(adInfo, entryPointId)
        }
    }

    final override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) {
        sendCallback {
            adEventListener?.onAdShowFailed(adInfo, error, entryPointId)
        }
    }

    final override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback {
            adEventListener?.onAdClicked(adInfo, entryPointId)
        }
    }

    final override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback {
            adEventListener?.onAdDismissed(adInfo, entryPointId)
        }
    }

    final override fun onAdImpressionRegistered(
        adInfo: MediationAdInfo,
        impressionData: ImpressionData,
        entryPointId: String,
    ) {
        sendCallback {
            adEventListener?.onAdImpressionRegistered(adInfo, impressionData, entryPointId)
        }
    }

    /**
     * With an empty adUnits list the loop finds nothing missing, and the session ends at once.
     */
    fun finishLoadingSessionIfDone() {
        for (mediationAd in adUnits) {
            val isLoaded = adUnitLoaded[mediationAd.adUnitId]
            if (isLoaded != true) {
                return
            }
        }
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Ad Handler - Finishing loading session - SessionId: $loading",
        )
        loading.set(false)
    }
}
