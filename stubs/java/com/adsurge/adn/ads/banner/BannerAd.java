/*
 * Stand-in for the AdSurge SDK's banner: its view makes the impression once the loaded banner is
 * in a window, and a tap on the view is the user's click.
 */
package com.adsurge.adn.ads.banner;

import android.content.Context;
import android.view.View;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;

public final class BannerAd extends AdSurgeAd {

    private final View view;

    public BannerAd(Context context, String adUnitId) {
        super(context, adUnitId);
        view = new View(context);
        view.setOnClickListener(v -> click());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (isValid()) {
                    showAd();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void loadAd(AdConfig config, BannerAdListener listener) {
        load(config, listener);
    }

    public View getView() {
        return view;
    }

    @Override
    protected void onImpression() {
        showing = null;
        super.onImpression();
    }
}
