/*
 * Holds banner sizing and placement helpers: dp/pixel conversion from the system display metrics,
 * choosing a default banner size, and writing gravity, margins, scale and pivot onto a banner view
 * whose layout params must be FrameLayout.LayoutParams. Safe-inset and tablet lookups are cached
 * in companion fields, so the first successful answer is reused for the rest of the process.
 * setViewPosition should run before setBannerViewScale, since the pivot is chosen from the gravity
 * already stored in the view's layout params.
 */
package com.velsavio.madsandroidsdk.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import com.velsavio.madsandroidsdk.R
import com.velsavio.madsandroidsdk.base.AdFormat
import kotlin.math.roundToInt

internal abstract class BannerUtils {
    companion object {
        const val BANNER_WIDTH = 320
        const val BANNER_HEIGHT = 50
        const val LEADERBOARD_WIDTH = 728
        const val LEADERBOARD_HEIGHT = 90
        const val MREC_BANNER_WIDTH = 300
        const val MREC_BANNER_HEIGHT = 250

        /**
         * Read once on first use from the system resources rather than an activity's, so later
         * changes to the metrics are not picked up.
         */
        private val displayMetricsLazy =
            lazy { getSystemDisplayMetrics() }
        /**
         * Shared between calls and filled by getSafeInsets.
         */
        private var safeInsetsCache: BannerOffset? = null
        /**
         * Filled by isTablet only once a context has been resolved.
         */
        private var isTabletCache: Boolean? = null

        private fun getSystemDisplayMetrics(): DisplayMetrics {
            return Resources.getSystem().displayMetrics
        }

        fun dpToPx(dp: Int): Int {
            // Rounds to the nearest pixel, e.g. 50 dp at density 2.625 gives 131.25, which becomes
            // 131.
            return (dp * displayMetricsLazy.value.density).roundToInt()
        }

        fun dpToPx(dp: Float): Int {
            return (dp * displayMetricsLazy.value.density).roundToInt()
        }

        fun pxToDp(px: Int): Int {
            // Rounds to the nearest dp, e.g. 3 px at density 2 gives 1.5, which becomes 2.
            return (px / displayMetricsLazy.value.density).roundToInt()
        }

        fun pxToDp(px: Float): Int {
            return (px / displayMetricsLazy.value.density).roundToInt()
        }

        fun getBannerDefaultSize(context: Context, adFormat: AdFormat): BannerDefaults {
            // MREC is checked first, so it keeps its own size even on a tablet; any other format
            // becomes LEADERBOARD on a tablet and BANNER otherwise.
            return when {
                (adFormat == AdFormat.MREC) -> BannerDefaults.MREC
                isTablet(context) -> BannerDefaults.LEADERBOARD
                else -> BannerDefaults.BANNER
            }
        }

        /**
         * Changes the existing layout params in place; a view whose params are not
         * FrameLayout.LayoutParams makes the cast throw.
         */
        internal fun setViewPosition(internalView: View, position: BannerPosition) {
            (internalView.layoutParams as FrameLayout.LayoutParams).gravity = position.gravity
        }

        /**
         * Places [bannerView] in a safe insets position if the banner is at TOP_START, TOP_CENTER_HORIZONTAL, or TOP_END.
         */
        internal fun setBannerSafeInsets(
            activity: Activity,
            bannerView: View,
            position: BannerPosition,
            topOffset: Int,
            leftOffset: Int
        ): BannerOffset {
            // May come from the cache, so the cutout read on the first call is reused for later
            // calls.
            val safeInsets = getSafeInsets(activity)
            val bannerOffset = BannerOffset()

            when (position) {
                // Top positions take the larger of the caller's offset and the cutout's top inset,
                // e.g. offset 10 with inset 80 gives 80. The left inset is not applied.
                BannerPosition.TOP_START, BannerPosition.TOP_CENTER_HORIZONTAL, BannerPosition.TOP_END -> {
                    bannerOffset.top =
                        if (topOffset > safeInsets.top) topOffset
                        else safeInsets.top
                    bannerOffset.left = leftOffset
                }

                else -> {
                    bannerOffset.top = topOffset
                    bannerOffset.left = leftOffset
                }
            }

            // Margins are written into the view's current params object, and the same values are
            // returned to the caller.
            val params = bannerView.layoutParams as FrameLayout.LayoutParams
            params.topMargin = bannerOffset.top
            params.leftMargin = bannerOffset.left

            return bannerOffset
        }

        fun getDisplayWidthInPixels(): Int {
            return displayMetricsLazy.value.widthPixels
        }

        /**
         * Scales the view width to match the wanted size.
         * If the wanted width is bigger than the default width or not positive, the default size is used.
         */
        internal fun setBannerViewScale(
            bannerView: View,
            defaultSizeInPixels: Size,
            width: Float
        ): Size {
            // The width arrives in dp while the default size is in pixels, so it is converted
            // before the two are compared.
            var finalWidth = dpToPx(width)
            finalWidth = if (finalWidth > defaultSizeInPixels.width || finalWidth <= 0) {
                defaultSizeInPixels.width
            } else {
                finalWidth
            }
            // Height keeps the default aspect ratio. For a default of 640x100 px at density 2, a
            // width of 160 dp becomes 320 px, giving a ratio of 0.5 and a height of 50.
            val finalHeight = if (finalWidth < defaultSizeInPixels.width) {
                val ratioWidth = finalWidth.toFloat() / defaultSizeInPixels.width
                (defaultSizeInPixels.height * ratioWidth).roundToInt()
            } else {
                defaultSizeInPixels.height
            }

            val finalSize = Size(finalWidth, finalHeight)

            // Only a width equal to the default reaches this branch, because larger and
            // non-positive widths were clamped above. It resets any earlier scaling.
            if (finalSize.width >= defaultSizeInPixels.width) {
                bannerView.scaleX = 1F
                bannerView.scaleY = 1F
                bannerView.pivotX = bannerView.width / 2F
                bannerView.pivotY = bannerView.height / 2F
                return defaultSizeInPixels
            }

            // The same ratio is used on both axes, so the view is scaled as a whole and its layout
            // size stays at the default.
            val screenRatio = finalSize.width.toFloat() / defaultSizeInPixels.width

            bannerView.scaleX = screenRatio
            bannerView.scaleY = screenRatio

            // The pivot is placed on the edge or corner the gravity anchors to, so the view
            // shrinks toward its anchor; a gravity not listed here leaves the pivot unchanged.
            val gravity = (bannerView.layoutParams as FrameLayout.LayoutParams).gravity
            if (gravity == BannerPosition.TOP_START.gravity) {
                bannerView.pivotX = 0F
                bannerView.pivotY = 0F
            } else if (gravity == BannerPosition.TOP_CENTER_HORIZONTAL.gravity) {
                bannerView.pivotX = defaultSizeInPixels.width.toFloat() / 2
                bannerView.pivotY = 0F
            } else if (gravity == BannerPosition.TOP_END.gravity) {
                bannerView.pivotX = defaultSizeInPixels.width.toFloat()
                bannerView.pivotY = 0F
            } else if (gravity == BannerPosition.CENTER.gravity) {
                bannerView.pivotX = defaultSizeInPixels.width.toFloat() / 2
                bannerView.pivotY = defaultSizeInPixels.height.toFloat() / 2
            } else if (gravity == BannerPosition.BOTTOM_START.gravity) {
                bannerView.pivotX = 0F
                bannerView.pivotY = defaultSizeInPixels.height.toFloat()
            } else if (gravity == BannerPosition.BOTTOM_CENTER_HORIZONTAL.gravity) {
                bannerView.pivotX = defaultSizeInPixels.width.toFloat() / 2
                bannerView.pivotY = defaultSizeInPixels.height.toFloat()
            } else if (gravity == BannerPosition.BOTTOM_END.gravity) {
                bannerView.pivotX = defaultSizeInPixels.width.toFloat()
                bannerView.pivotY = defaultSizeInPixels.height.toFloat()
            }


            return finalSize
        }

        internal fun getSafeInsets(activity: Activity): BannerOffset {
            safeInsetsCache?.also { return it }

            val bannerOffset = BannerOffset()
            // The cache is set before the insets are read, so zero insets are cached permanently
            // below API 28 or when the window has no cutout. Before the decor view is attached its
            // insets are unknown (null): nothing is cached then, so a later call reads them.
            safeInsetsCache = bannerOffset

            // Display cutouts exist only from API 28, so the zero offset is returned and stays
            // cached.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return bannerOffset

            val windowInsets = activity.window?.decorView?.rootWindowInsets
            if (windowInsets == null) safeInsetsCache = null
            windowInsets?.displayCutout?.also { displayCutout ->
                bannerOffset.top = displayCutout.safeInsetTop
                bannerOffset.left = displayCutout.safeInsetLeft
            }

            return bannerOffset
        }

        fun isTablet(context: Context? = null): Boolean {
            isTabletCache?.also { return it }

            // Without any context, false is returned and nothing is cached, so a later call can
            // still resolve the real value.
            val resolvedContext = (context ?: MediationUtils.context) ?: return false
            val isTabletValue = resolvedContext.resources.getBoolean(R.bool.isTablet)

            isTabletCache = isTabletValue
            return isTabletValue
        }
    }
}
