/*
 * Builds an AdRequest with AdMobAdapter network extras and starts RewardedAd.load, letting the
 * owner's Amazon ad adjust the builder when one exists. The result is not returned; it arrives
 * later through the owner's loadListener.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd

/** Builds the ad request and loads one rewarded ad. */
class LoadRewardedAdSuspend(
    private val owner: AdMobRewardedVideo,
    private val context: Context,
) {
  suspend operator fun invoke() {
    val networkExtrasBundle = Bundle()
    val rdpEnabled = AdMobConsent.rdpEnabled
    // A null consent flag counts as false, so the "rdp" extra is set to 1 only when the flag is
    // explicitly true.
    if (rdpEnabled != null && rdpEnabled) {
      networkExtrasBundle.putInt("rdp", 1)
    }
    val admobRequestBuilder =
      AdRequest.Builder()
        .addNetworkExtrasBundle(
          AdMobAdapter::class.java,
          networkExtrasBundle,
        )

    owner.amazonAd?.let { amazonAd ->
      (amazonAd.setAdMobRequest(admobRequestBuilder) as? AdRequest.Builder)?.let {
        RewardedAd.load(
          context,
          owner.adUnitId,
          it.build(),
          owner.loadListener,
        )
        // Returning here stops a second load of the same unit by the plain request below.
        return
      }
    }

    RewardedAd.load(
      context,
      owner.adUnitId,
      admobRequestBuilder.build(),
      owner.loadListener,
    )
  }
}
