/*
 * Banner ad contract whose adFormat defaults to AdFormat.Banner.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat

interface IMediationAdBanner : IBaseMediationAdBanner {

    override val adFormat: AdFormat
        get() = AdFormat.Banner

}
