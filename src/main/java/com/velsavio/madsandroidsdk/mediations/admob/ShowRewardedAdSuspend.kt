/*
 * Shows the owner's loaded rewarded ad after attaching server-side verification options, the
 * display callback and the paid listener. If no ad is loaded, show failure is reported for the
 * current load info and nothing is displayed. Reward events go to the owner's
 * rewardEarnedListener.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.velsavio.madsandroidsdk.parameters.AdShowParameters

/** Configures server-side verification and callbacks, then shows the rewarded ad. */
class ShowRewardedAdSuspend(
    private val owner: AdMobRewardedVideo,
    private val parameters: AdShowParameters,
    private val activity: Activity,
) {
  suspend operator fun invoke() {
    val ad = owner.rewardedAd
    if (ad == null) {
      owner.onAdShowFailed(owner.currentLoadedAdInfo, " The ad is not ready to be displayed")
      return
    }
    // Only the first value of the reward token map becomes custom data; a null or empty token
    // gives an empty string.
    val customData = parameters.rewardToken?.values?.firstOrNull() ?: ""
    val options =
      ServerSideVerificationOptions.Builder()
        .setUserId(AdMobMediationManager.currentUserId)
        .setCustomData(customData)
        .build()
    ad.setServerSideVerificationOptions(options)
    ad.fullScreenContentCallback = owner.showListener
    ad.onPaidEventListener = owner.paidEventListener
    ad.show(activity, owner.rewardEarnedListener)
  }
}
