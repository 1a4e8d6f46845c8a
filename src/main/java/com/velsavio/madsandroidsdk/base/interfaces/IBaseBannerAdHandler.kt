package com.velsavio.madsandroidsdk.base.interfaces

import android.util.Size
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters

/**
 * The handler of a banner format (banner or MREC).
 */
interface IBaseBannerAdHandler : IBaseAdHandler {
    fun isActive(): Boolean

    fun isVisible(): Boolean

    fun setVisible(visible: Boolean)

    /** The banner's size in dp, 0 x 0 without a banner */
    fun getBannerViewSize(): Size

    fun loadAd(loadParameters: BannerLoadParameters)

    fun showAd(showParameters: BannerShowParameters)
}
