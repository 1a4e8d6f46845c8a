package com.velsavio.oneringandroid.privacy

import android.content.Context
import android.preference.PreferenceManager

/**
 * Vendors by their IAB TCF vendor id. The consent is read from the string that a consent
 * management platform stores under IABTCF_VendorConsents, one '0' or '1' per vendor id.
 */
enum class CommonVendorIds(val vendorId: Int) {
    Serafino(1301);

    @Suppress("DEPRECATION")
    fun getConsentStatus(context: Context): Boolean {
        val consents = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_VendorConsents", null)
        return consents?.getOrNull(vendorId - 1) == '1'
    }
}
