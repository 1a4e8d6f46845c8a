/*
 * Detaches an interstitial's callbacks and drops the owner's reference; does nothing when no ad is
 * held.
 */
package com.velsavio.madsandroidsdk.mediations.admob

class DestroyInterstitialAction(private val owner: AdMobInterstitialAd) {
    fun execute() {
        val interstitial = owner.interstitialAd ?: return
        interstitial.fullScreenContentCallback = null
        interstitial.onPaidEventListener = null
        owner.interstitialAd = null
    }
}
