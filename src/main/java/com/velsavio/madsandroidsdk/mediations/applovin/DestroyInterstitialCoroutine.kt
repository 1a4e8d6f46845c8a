/*
 * Releases an AppLovin interstitial by detaching its listeners, destroying it and clearing the
 * reference, and does nothing if none is held.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

internal fun AppLovinInterstitialAd.destroyInterstitial() {
    interstitialAd?.apply {
        setListener(null)
        setRevenueListener(null)
        destroy()
        interstitialAd = null
    }
}
