package com.velsavio.madsandroidsdk.mediation

import android.content.Context

/**
 * The ad networks that mediations report. regex finds the network in a reported name or adapter
 * class name (lowercase); the first entry that matches wins, so specific networks come before
 * the Google ones, whose adapters all live under com.google. dataProtectionProviderClassName is
 * the network SDK class that takes its privacy settings, presenceClassName a class that is there
 * when the network SDK is in the app, and vendorId its id in the IAB TCF vendor list.
 */
enum class Network(
    pattern: String,
    private val dataProtectionProviderClassName: String? = null,
    val presenceClassName: String? = dataProtectionProviderClassName,
    private val vendorId: Int? = null
) {
    Amazon("amazon|\\baps|dtb", presenceClassName = "com.amazon.device.ads.AdRegistration", vendorId = 793),
    AppLovin("applovin", "com.applovin.sdk.AppLovinPrivacySettings"),
    BidMachine("bidmachine", "io.bidmachine.BidMachine", vendorId = 736),
    Chartboost("chartboost", "com.chartboost.sdk.Chartboost"),
    Fyber("fyber|inneractive|dt ?exchange|digital ?turbine", "com.fyber.inneractive.sdk.external.InneractiveAdManager"),
    InMobi("inmobi", "com.inmobi.sdk.InMobiSdk", vendorId = 333),
    IronSource("ironsource|levelplay", "com.ironsource.mediationsdk.IronSource"),
    Mintegral("mintegral|mbridge", "com.mbridge.msdk.out.MBridgeSDKFactory", vendorId = 867),
    Velsavio("velsavio|adsurge", "com.adsurge.adn.ads.AdSurgePrivacyConfiguration"),
    Moloco("moloco", "com.moloco.sdk.publisher.privacy.MolocoPrivacy"),
    Unity("unity", "com.unity3d.ads.metadata.MetaData"),
    Vungle("vungle|liftoff", "com.vungle.ads.VunglePrivacySettings", vendorId = 667),
    MobileFuse("mobilefuse"),
    Smaato("smaato", vendorId = 82),
    Pangle("pangle|bytedance|tiktok", "com.bytedance.sdk.openadsdk.api.init.PAGConfig"),
    Facebook("facebook|\\bmeta\\b", "com.facebook.ads.AdSettings"),
    Line("\\bline\\b"),
    zMaticoo("zmaticoo"),
    Verve("verve|pubnative|hybid"),
    Kidoz("kidoz"),
    Bigo("bigo"),
    Superawesome("superawesome"),
    Ogury("ogury"),
    HyprMX("hyprmx"),
    PubMatic("pubmatic", vendorId = 76),
    GoogleAdManager("ad ?manager", presenceClassName = "com.google.android.gms.ads.admanager.AdManagerAdView", vendorId = 755),
    AdMob("admob|google", presenceClassName = "com.google.android.gms.ads.MobileAds", vendorId = 755),
    Unknown("^$");

    val regex = Regex(pattern)

    /**
     * The privacy class of the network SDK, or null when that SDK is not in the app.
     */
    val dataProtectionProviderClass: Class<*>?
        get() = dataProtectionProviderClassName?.let {
            try {
                Class.forName(it)
            } catch (e: Exception) {
                null
            }
        }

    /**
     * The network's consent in the IAB TCF consent the app's CMP stored. Without a CMP answer, or
     * for a network with no TCF vendor id, the app's own choice stands and this is true.
     */
    fun getConsentFromProvider(context: Context): Boolean {
        val id = vendorId ?: return true
        val consents = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
            .getString("IABTCF_VendorConsents", null)
        if (consents.isNullOrEmpty()) return true
        return consents.getOrNull(id - 1) == '1'
    }

    companion object {
        fun resolveNetworkName(networkName: String?): String = NetworkNameResolver.resolveNetworkName(networkName)
    }
}
