/*
 * Stand-in for an ad served by AppLovin MAX (com.applovin.mediation.MaxAd). Its public static
 * settings decide whether MAX loads fill and what each ad earns; examples and tests set them.
 */
package com.applovin.mediation;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MaxAd {

    /** Setting: false makes every load answer no fill. */
    public static boolean fill = true;
    /** Setting: ad unit ids whose loads answer no fill. */
    public static final Set<String> noFillAdUnitIds = new HashSet<>();
    /** Setting: revenue in USD of one impression, unless revenueByAdUnitId names the ad unit. */
    public static double defaultRevenue = 0.001;
    /** Setting: revenue in USD of one impression, per ad unit id. */
    public static final Map<String, Double> revenueByAdUnitId = new HashMap<>();
    /** Setting: the network that serves MAX's own ads. */
    public static String defaultNetworkName = "AppLovin";

    private final String networkName;
    private final String networkPlacement;
    private final double revenue;

    public MaxAd(@NonNull String networkName, @NonNull String networkPlacement, double revenue) {
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
    }

    @NonNull
    public String getNetworkName() {
        return networkName;
    }

    @NonNull
    public String getNetworkPlacement() {
        return networkPlacement;
    }

    /** Revenue in USD of this impression. */
    public double getRevenue() {
        return revenue;
    }
}
