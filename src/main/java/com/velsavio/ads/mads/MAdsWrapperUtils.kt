/*
 * Converts integer codes into MAds banner enums, and ad formats into integer ids; unknown codes
 * yield null so callers can detect them.
 */
package com.velsavio.ads.mads

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerSizeType

class MAdsWrapperUtils {

    companion object {
        /**
         * Only 0 and 1 are recognised; 2 returns null.
         */
        internal fun getBannerSizeType(sizeType: Int): BannerSizeType? {
            return when (sizeType) {
                0 -> BannerSizeType.STANDARD
                1 -> BannerSizeType.ADAPTIVE

                else -> null
            }
        }

        /**
         * The when has no else branch, so a new AdFormat value fails to compile until it gets an
         * id here.
         */
        internal fun getAdFormatIdFromAdFormat(adFormat: AdFormat): Int {
            return when (adFormat) {
                AdFormat.Banner -> 1
                AdFormat.Interstitial -> 2
                AdFormat.RewardedVideo -> 4
                AdFormat.MREC -> 5
            }
        }



        /**
         * Ids 0 to 6 run through the top row, center, then the bottom row; anything else returns
         * null.
         */
        internal fun getBannerPositionfromId(bannerPositionId: Int): BannerPosition? {
            return when (bannerPositionId) {
                0 -> BannerPosition.TOP_START
                1 -> BannerPosition.TOP_CENTER_HORIZONTAL
                2 -> BannerPosition.TOP_END
                3 -> BannerPosition.CENTER
                4 -> BannerPosition.BOTTOM_START
                5 -> BannerPosition.BOTTOM_CENTER_HORIZONTAL
                6 -> BannerPosition.BOTTOM_END

                else -> null
            }
        }

    }
}
