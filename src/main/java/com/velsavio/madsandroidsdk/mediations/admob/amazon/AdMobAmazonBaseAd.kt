/*
 * Base for the Amazon ads mediated through AdMob. setAdMobRequest logs the call and then attaches
 * the bundle from the subclass's createRequestBundle to an AdMob request builder, keyed by the APS
 * custom event class.
 */
package com.velsavio.madsandroidsdk.mediations.admob.amazon

import android.os.Bundle

import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.google.android.gms.ads.AdRequest
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBaseAd
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

abstract class AdMobAmazonBaseAd: IAdMobAmazonBaseAd
{
    abstract fun createRequestBundle(): Bundle

    override fun setAdMobRequest(request: Any): Any? {
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Adding Amazon Request Bundle - Amazon AdUnit: $amazonAdUnitId"
        )

        // The request must be an AdRequest.Builder, or the cast throws. The same builder comes
        // back so the caller can keep chaining or build it.
        return (request as AdRequest.Builder)
            .addNetworkExtrasBundle(APSAdMobCustomEvent::class.java, createRequestBundle())
    }
}
