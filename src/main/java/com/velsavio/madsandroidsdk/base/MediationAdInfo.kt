package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.mediation.Network

/**
 * An ad information
 *
 * @property networkName Network display name.
 * @property networkPlacement Network placement that is the network id that is given.
 * @property revenue The ad revenue.
 */
public class MediationAdInfo(
    public val adUnitId: String,
    public val requestId: String = "",
    public val postBidPercentage: Double? = null,
    network: String? = null,
    public val networkPlacement: String = "",
    adRevenue: Double = 0.0
) {
    /**
     * A null or empty network becomes "unknown" and is never resolved. Any other value goes
     * through Network.resolveNetworkName.
     */
    public val networkName: String = if (network.isNullOrEmpty()) "unknown"
    else Network.resolveNetworkName(network)

    /**
     * Defaults to 0.0. Only code in this module can overwrite it.
     */
    public var revenue: Double = adRevenue
        internal set

    public constructor(): this("")

    /**
     * A null placement becomes "" and a null revenue 0.0. postBidPercentage stays null when baseAd
     * has no postBidHandler.
     */
    public constructor(
        baseAd: ABaseMediationAd,
        networkName: String? = null,
        networkPlacement: String? = null,
        revenue: Double? = null
    ): this(
        adUnitId = baseAd.adUnitId,
        requestId = baseAd.requestId,
        postBidPercentage = baseAd.postBidHandler?.currentPostBidPercentage,
        network = networkName,
        networkPlacement = networkPlacement ?: "",
        adRevenue = revenue ?: 0.0
    )

    public companion object
}
