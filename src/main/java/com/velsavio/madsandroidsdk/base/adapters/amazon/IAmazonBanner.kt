package com.velsavio.madsandroidsdk.base.adapters.amazon

import com.velsavio.madsandroidsdk.base.AdFormat

interface IAmazonBanner : IAmazonBaseAd {
    /**
     * Fixes the format to Banner, so implementers don't override getAdFormat.
     */
    override fun getAdFormat() = AdFormat.Banner
}
