/*
 * Holds the text of the SDK's start, initialization and ad lifecycle log lines. Each entry is
 * filled by position with the arguments its caller supplies.
 */
package com.velsavio.madsandroidsdk.config

/**
 * Log lines written through MediationUtils.logFromMessages; each %s takes one argument in order.
 */
internal enum class LogMessages(val message: String) {
    /**
     * Takes three arguments: version, build and key, in that order.
     */
    START_MADS("MAds SDK - Starting MAds SDK - Version: %s - Build: %s - MAdsKey: %s"),
    START_WITH_SEGMENT_NAME("MAds SDK - LiveOps - Starting with Segment: %s"),
    /**
     * These two lines take no arguments.
     */
    IGNORE_INITIALIZATION_ALREADY_INITIALIZED("MAds SDK - Ignoring initialization - Already initialized"),
    IGNORE_INITIALIZATION_ALREADY_INITIALIZING("MAds SDK - Ignoring initialization - Already initializing"),
    ISINITIALIZING("MAds SDK - %s - Mediation is already initializing"),
    STARTMEDIATION("MAds SDK - %s - Starting Mediation - Adapter Version: %s"),
    ONMEDIATIONINITIALIZED("MAds SDK - %s - Mediation Initialized ✅"),
    ONMEDIATIONFAILEDTOINITIALIZE("MAds SDK - %s - Mediation Failed to Initialize - %s ❌"),
    /**
     * The ad lines open with two placeholders before the action. The expanded and collapsed lines
     * open with only one, so their callers pass one argument fewer at the front.
     */
    SHOWAD("MAds SDK - %s - %s - Showing Ad - AdUnit: %s - Network: %s"),
    ONADSHOWN("MAds SDK - %s - %s - Ad Shown - AdUnit: %s - RequestId: %s - Network: %s - EntryPoint: %s"),
    /**
     * There is no space after "Error:", so the error text follows the colon directly.
     */
    ONADSHOWFAILED("MAds SDK - %s - %s - Ad Show Failed - AdUnit: %s - RequestId: %s - Network: %s - Error:%s - EntryPoint: %s"),
    ONADHIDDEN("MAds SDK - %s - %s - Ad Hidden - AdUnit: %s - Network: %s - EntryPoint: %s"),
    ONADEXPANDED("MAds SDK - %s - Ad Expanded - AdUnit: %s - Network: %s - EntryPoint: %s"),
    ONADCOLLAPSED("MAds SDK - %s - Ad Collapsed - AdUnit: %s - Network: %s - EntryPoint: %s"),
    /**
     * The reward takes two placeholders side by side, so this line needs eight arguments in all.
     */
    ONADREWARDED("MAds SDK - %s - %s - Ad Rewarded - AdUnit: %s - RequestId: %s - Network: %s - Reward: %s %s - EntryPoint: %s"),
}
