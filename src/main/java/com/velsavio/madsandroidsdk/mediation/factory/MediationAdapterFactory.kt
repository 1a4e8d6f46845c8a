package com.velsavio.madsandroidsdk.mediation.factory

import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.utils.MediationUtils

/**
 * Names the manager class of each mediation. The managers are looked up by this name, so a
 * mediation whose module is not in the app is reported as not available instead of failing the
 * build.
 */
internal object MediationAdapterFactory {
    fun getAdapterClassName(mediation: Mediation): String =
        "${MediationUtils.MEDIATION_PACKAGE_NAME}.${mediation.adapterName}"
}
