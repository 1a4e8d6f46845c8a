package com.velsavio.madsandroidsdk.base.listener

/**
 * Receives the result of MAdsSDK.initialize.
 */
interface IMAdsInitializationListener {
    fun onInitialized()

    fun onFailedToInitialize(failureReason: InitializationFailure)
}
