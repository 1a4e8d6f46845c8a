package com.velsavio.madsandroidsdk.base.adapters.amazon

interface IAdMobAmazonBaseAd : IAmazonBaseAd {
    /**
     * Adds the Amazon bid to an AdMob request builder and returns the builder. Typed Any, so
     * callers need no AdMob types.
     */
    fun setAdMobRequest(request: Any): Any?
}
