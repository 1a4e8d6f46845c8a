/*
 * Lists each reported event with its wire name. The parameters fix the order in which
 * EventFactory.createParameters zips plain values onto keys, so reordering them changes which key
 * each caller's value lands under.
 */
package com.velsavio.madsandroidsdk.events.models

import com.velsavio.madsandroidsdk.events.EventParameter

/**
 * Every event the SDK reports. [parameters] names, in order, the values that the report passes to
 * EventFactory.createParameters after the sample rate.
 */
internal enum class EventName(override val value: String, vararg val parameters: EventParameter) : DatadogEventName {
    TechInit("mads_tech_init"),
    ConfigRequest("mads_config_request"),
    /**
     * Reported as (fromCache, segmentName): with (true, "s"), FromCache is true and SegmentName is
     * "s". The zip stops at the shorter side, so a value the caller leaves out drops its key.
     */
    ConfigResponseSuccess("mads_config_response_success", EventParameter.FromCache, EventParameter.SegmentName),
    ConfigResponseFail("mads_config_response_fail", EventParameter.FromCache),
    ConfigResponseTime("mads_config_response_time", EventParameter.FromCache, EventParameter.SegmentName, EventParameter.ResponseTimeMicros),
    ConfigParseCacheSuccess("mads_config_parse_cache_success"),
    ConfigParseCacheFail("mads_config_parse_cache_fail"),
    ConfigParseLiveOpsFail("mads_config_parse_liveops_fail"),
    NoConfig("mads_no_config"),
    LoadStart("mads_load_start"),
    LoadSuccess("mads_load_success"),
    LoadFailure("mads_load_failure"),
    /**
     * These two take the ad's current request id; every other event takes its load request id.
     */
    ShowSuccess("mads_show_success"),
    ShowFailure("mads_show_failure"),
    ImpressionLost("mads_impression_lost"),
    BannerResized("mads_banner_resized"),
}
