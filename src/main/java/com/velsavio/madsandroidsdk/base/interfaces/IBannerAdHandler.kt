/*
 * Banner handler contract whose adFormat defaults to AdFormat.Banner.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat

interface IBannerAdHandler : IBaseBannerAdHandler {

    override val adFormat: AdFormat
        get() = AdFormat.Banner

}
