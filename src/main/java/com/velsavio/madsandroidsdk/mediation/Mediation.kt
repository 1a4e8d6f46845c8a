package com.velsavio.madsandroidsdk.mediation

/**
 * The mediations a LiveOps configuration can name. adapterName is the package and class of the
 * mediation's manager under MediationUtils.MEDIATION_PACKAGE_NAME.
 */
enum class Mediation(val mediationName: String, internal val adapterName: String) {
    AdMob("AdMob", "admob.AdMobMediationManager"),
    AppLovin("AppLovin", "applovin.AppLovinMediationManager"),
    IronSource("IronSource", "ironsource.IronSourceMediationManager")
}
