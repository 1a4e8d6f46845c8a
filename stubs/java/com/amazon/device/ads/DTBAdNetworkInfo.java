/*
 * Stand-in for the mediation that an Amazon publisher services bid is for
 * (com.amazon.device.ads.DTBAdNetworkInfo).
 */
package com.amazon.device.ads;

import androidx.annotation.NonNull;

import com.amazon.aps.ads.model.ApsAdNetwork;

public class DTBAdNetworkInfo {

    public DTBAdNetworkInfo(@NonNull ApsAdNetwork adNetwork) {
    }
}
