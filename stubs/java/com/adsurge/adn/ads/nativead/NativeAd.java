/*
 * Stand-in for the AdSurge SDK's native ad: its assets, and the views registered for it, which make
 * the impression and whose taps are the user's clicks.
 */
package com.adsurge.adn.ads.nativead;

import android.content.Context;
import android.view.View;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;

import java.util.List;

public final class NativeAd extends AdSurgeAd {

    public NativeAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void loadAd(AdConfig config, NativeAdListener listener) {
        load(config, listener);
    }

    public String getHeadline() {
        return "AdSurge ad for " + adUnitId;
    }

    public String getBody() {
        return "A native ad served by the AdSurge stand-in.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return new Image("https://adsurge.invalid/icon/" + adUnitId + ".png");
    }

    /** The stand-in's ads are still images. */
    public MediaContent getMediaContent() {
        return new MediaContent();
    }

    /** The stand-in's ads carry no AdChoices view. */
    public View getAdChoicesView() {
        return null;
    }

    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(v -> click());
        }
        if (isValid()) {
            showAd();
        }
    }

    public static final class MediaContent {
        public boolean hasVideoContent() {
            return false;
        }
    }
}
