/* Stand-in for the Google Mobile Ads SDK's NativeAdMapper: a network's native ad as the SDK sees it; it keeps the headline and icon, which are read back. */
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;
import java.util.Map;

public abstract class NativeAdMapper {

    private String headline;
    private NativeAd.Image icon;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setBody(String body) {
    }

    public void setCallToAction(String callToAction) {
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }

    public void setImages(List<NativeAd.Image> images) {
    }

    public void setMediaView(View mediaView) {
    }

    public void setHasVideoContent(boolean hasVideoContent) {
    }

    public void setAdChoicesContent(View adChoicesContent) {
    }

    public void setOverrideClickHandling(boolean overrideClickHandling) {
    }

    public void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
    }

    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }

    public void untrackView(View view) {
    }
}
