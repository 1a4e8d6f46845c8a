/*
 * Stand-in for Amazon publisher services' AdMob helper (com.amazon.device.ads.DTBAdUtil): builds
 * the network extras bundle that the APS custom event reads from an AdMob request.
 */
package com.amazon.device.ads;

import android.os.Bundle;

import androidx.annotation.NonNull;

public class DTBAdUtil {

    @NonNull
    public static Bundle createAdMobBannerRequestBundle(@NonNull String slotUUID, int width, int height) {
        Bundle bundle = createAdMobInterstitialRequestBundle(slotUUID);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        return bundle;
    }

    @NonNull
    public static Bundle createAdMobInterstitialRequestBundle(@NonNull String slotUUID) {
        Bundle bundle = new Bundle();
        bundle.putString("slot_uuid", slotUUID);
        return bundle;
    }
}
