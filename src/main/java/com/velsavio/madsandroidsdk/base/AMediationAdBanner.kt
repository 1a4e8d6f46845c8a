package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

/**
 * Abstract base class for banner implementations.
 *
 * Extends [ABaseMediationAdBanner] and implements [IMediationAdBanner].
 *
 * @param adUnitId Ad unit identifier.
 * @param adEventListener Callback listener for banner-specific events.
 */
public abstract class AMediationAdBanner(
    adUnitId: String,
    adEventListener: IMediationAdBannerEventListener
): ABaseMediationAdBanner(adUnitId, adEventListener), IMediationAdBanner
