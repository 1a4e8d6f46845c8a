/*
 * Models the three kinds of ad unit settings as one sealed type. Callers can read the load timeout
 * and Amazon ids from any kind through the base type, but fields such as preloadBuffer exist only
 * on one kind and need a type check.
 */
package com.velsavio.madsandroidsdk.config

/**
 * Settings of one configured ad unit, timeouts in milliseconds. Each kind carries only what its
 * units use; the rest reads as null.
 */
internal sealed class AdUnitConfig {
    abstract val loadTimeout: Long
    abstract val amazonAdUnitId: String?
    abstract val amazonBannerAdUnitId: String?
    abstract val amazonLeaderAdUnitId: String?
    open val retryLimit: Int? get() = null
    /**
     * Only AdMob units override this; Amazon and post-bid units read the base null.
     */
    open val preloadTimeout: Long? get() = null
    /**
     * Only post-bid units set this, and even there it may be null.
     */
    open val priceFloorPercentages: List<Double>? get() = null
}

/**
 * Only this kind has a preload buffer and a preload timeout.
 */
internal data class AdMobAdUnitConfig(
    override val retryLimit: Int,
    override val loadTimeout: Long,
    val preloadBuffer: Int,
    override val preloadTimeout: Long,
    override val amazonAdUnitId: String?,
    override val amazonBannerAdUnitId: String?,
    override val amazonLeaderAdUnitId: String?,
) : AdUnitConfig()

internal data class AmazonAdUnitConfig(
    override val retryLimit: Int,
    override val loadTimeout: Long,
    override val amazonAdUnitId: String?,
    override val amazonBannerAdUnitId: String?,
    override val amazonLeaderAdUnitId: String?,
) : AdUnitConfig()

/**
 * Has no retry limit, so the base null stands for these units.
 */
internal data class PostBidAdUnitConfig(
    override val loadTimeout: Long,
    override val priceFloorPercentages: List<Double>?,
    override val amazonAdUnitId: String?,
    override val amazonBannerAdUnitId: String?,
    override val amazonLeaderAdUnitId: String?,
) : AdUnitConfig()
