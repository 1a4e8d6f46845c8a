/*
 * An Amazon banner that can also take an AdMob request and size.
 */
package com.velsavio.madsandroidsdk.base.adapters.amazon

interface IAdMobAmazonBanner : IAmazonBanner {
    fun setAdMobRequest(request: Any, width: Int, height: Int): Any?
}
