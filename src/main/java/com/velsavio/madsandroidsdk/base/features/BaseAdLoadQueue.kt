/*
 * Runs ad loads one at a time per format, for interstitials and rewarded videos only. Each format
 * has its own list of pending load lambdas and a flag in runningByFormat. enqueueLoadProcess adds
 * a process and then tries to start it. runNextLoadProcess pops the front process only when no
 * load of that format is running. The load keeps the format busy until releaseLoadProcess clears
 * the flag and starts the next one. Every member locks this object, so the load lambda runs while
 * the lock is held.
 */
package com.velsavio.madsandroidsdk.base.features

import com.velsavio.madsandroidsdk.base.AdFormat

object BaseAdLoadQueue {
    class LoadAdProcess(
        val highPriority: Boolean,
        val load: () -> Unit
    )

    // High priority processes jump to the front of their format's queue
    @Synchronized
    fun addLoadProcess(adFormat: AdFormat, loadAdProcess: LoadAdProcess) {
        /**
         * The Banner and MREC branches yield a discarded null, so processes for those formats are
         * dropped and never queued.
         */
        when (adFormat) {
            AdFormat.Interstitial -> {
                if (loadAdProcess.highPriority) {
                    interstitialQueue.add(0, loadAdProcess)
                } else {
                    interstitialQueue.add(loadAdProcess)
                }
            }
            AdFormat.RewardedVideo -> {
                if (loadAdProcess.highPriority) {
                    rewardedVideoQueue.add(0, loadAdProcess)
                } else {
                    rewardedVideoQueue.add(loadAdProcess)
                }
            }
            AdFormat.Banner -> {
                null
            }
            AdFormat.MREC -> {
                null
            }
        }
    }

    @Synchronized
    fun runNextLoadProcess(adFormat: AdFormat) {
        // A format with no entry yet counts as idle, so the first process for it can start.
        if (runningByFormat[adFormat] != true) {
            val loadQueue = when (adFormat) {
                AdFormat.Interstitial -> {
                    interstitialQueue
                }
                AdFormat.RewardedVideo -> {
                    rewardedVideoQueue
                }
                AdFormat.Banner -> {
                    null
                }
                AdFormat.MREC -> {
                    null
                }
            }
            if (loadQueue?.isNotEmpty() == true) {
                // The flag is set before invoking, so a load that enqueues again on the same
                // thread, where the reentrant lock lets it in, only queues.
                runningByFormat[adFormat] = true
                // The load runs on the caller's thread. The format stays busy until
                // releaseLoadProcess or clear resets the flag.
                loadQueue.removeAt(0).load.invoke()
            }
        }
    }

    @Synchronized
    internal fun enqueueLoadProcess(adFormat: AdFormat, highPriority: Boolean, load: () -> Unit) {
        addLoadProcess(adFormat, LoadAdProcess(highPriority, load))
        runNextLoadProcess(adFormat)
    }

    @Synchronized
    internal fun clear(adFormat: AdFormat) {
        when (adFormat) {
            AdFormat.Interstitial -> interstitialQueue.clear()
            AdFormat.RewardedVideo -> rewardedVideoQueue.clear()
            AdFormat.Banner -> {}
            AdFormat.MREC -> {}
        }
        // This frees the format but starts nothing. The next enqueue or release starts the next
        // process.
        runningByFormat[adFormat] = false
    }

    @Synchronized
    internal fun isRunningLoadProcess(adFormat: AdFormat) = runningByFormat[adFormat] ?: false

    @Synchronized
    internal fun releaseLoadProcess(adFormat: AdFormat) {
        runningByFormat[adFormat] = false
        runNextLoadProcess(adFormat)
    }

    @Synchronized
    internal fun resetAllLoadQueue() {
        interstitialQueue.clear()
        rewardedVideoQueue.clear()
        // With the map empty, every format counts as idle.
        runningByFormat.clear()
    }

    private val interstitialQueue = mutableListOf<LoadAdProcess>()
    private val rewardedVideoQueue = mutableListOf<LoadAdProcess>()
    private val runningByFormat = mutableMapOf<AdFormat, Boolean>()
}
