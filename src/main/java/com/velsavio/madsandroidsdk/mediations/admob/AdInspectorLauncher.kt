/*
 * Opens the AdMob Ad Inspector through MobileAds, using the context held by MediationUtils, and
 * silently does nothing when that context is null. The inspector's completion callback goes to the
 * companion's handler, which logs the error at debug level only when it is non-null.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.MobileAds
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

/** Opens the AdMob Ad Inspector. */
class AdInspectorLauncher {
    companion object {
        private fun onInspectorError(error: AdInspectorError?) {
            if (error != null) {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "MAds SDK - AdMob - Ad Inspector - Error: $error"
                )
            }
        }
    }
    /**
     * Opens Ad Inspector when a context is available; does nothing otherwise.
     */
    suspend operator fun invoke() {
        val ctx = MediationUtils.context
        if (ctx != null) {
            MobileAds.openAdInspector(ctx) { error -> onInspectorError(error) }
        }
    }
}
