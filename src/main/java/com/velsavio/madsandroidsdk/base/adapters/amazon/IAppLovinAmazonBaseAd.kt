package com.velsavio.madsandroidsdk.base.adapters.amazon

import android.content.Context

interface IAppLovinAmazonBaseAd : IAmazonBaseAd {
    /**
     * Loads the Amazon bid. The listener gets true and the response on success, false and the
     * error on failure, or null and the earlier result when one was already received.
     */
    fun loadAd(context: Context, listener: (Boolean?, Any) -> Unit)
}
