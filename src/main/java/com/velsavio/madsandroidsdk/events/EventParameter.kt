package com.velsavio.madsandroidsdk.events

/**
 * Keys of an event's parameters, [key] being the JSON name in the payload.
 */
internal enum class EventParameter(val key: String) {
    EventName("event"),
    SampleRate("sample_rate"),
    AppKey("app_key"),
    Platform("platform"),
    SdkVersion("sdk_version"),
    AppVersion("app_version"),
    BundleId("bundle_id"),
    Mediation("mediation"),
    Timestamp("timestamp"),
    FromCache("from_cache"),
    SegmentName("segment_name"),
    ResponseTimeMicros("response_time_us"),
    AdFormat("ad_format"),
    AdUnitId("ad_unit_id"),
    AdUnitType("ad_unit_type"),
    RequestId("request_id"),
    Network("network"),
}
