package com.velsavio.crashlyticsandroidsdk.model

/**
 * Whether the game enters or leaves a state; the C++ host passes it by ordinal, in this order.
 */
enum class StateTransition {
    ENTER,
    EXIT
}
