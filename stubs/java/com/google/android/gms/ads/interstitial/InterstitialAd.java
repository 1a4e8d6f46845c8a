/* Stand-in for the Google Mobile Ads SDK's InterstitialAd: loads per MobileAds' settings and shows once. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;

public final class InterstitialAd extends FullScreenAd {

    InterstitialAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.answer(request, info -> callback.onAdLoaded(new InterstitialAd(info)), callback::onAdFailedToLoad);
    }

    /**
     * Context, ad unit id and activity are ignored here, unlike the SDK, which uses them.
     */
    public void show(Activity activity) {
        present(null);
    }
}
