/* Stand-in for the Google Mobile Ads SDK's paid-event listener, called with each impression's value. */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
