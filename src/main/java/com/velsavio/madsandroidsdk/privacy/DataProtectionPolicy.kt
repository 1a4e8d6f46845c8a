package com.velsavio.madsandroidsdk.privacy

/**
 * The user's privacy choice that the mediation receives, with the children and family flags
 * that travel with it when the policy changes.
 */
abstract class DataProtectionPolicy {
    var coppaEnabled: Boolean? = null
    var ironSourceGoogleFamilySDKEnabled: Boolean = false
}
