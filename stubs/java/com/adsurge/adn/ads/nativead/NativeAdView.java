/*
 * Stand-in for the AdSurge SDK's native ad view: the layout that holds a native ad's asset views.
 * Which view shows which asset changes nothing in the stand-in.
 */
package com.adsurge.adn.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadLineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setMediaView(MediaView view) {
    }
}
