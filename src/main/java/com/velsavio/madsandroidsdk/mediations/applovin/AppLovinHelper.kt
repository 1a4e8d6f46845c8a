/*
 * Connects the AppLovin integration to an AdSurge SDK that is reached only through reflection, so
 * nothing here needs that SDK at compile time. applyDataProtection forwards a GDPR consent or a
 * do-not-sell choice to the AdSurge privacy class, and returns quietly if the class cannot be
 * loaded. reportToAms turns an AmsReport into a key-value map on the IO dispatcher and uploads it
 * through the SDK singleton. That singleton is looked up once and cached, and a failed lookup
 * turns off all later attempts. Trace ids are rewritten to a random UUID made once per process,
 * keeping any app suffix after '@'.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.content.Context
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.privacy.CommonVendorIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

internal object AppLovinHelper {
    /**
     * Shared IO scope for report uploads, in which each report runs in its own coroutine.
     */
    internal val ioScope = CoroutineScope(Dispatchers.IO)
    /**
     * Cleared after the first failed SDK lookup, so later reports skip the reflection entirely.
     */
    private var adsurgeEnabled = true
    private var adsurgeSdkInstance: Any? = null

    /**
     * One random UUID per process, created on first use and reused as the base of every trace id.
     */
    private val uuidLazy = lazy { UUID.randomUUID().toString() }

    fun applyDataProtection(context: Context, dataProtectionPolicy: DataProtectionPolicy) {
        val adSurgePrivacyClass = try {
            Class.forName("com.adsurge.adn.ads.AdSurgePrivacyConfiguration")
        } catch (e: Exception) {
            return
        }

        when {
            dataProtectionPolicy is DataProtectionPolicyGDPR    -> {
                // Consent is sent as true only if the policy opted in and the vendor's consent
                // status is also true.
                val consent = dataProtectionPolicy.optIn && CommonVendorIds.Serafino.getConsentStatus(context)
                adSurgePrivacyClass.getMethod("setUserConsent", Boolean::class.java).invoke(adSurgePrivacyClass, consent)

                MediationUtils.log(
                    LogLevel.DEBUG,
                    "MAds SDK - AppLovin - Setting AMS Data Protection - Data Protection Policy - GDPR - OptIn: $consent"
                )
            }

            dataProtectionPolicy is DataProtectionPolicyDoNotSell -> {
                adSurgePrivacyClass.getMethod("setDoNotSell", Boolean::class.java).invoke(adSurgePrivacyClass, dataProtectionPolicy.optOut)

                MediationUtils.log(
                    LogLevel.DEBUG,
                    "MAds SDK - AppLovin - Setting AMS Data Protection - Data Protection Policy - DoNotSell - OptOut: ${dataProtectionPolicy.optOut}"
                )
            }
        }
    }

    fun reportToAms(report: AmsReport) {
        ioScope.launch {
            fun traceIdFromRequest(requestId: String): String {
                // Takes the text after the first '@'. 'r1@shop' gives the UUID followed by
                // '@shop', while 'r1' or 'r1@' gives the bare UUID.
                val app = requestId.substringAfter("@", "")

                return when {
                    app.isNotEmpty() -> "${uuidLazy.value}@$app"
                    else             -> uuidLazy.value
                }
            }

            // Local copy for this report, while the object field keeps the cached instance for
            // later reports.
            var adsurgeSdkInstance: Any? = null

            if (adsurgeEnabled) {
                if (this@AppLovinHelper.adsurgeSdkInstance == null) {
                    try {
                        @Suppress("DiscouragedApi")
                        val sdkClass = Class.forName("com.adsurge.adn.managers.AdSurgeAdSdk")
                        adsurgeSdkInstance = sdkClass.getMethod("getInstance").invoke(sdkClass)
                        this@AppLovinHelper.adsurgeSdkInstance = adsurgeSdkInstance
                    } catch (e: Exception) {
                        // SDK not available: stop trying on later reports
                        adsurgeEnabled = false
                    }
                } else {
                    adsurgeSdkInstance = this@AppLovinHelper.adsurgeSdkInstance
                }
            }

            // Null here means the SDK is disabled or its lookup just failed, and then the report
            // is dropped.
            if (adsurgeSdkInstance != null) {
                // A LinkedHashMap keeps insertion order, so the uploaded and logged map lists the
                // keys in this order.
                val map = LinkedHashMap<String, Any>()
                map["event_id"] = report.eventType.value
                map["trace_id"] = traceIdFromRequest(report.traceId) //convert to uuid@suffix format
                map["timestamp"] = report.timestamp
                map["ad_scene"] = report.adScene.name
                map["ad_unit_id"] = report.adUnitId
                map["placement_id"] = report.placementId
                map["adn_name"] = report.adnName
                map["revenue"] = report.revenue

                try {
                    adsurgeSdkInstance.javaClass.getMethod("uploadInformation", Map::class.java).invoke(adsurgeSdkInstance, map)

                    MediationUtils.log(
                        LogLevel.DEBUG,
                        "MAds SDK - AMS Report Sent - Report Data: $map"
                    )
                } catch (e: Exception) {
                    // Any reflection or upload exception is printed and the report is lost, with
                    // no retry.
                    e.printStackTrace()
                }
            }
        }
    }
}
