package com.velsavio.madsandroidsdk.utils

/**
 * A banner offset, in pixels.
 */
class BannerOffset(
    var top: Int = 0,
    var left: Int = 0
)
