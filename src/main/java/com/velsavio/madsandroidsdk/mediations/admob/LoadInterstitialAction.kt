/*
 * Starts an asynchronous interstitial load. The request carries the rdp extra only when
 * AdMobConsent.rdpEnabled is true, and the owner's Amazon ad may replace the builder. The result
 * arrives through the owner's loadCallback.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd

class LoadInterstitialAction(
    private val owner: AdMobInterstitialAd,
    private val context: Context
) {
    fun execute() {
        val extras = Bundle()
        if (AdMobConsent.rdpEnabled == true) {
            extras.putInt("rdp", 1)
        }
        var adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        adRequest = owner.amazonAd?.setAdMobRequest(adRequest) as? AdRequest.Builder ?: adRequest
        InterstitialAd.load(context, owner.adUnitId, adRequest.build(), owner.loadCallback)
    }
}
