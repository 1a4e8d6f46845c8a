/*
 * Stand-in for the AppLovin MAX banner and MREC view (com.applovin.mediation.ads.MaxAdView). A
 * load fills per MaxAd's settings; the impression is paid once per loaded ad, when the view is
 * visible. click(), expand() and collapse() act as the user. It never refreshes on its own.
 */
package com.applovin.mediation.ads;

import android.app.ActivityThread;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdViewConfiguration configuration;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean paid;

    public MaxAdView(@NonNull String adUnitId, @NonNull MaxAdFormat adFormat,
                     @Nullable MaxAdViewConfiguration configuration) {
        super(ActivityThread.currentApplication());
        this.adUnitId = adUnitId;
        this.configuration = configuration;
    }

    public void setListener(@Nullable MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(@Nullable MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setExtraParameter(@NonNull String key, @Nullable String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(@NonNull String key, @Nullable Object value) {
        localExtraParameters.put(key, value);
    }

    @Nullable
    public MaxAdViewConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * No network request is made: the ad comes from FullscreenAd.auction over MaxAd's settings and
     * this view's extras, and nothing is drawn in the view, whereas MAX renders the creative
     * inside it.
     */
    public void loadAd() {
        FullscreenAd.post(() -> {
            MaxAd loaded = FullscreenAd.auction(adUnitId, extraParameters, localExtraParameters);
            // With no listener set, the result is dropped, so no ad is kept or paid for, unlike
            // MAX, which loads and shows the banner whether or not a listener is set.
            if (listener == null) {
                return;
            }
            if (loaded == null) {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill"));
                return;
            }
            ad = loaded;
            paid = false;
            listener.onAdLoaded(loaded);
            payImpression();
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        payImpression();
    }

    private void payImpression() {
        if (ad != null && !paid && getVisibility() == VISIBLE && revenueListener != null) {
            paid = true;
            MaxAd shown = ad;
            FullscreenAd.post(() -> {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(shown);
                }
            });
        }
    }

    /** The stand-in never refreshes on its own. */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        ad = null;
    }

    /** Acts as the user: taps the ad. */
    public void click() {
        FullscreenAd.post(() -> {
            if (ad != null && listener != null) {
                listener.onAdClicked(ad);
            }
        });
    }

    /** Acts as the user: expands the ad. */
    public void expand() {
        FullscreenAd.post(() -> {
            if (ad != null && listener != null) {
                listener.onAdExpanded(ad);
            }
        });
    }

    /** Acts as the user: closes the expanded ad. */
    public void collapse() {
        FullscreenAd.post(() -> {
            if (ad != null && listener != null) {
                listener.onAdCollapsed(ad);
            }
        });
    }
}
