package com.velsavio.madsandroidsdk.config

import android.os.Build
import com.velsavio.madsandroidsdk.utils.MediationUtils
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import java.util.Locale

/**
 * Segments the SDK knows by itself and sends with every LiveOps request; they win over user
 * segments of the same key.
 */
internal object ImplicitSegments {
    fun segments(): MutableMap<String, JsonElement> = mutableMapOf(
        "os" to JsonPrimitive(MediationUtils.getPlatform()),
        "os_version" to JsonPrimitive(Build.VERSION.SDK_INT),
        "sdk_version" to JsonPrimitive(MediationUtils.getSDKVersion()),
        "app_version" to JsonPrimitive(MediationUtils.getAppVersion()),
        "bundle_id" to JsonPrimitive(MediationUtils.getBundleId()),
        "device_model" to JsonPrimitive(Build.MODEL ?: ""),
        "language" to JsonPrimitive(Locale.getDefault().language),
    )
}
