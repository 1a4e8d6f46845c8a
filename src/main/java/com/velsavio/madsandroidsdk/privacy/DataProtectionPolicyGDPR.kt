package com.velsavio.madsandroidsdk.privacy

/**
 * GDPR: optIn is the user's consent.
 */
class DataProtectionPolicyGDPR(val optIn: Boolean) : DataProtectionPolicy()
