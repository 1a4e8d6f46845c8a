package com.velsavio.madsandroidsdk.base

/**
 * The ad formats that MAds hands out a handler for.
 */
enum class AdFormat {
    Banner,
    Interstitial,
    RewardedVideo,
    MREC
}
