/* Stand-in for the Google Mobile Ads SDK's listener told when the ad inspector closes (null error: no failure). */
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
