package com.velsavio.crashlyticsandroidsdk.model

/**
 * The answer given for a consent kind; the C++ host passes it by ordinal, in this order.
 */
enum class ConsentValue {
    GRANTED,
    DENIED
}
