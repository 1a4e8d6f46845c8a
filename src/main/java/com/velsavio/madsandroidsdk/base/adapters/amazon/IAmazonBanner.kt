package com.velsavio.madsandroidsdk.base.adapters.amazon

import com.velsavio.madsandroidsdk.base.AdFormat

interface IAmazonBanner : IAmazonBaseAd {
    /**
     * Fixes the format to Banner, so implementers don't override adFormat.
     */
    override val adFormat: AdFormat
        get() = AdFormat.Banner
}
