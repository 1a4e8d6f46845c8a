package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.KSerializer

/**
 * Reads and writes the "sdk_settings" element of a LiveOps configuration.
 */
internal object SdkSettingsSerializer : KSerializer<SdkSettings> by SdkSettings.serializer()
