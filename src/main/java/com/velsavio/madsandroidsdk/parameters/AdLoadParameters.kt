package com.velsavio.madsandroidsdk.parameters

/**
 * Load parameters of interstitial and rewarded video ads.
 */
class AdLoadParameters : AAdLoadParameters()
