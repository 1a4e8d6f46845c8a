/*
 * Holds a listener and a failure so the failure callback can be delivered later, such as from a
 * coroutine on the main dispatcher.
 */
package com.velsavio.madsandroidsdk.mediation

import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure

internal class InitializationFailureCoroutine(
    private val listener: IMAdsInitializationListener,
    private val initializationFailure: InitializationFailure
) {

    fun run() {
        listener.onFailedToInitialize(initializationFailure)
    }
}
