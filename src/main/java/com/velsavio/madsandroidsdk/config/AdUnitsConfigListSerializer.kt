package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.KSerializer

/**
 * Reads and writes the "mediations" element of a LiveOps configuration.
 */
internal object AdUnitsConfigListSerializer : KSerializer<AdUnitsConfig> by AdUnitsConfig.serializer()
