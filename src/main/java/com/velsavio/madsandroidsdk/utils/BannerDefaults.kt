/*
 * Pairs each standard banner format with its dp size from BannerUtils.
 */
package com.velsavio.madsandroidsdk.utils

import android.util.Size

/**
 * The standard banner sizes, in dp.
 */
enum class BannerDefaults(val width: Int, val height: Int) {
    BANNER(BannerUtils.BANNER_WIDTH, BannerUtils.BANNER_HEIGHT),
    LEADERBOARD(BannerUtils.LEADERBOARD_WIDTH, BannerUtils.LEADERBOARD_HEIGHT),
    MREC(BannerUtils.MREC_BANNER_WIDTH, BannerUtils.MREC_BANNER_HEIGHT);

    /**
     * Recomputed from the dp values on every read.
     */
    val sizeInPixels: Size
        get() = Size(BannerUtils.dpToPx(width), BannerUtils.dpToPx(height))
}
