/*
 * Stand-in for the Google Mobile Ads SDK's banner view (AdView). A loaded ad makes its impression
 * and paid event once the view is shown on screen.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View {

    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean impressionDue;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** This view or a parent changed visibility: an ad now on screen makes its impression, as a later event. */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        MobileAds.post(this::recordImpression);
    }

    /** The stand-in's view takes the size its container gives it. */
    public void setAdSize(AdSize adSize) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answer(request, info -> {
            if (destroyed) {
                return;
            }
            responseInfo = info;
            impressionDue = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            recordImpression();
        }, error -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    private void recordImpression() {
        if (!impressionDue || destroyed || !isShown()) {
            return;
        }
        impressionDue = false;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(MobileAds.paidValue());
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
