package com.velsavio.madsandroidsdk.base.adapters.amazon

import android.content.Context

interface IAppLovinAmazonBanner : IAmazonBanner {
    /**
     * The listener gets a success flag and an untyped result. It is nullable, so it may be
     * omitted.
     */
    fun loadAd(
        context: Context,
        width: Int,
        height: Int,
        listener: ((Boolean, Any?) -> Unit)?
    )
}
