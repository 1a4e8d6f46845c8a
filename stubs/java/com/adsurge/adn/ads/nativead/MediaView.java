/* Stand-in for the AdSurge SDK's media view, where a native ad's media plays. */
package com.adsurge.adn.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
