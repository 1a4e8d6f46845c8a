/*
 * An MREC ad type that takes all of its behaviour from the shared AdMob banner base.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

class AdMobMrecAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener) : AbstractAdMobBanner(adUnitId, adEventListener), IMediationAdMREC
