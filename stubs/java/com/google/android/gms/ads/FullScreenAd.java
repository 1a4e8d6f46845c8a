/*
 * Stand-in for what the Google Mobile Ads SDK's interstitial and rewarded ads share: showing once
 * (shown, impression, paid event, then the reward), and the user's click and dismiss, which a test
 * acting as the user makes on the ad that is showing.
 */
package com.google.android.gms.ads;

public abstract class FullScreenAd {

    /** The ad on screen, for a test acting as the user; null once dismissed. */
    public static FullScreenAd showing;

    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /** Shows the ad once; the events come on the main thread. A second show fails. */
    protected void present(Runnable reward) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            MobileAds.post(() -> {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                }
            });
            return;
        }
        shown = true;
        showing = this;
        MobileAds.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(MobileAds.paidValue());
            }
            if (reward != null) {
                reward.run();
            }
        });
    }

    /** The user taps the ad. */
    public void click() {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdClicked();
        }
    }

    /** The user closes the ad. */
    public void dismiss() {
        showing = null;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
