/*
 * Stand-in for the AppLovin MAX ad view formats (com.applovin.mediation.MaxAdFormat) with their
 * adaptive sizes.
 */
package com.applovin.mediation;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

import androidx.annotation.NonNull;

public class MaxAdFormat {

    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50, true);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250, false);

    private final String label;
    private final int width;
    private final int height;
    private final boolean adaptive;

    private MaxAdFormat(String label, int width, int height, boolean adaptive) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.adaptive = adaptive;
    }

    /**
     * Size in dp for the given width in dp (-1: the display width). An adaptive banner keeps the
     * standard 320x50 ratio within 50 to 90 dp of height; an MREC keeps its fixed size.
     */
    @NonNull
    public Size getAdaptiveSize(int widthDp, @NonNull Context context) {
        if (!adaptive) {
            return new Size(width, height);
        }
        if (widthDp <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            widthDp = Math.round(metrics.widthPixels / metrics.density);
        }
        return new Size(widthDp, Math.max(50, Math.min(90, Math.round(widthDp * height / (float) width))));
    }

    @NonNull
    @Override
    public String toString() {
        return label;
    }
}
