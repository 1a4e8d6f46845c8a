package com.velsavio.madsandroidsdk.base.adapters.amazon

import android.content.Context

interface IAppLovinAmazonBanner : IAmazonBanner {
    /**
     * Loads the bid for a banner of this size; the listener is the one of
     * IAppLovinAmazonBaseAd.loadAd.
     */
    fun loadAd(
        context: Context,
        width: Int,
        height: Int,
        listener: (Boolean?, Any) -> Unit
    )
}
