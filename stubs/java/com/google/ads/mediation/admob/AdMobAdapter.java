/* Stand-in for the Google Mobile Ads SDK's own AdMob network adapter, the key of its network extras on a request. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
