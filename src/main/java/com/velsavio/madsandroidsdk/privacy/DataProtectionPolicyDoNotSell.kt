package com.velsavio.madsandroidsdk.privacy

/**
 * Do not sell (CCPA): optOut is true when the user refuses the sale of their data.
 */
class DataProtectionPolicyDoNotSell(val optOut: Boolean) : DataProtectionPolicy()
