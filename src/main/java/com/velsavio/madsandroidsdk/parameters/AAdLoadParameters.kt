package com.velsavio.madsandroidsdk.parameters

/**
 * The state of one load request, carried through its retries.
 */
abstract class AAdLoadParameters {
    /** A high priority load goes to the front of its format's load queue */
    var highPriority: Boolean = false

    /** The number of retries made so far */
    var retryCounter: Int = 0

    /** True while a retry of a failed load runs, so the failure is not reported yet */
    var isRetrying: Boolean = false
}
