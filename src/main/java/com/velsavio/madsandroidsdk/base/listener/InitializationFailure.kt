package com.velsavio.madsandroidsdk.base.listener

/**
 * Why the initialization failed, with a readable message.
 */
class InitializationFailure(
    val reason: FailureReason,
    val message: String
)
