/*
 * Concrete AdMob banner: all behaviour comes from AbstractAdMobBanner, with IMediationAdBanner
 * added as its type.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

class AdMobBanner(
    adUnitId: String,
    adEventListener: IMediationAdBannerEventListener
) : AbstractAdMobBanner(adUnitId, adEventListener), IMediationAdBanner
