package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.events.EventParameter
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry
import com.velsavio.madsandroidsdk.utils.MediationUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Builds event parameters and holds the scope the reports run on.
 */
internal object EventFactory {
    val coroutineScope = lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    val scope = coroutineScope
    private val techInitSent = AtomicBoolean(false)

    /**
     * Events are enabled once a reporter has been registered with an app key.
     */
    fun isEnabled() = ReporterRegistry.appKey != null

    fun isImpressionReportEnabled() = isEnabled()

    /**
     * True on the first call of the process only, so tech init is reported once.
     */
    fun shouldSendTechInit() = !techInitSent.getAndSet(true)

    /**
     * The common parameters, then [values] in the order that [name] lists them; an ad adds its
     * own format, unit, request and network.
     */
    fun createParameters(name: EventName, sampleRate: Int, vararg values: Any?): Map<EventParameter, Any?> {
        val parameters = mutableMapOf<EventParameter, Any?>(
            EventParameter.SampleRate to sampleRate,
            EventParameter.AppKey to ReporterRegistry.appKey,
            EventParameter.Platform to MediationUtils.getPlatform(),
            EventParameter.SdkVersion to MediationUtils.getSDKVersion(),
            EventParameter.AppVersion to MediationUtils.getAppVersion(),
            EventParameter.BundleId to MediationUtils.getBundleId(),
            EventParameter.Mediation to MAdsSDK.getMediationName(),
            EventParameter.Timestamp to System.currentTimeMillis(),
        )
        val plainValues = values.filter { it !is ABaseMediationAd }
        name.parameters.zip(plainValues).forEach { (parameter, value) -> parameters[parameter] = value }
        values.filterIsInstance<ABaseMediationAd>().firstOrNull()?.let { ad ->
            parameters[EventParameter.AdFormat] = ad.adFormat.name
            parameters[EventParameter.AdUnitId] = ad.adUnitId
            parameters[EventParameter.AdUnitType] = ad.adUnitTypeName
            // A load's events carry that load's request; a show's, the request of the ad shown.
            parameters[EventParameter.RequestId] =
                if (name == EventName.ShowSuccess || name == EventName.ShowFailure) ad.currentRequestId else ad.requestId
            parameters[EventParameter.Network] = ad.currentLoadedAdInfo?.networkName
        }
        return parameters
    }
}
