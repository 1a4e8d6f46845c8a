package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener

/**
 * Abstract base class for network interstitial ads.
 *
 * Builds on [ABaseMediationAd] and passes events to an [IMediationAdEventListener].
 *
 * @param adUnitId Network-specific ad unit identifier.
 * @param adEventListener Listener to receive interstitial event callbacks.
 */
public abstract class AMediationAdInterstitial(
    adUnitId: String,
    adEventListener: IMediationAdEventListener
): ABaseMediationAd(adUnitId, adEventListener), IMediationAdInterstitial
