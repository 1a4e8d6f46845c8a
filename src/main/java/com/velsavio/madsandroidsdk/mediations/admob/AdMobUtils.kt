/*
 * Helpers shared by the AdMob wrappers. They build MediationAdInfo from an AdMob ResponseInfo,
 * flatten an AdError into one log-friendly string, and hash a device identifier into an uppercase
 * hexadecimal MD5 string.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.ResponseInfo
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import java.security.MessageDigest

object AdMobUtils {
    /**
     * Uses the same network-name rule as the listeners: an adapter class name containing "amazon"
     * in any case loses each case-sensitive "admob". A null response yields info carrying only the
     * ad.
     */
    fun createMediationAdInfo(baseAd: ABaseMediationAd, response: ResponseInfo?): MediationAdInfo {
        return if (response != null) {
            val adapterClassName = response.mediationAdapterClassName
            val networkName = if (!adapterClassName.isNullOrEmpty() && adapterClassName.contains("amazon", true)) {
                adapterClassName.replace("admob", "")
            } else {
                adapterClassName
            }
            MediationAdInfo(baseAd, networkName, response.loadedAdapterResponseInfo?.adSourceId)
        } else {
            MediationAdInfo(baseAd)
        }
    }

    fun describeAdError(error: AdError): String {
        // All four fields are interpolated directly, so a missing cause appears as the text
        // "null".
        return "Domain: ${error.domain} - Code: ${error.code} - Error: ${error.message} - Cause: ${error.cause}"
    }

    /**
     * advertisingId is used only when androidId is null. An empty androidId is not replaced and
     * yields null.
     */
    fun md5TestDeviceId(androidId: String?, advertisingId: String?): String? {
        val finalDeviceId = androidId ?: advertisingId
        // The let block runs only for a non-null id. An empty id skips hashing and returns null.
        return finalDeviceId?.let {
            if (finalDeviceId.isNotEmpty()) {
                try {
                    // MD5 gives 16 bytes, which the join below turns into 32 hex characters.
                    val digest = MessageDigest.getInstance("MD5")
                    // Kotlin's toByteArray encodes with UTF-8 by default.
                    digest.update(it.toByteArray())
                    val messageDigest = digest.digest()
                    // "%02x" pads each byte to two digits and prints negative bytes as unsigned,
                    // so 0x0a gives "0a" and -1 gives "ff". The joined result is then uppercased,
                    // turning "ff" into "FF".
                    messageDigest.joinToString("") { byte -> "%02x".format(byte) }.uppercase()
                } catch (e: Exception) {
                    // Any exception from hashing is logged at error level and turned into a null
                    // result rather than being rethrown.
                    MediationUtils.log(LogLevel.ERROR, "MAds SDK - AdMob - Failed to obtain Test Device ID: ${e.message}")
                    null
                }
            } else {
                null
            }
        }
    }
}
