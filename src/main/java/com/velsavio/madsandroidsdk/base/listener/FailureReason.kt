/*
 * AMediationManager uses InvalidMediation for bad parameters and MediationNotAvailable for a
 * missing context or a start error.
 */
package com.velsavio.madsandroidsdk.base.listener

enum class FailureReason {
    InvalidAppKey,
    LiveOpsConfigurationUnavailable,
    InvalidMediation,
    MediationNotAvailable
}
