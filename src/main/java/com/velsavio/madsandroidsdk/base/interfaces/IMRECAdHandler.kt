/*
 * Banner handler contract whose adFormat defaults to AdFormat.MREC.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat

interface IMRECAdHandler : IBaseBannerAdHandler {

    override val adFormat: AdFormat
        get() = AdFormat.MREC

}
