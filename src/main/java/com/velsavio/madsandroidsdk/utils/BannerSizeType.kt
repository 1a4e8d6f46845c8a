package com.velsavio.madsandroidsdk.utils

/**
 * STANDARD takes the default size of the format; ADAPTIVE lets the network size the banner to a
 * width.
 */
enum class BannerSizeType {
    STANDARD,
    ADAPTIVE;

    companion object {
        fun getDefaultBannerSizeType() = STANDARD
    }
}
