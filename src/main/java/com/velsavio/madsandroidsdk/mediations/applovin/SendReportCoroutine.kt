package com.velsavio.madsandroidsdk.mediations.applovin

/**
 * Sends one report to AMS through the helper.
 */
internal fun SendReportCoroutine(report: AmsReport) = AppLovinHelper.reportToAms(report)
