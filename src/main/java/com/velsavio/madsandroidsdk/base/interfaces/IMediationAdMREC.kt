/*
 * Banner ad contract whose adFormat defaults to AdFormat.MREC.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat

interface IMediationAdMREC : IBaseMediationAdBanner {

    override val adFormat: AdFormat
        get() = AdFormat.MREC

}
