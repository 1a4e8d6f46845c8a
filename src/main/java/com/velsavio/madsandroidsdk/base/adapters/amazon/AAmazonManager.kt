package com.velsavio.madsandroidsdk.base.adapters.amazon

import android.content.Context
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

/**
 * Reflective loader for an Amazon adapter class. Any failure, such as a missing class, an unusable
 * first constructor or a class that isn't an AAmazonManager, is logged as "not found" and returns
 * null.
 */
abstract class AAmazonManager {
    abstract fun initialize(context: Context, amazonKey: String, debugLogs: Boolean, testMode: Boolean)

    /**
     * A null or empty unit id gives null: the format has no Amazon slot.
     */
    abstract fun getAmazonBannerAd(amazonAdUnitId: String?): IAmazonBanner?

    abstract fun getAmazonInterstitialAd(amazonAdUnitId: String?): IAmazonBaseAd?

    abstract fun getAmazonRewardedVideoAd(amazonAdUnitId: String?): IAmazonBaseAd?

    companion object {
        fun getAmazonManager(mediation: Mediation, className: String): AAmazonManager? {
            var amazon: AAmazonManager? = null
            try {
                val clazz = Class.forName(className)
                // Only the first public constructor is tried, with no arguments. Adapter classes
                // must put a usable one first.
                val constructor = clazz.constructors[0]
                amazon = constructor.newInstance() as AAmazonManager
                MediationUtils.log(LogLevel.DEBUG, "MAds SDK - $mediation - Amazon Adapter has been found.")
            } catch (e: Exception) {
                MediationUtils.log(LogLevel.DEBUG, "MAds SDK - $mediation - Amazon Adapter not found.")
            }
            return amazon
        }
    }
}
