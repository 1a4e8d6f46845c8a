/*
 * Takes a snapshot, at construction, of one mediation's key and ad units from Configs and of the
 * app's settings from MAdsSetup. Later changes in either source are not seen by a manager holding
 * this object.
 */
package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy

/**
 * What a mediation manager needs to start: the setup given to MAdsSDK.initialize and the
 * configured key and ad units of the mediation.
 */
class MediationInitParameters(
    mediation: Mediation,
    setup: MAdsSetup
) {
    /**
     * Read from Configs once, when the object is made.
     */
    val mediationKey: String = Configs.getMediationKey(mediation)
    /**
     * Takes no mediation argument, so every mediation's parameters get the same map.
     */
    val standardAdUnitIds: Map<AdFormat, List<String>> = Configs.getStandardAdUnitIds()
    /**
     * One post-bid unit per format, where standard units have a list per format.
     */
    val postBidAdUnitsIds: Map<AdFormat, String> = Configs.getPostBidAdUnitId()
    val dataProtectionPolicy: DataProtectionPolicy = setup.dataProtectionPolicy
    val childrenProtectionEnabled: Boolean? = setup.childrenProtectionEnabled
    val contentRating: ContentRating? = setup.contentRating
    val mediationSegmentName: String? = setup.mediationSegmentName
    val mediationSegments: Map<String, String>? = setup.mediationSegments
    val isDebugLogsEnabled: Boolean = setup.debugLogsEnabled
    val isTestModeEnabled: Boolean = setup.testModeEnabled
    val advertisingId: String? = setup.advertisingId
    val androidId: String? = setup.androidID
}
