package com.velsavio.madsandroidsdk.parameters

/**
 * What every show request carries: the entry point it comes from and an optional reward token.
 */
abstract class AAdShowParameters(
    val entryPointId: String,
    val rewardToken: Map<String, String>?
)
