package com.velsavio.madsandroidsdk.mediations.applovin

/**
 * Shows the Applovin Mediation Debugger
 *
 */
internal fun MediationDebuggerCoroutine() {
    // Does nothing while appLovinSdk is null.
    AppLovinMediationManager.appLovinSdk?.showMediationDebugger()
}
