/*
 * Banner and MREC events: the common events plus expand and collapse, each with the show's entry
 * point.
 */
package com.velsavio.madsandroidsdk.base.listener

import com.velsavio.madsandroidsdk.base.MediationAdInfo

interface IMediationAdBannerEventListener : IMediationAdEventListener {
    fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String)

    fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String)
}
