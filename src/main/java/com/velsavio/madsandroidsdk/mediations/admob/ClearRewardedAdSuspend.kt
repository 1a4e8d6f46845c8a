package com.velsavio.madsandroidsdk.mediations.admob

/** Clears the rewarded ad's callbacks and releases it; yields null when there is no ad. */
class ClearRewardedAdSuspend(private val owner: AdMobRewardedVideo) {
  suspend operator fun invoke(): Unit? {
    val ad = owner.rewardedAd ?: return null
    // Verification options and callbacks are detached before the reference is dropped, so the
    // released ad no longer reaches the owner.
    ad.setServerSideVerificationOptions(null)
    ad.fullScreenContentCallback = null
    ad.onPaidEventListener = null
    owner.rewardedAd = null
    // A non-null result tells the caller an ad was actually cleared.
    return Unit
  }
}
