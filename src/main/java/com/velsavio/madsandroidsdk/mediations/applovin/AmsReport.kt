/*
 * Holds one ad event for the AMS report: event type, trace, time and ad identity are required, and
 * network, placement and revenue are filled in after construction.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.velsavio.madsandroidsdk.base.AdFormat

internal data class AmsReport(
    val eventType: AmsEventType,
    val traceId: String,
    val timestamp: Long,
    val adScene: AdFormat,
    val adUnitId: String,
    var placementId: String = "",
    var adnName: String = "",
    var revenue: Double = 0.0
) {
    /**
     * The labels match the map keys that reportToAms uploads.
     */
    override fun toString(): String {
        return "AMSReport(event_id=$eventType, trace_id=$traceId, timestamp=$timestamp, ad_scene=$adScene, ad_unit_id=$adUnitId, placement_id=$placementId, adn_name=$adnName, revenue=$revenue)"
    }
}
