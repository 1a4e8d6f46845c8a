package com.velsavio.madsandroidsdk.privacy

/**
 * The privacy regimes; internalName is the name the networks' consent models use for it.
 */
enum class DataProtection(val internalName: String) {
    GDPR("GDPR"),
    DoNotSell("CCPA")
}
