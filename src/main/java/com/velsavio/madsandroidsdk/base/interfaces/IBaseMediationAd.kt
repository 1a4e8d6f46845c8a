/*
 * One network ad unit. ABaseMediationAd implements it as a state machine: isReady needs the Ready
 * state and a loaded network ad, while isLoading and isShowing each check one state.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters

/**
 * One network ad unit, as a mediation manager hands it out.
 */
interface IBaseMediationAd {
    val adFormat: AdFormat

    val adUnitId: String

    /**
     * In ABaseMediationAd this is replaced with a fresh info each time a load starts.
     */
    val currentAdInfo: MediationAdInfo

    fun isReady(): Boolean

    fun isLoading(): Boolean

    fun isShowing(): Boolean

    fun loadAd(loadParameters: AAdLoadParameters)

    fun showAd(showParameters: AdShowParameters)

    fun destroyAd()
}
