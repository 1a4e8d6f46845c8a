/*
 * Shows the owner's loaded interstitial, attaching its full-screen and paid callbacks just before
 * show; with no loaded ad it reports a show failure instead.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

class ShowInterstitialAction(
    private val scope: CoroutineScope,
    private val owner: AdMobInterstitialAd,
    private val activity: Activity
) {
    fun execute() {
        val currentAd = owner.interstitialAd
            ?: return owner.onAdShowFailed(owner.currentLoadedAdInfo, " The ad is not ready to be displayed")
        currentAd.fullScreenContentCallback = owner.fullScreenCallback
        currentAd.onPaidEventListener = owner.paidEventListener
        currentAd.show(activity)
    }
}
