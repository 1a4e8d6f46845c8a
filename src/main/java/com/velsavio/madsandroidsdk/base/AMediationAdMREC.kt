package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

/**
 * Abstract base class for Medium Rectangle (MREC) ads.
 *
 * Like [AMediationAdBanner], this implementation extends [ABaseMediationAdBanner].
 *
 * @param adUnitId Network-specific MREC unit ID.
 * @param adEventListener Listener for banner/MREC events.
 */
public abstract class AMediationAdMREC(
    adUnitId: String,
    adEventListener: IMediationAdBannerEventListener
): ABaseMediationAdBanner(adUnitId, adEventListener), IMediationAdMREC
