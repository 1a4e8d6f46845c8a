package com.velsavio.madsandroidsdk.privacy

/**
 * No privacy regime has been chosen.
 */
class NoDataProtectionPolicy : DataProtectionPolicy()
