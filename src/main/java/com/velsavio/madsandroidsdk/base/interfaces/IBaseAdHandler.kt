/*
 * Contract shared by ad handlers: state queries, best ad value, release and destroy, and show and
 * load. Calling loadAd without arguments passes a fresh AdLoadParameters.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters

interface IBaseAdHandler {

    val adFormat: AdFormat

    fun isReady(): Boolean

    fun isShowing(): Boolean

    fun isLoading(): Boolean

    fun getBestAdValue(): Double

    fun release()

    fun destroyAd()

    fun showAd(showParameters: AdShowParameters)

    fun loadAd(loadParameters: AAdLoadParameters = AdLoadParameters())

}
