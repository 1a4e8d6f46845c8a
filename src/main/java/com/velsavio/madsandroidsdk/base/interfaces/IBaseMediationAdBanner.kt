package com.velsavio.madsandroidsdk.base.interfaces

import android.util.Size
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters

/**
 * A banner or MREC ad unit: a view that is shown, hidden and shown again.
 */
interface IBaseMediationAdBanner : IBaseMediationAd {
    /** Displaying or hidden */
    fun isActive(): Boolean

    fun isVisible(): Boolean

    fun setVisible(value: Boolean)

    /** The drawn size, in dp */
    fun getBannerSize(): Size

    fun loadAd(loadParameters: BannerLoadParameters)

    fun showAd(showParameters: BannerShowParameters)
}
