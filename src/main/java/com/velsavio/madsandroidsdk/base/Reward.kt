package com.velsavio.madsandroidsdk.base

/**
 * What the user earned from a rewarded video.
 */
class Reward(
    val product: String,
    val amount: Double
)
