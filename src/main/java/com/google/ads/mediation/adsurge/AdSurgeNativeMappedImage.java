package com.google.ads.mediation.adsurge;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A native ad image handed to Google Mobile Ads by its URL and scale. No drawable is given, so
 * the image is loaded from the URL.
 */
public class AdSurgeNativeMappedImage extends NativeAd.Image {

    private final Uri uri;
    private final double scale;

    public AdSurgeNativeMappedImage(String url, double scale) {
        this.uri = Uri.parse(url);
        this.scale = scale;
    }

    @Override
    public Drawable getDrawable() {
        return null;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public double getScale() {
        return scale;
    }
}
