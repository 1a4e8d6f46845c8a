package com.velsavio.crashlyticsandroidsdk.model

/**
 * The analytics consent kinds; the C++ host passes them by ordinal, in this order.
 */
enum class ConsentType {
    AD_STORAGE,
    ANALYTICS_STORAGE,
    AD_USER_DATA,
    AD_PERSONALIZATION
}
