// The hand-written serializers use the descriptor and exception types of the plugin-generated ones.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Reads and writes LiveOpsConfig by element index; the descriptor, serialize, deserialize and
 * childSerializers must all use the same index order 0 to 3.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object LiveOpsConfigSerializer : GeneratedSerializer<LiveOpsConfig> {
    /**
     * Serial names are snake_case and differ from the property names; the false flag marks each
     * element as required, not optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.velsavio.madsandroidsdk.config.LiveOpsConfig", this, 4).apply {
            addElement("m_ads_key", false)
            addElement("name", false)
            addElement("mediations", false)
            addElement("sdk_settings", false)
        }

    override fun serialize(encoder: Encoder, value: LiveOpsConfig) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.mAdsKey)
            encodeStringElement(descriptor, 1, value.name)
            // mediations and sdkSettings go through their own serializers, the same ones used when
            // decoding and listed in childSerializers.
            encodeSerializableElement(descriptor, 2, AdUnitsConfigListSerializer, value.mediations)
            encodeSerializableElement(descriptor, 3, SdkSettingsSerializer, value.sdkSettings)
        }
    }

    override fun deserialize(decoder: Decoder): LiveOpsConfig {
        val localDecoder = decoder.beginStructure(descriptor)
        var mAdsKey: String? = null
        var name: String? = null
        var mediations: AdUnitsConfig? = null
        var sdkSettings: SdkSettings? = null
        // one bit per element that was read
        var seen = 0

        // Formats that decode sequentially deliver every element in descriptor order without index
        // lookups, so all four are read at once and seen is set to 15 (bits 1, 2, 4 and 8).
        if (localDecoder.decodeSequentially()) {
            mAdsKey = localDecoder.decodeStringElement(descriptor, 0)
            name = localDecoder.decodeStringElement(descriptor, 1)
            mediations = localDecoder.decodeSerializableElement(descriptor, 2, AdUnitsConfigListSerializer, null)
            sdkSettings = localDecoder.decodeSerializableElement(descriptor, 3, SdkSettingsSerializer, null)
            seen = 15
        } else {
            var reading = true
            while (reading) {
                // Other formats give elements in any order; each hit ORs in its bit, and any index
                // outside 0 to 3 fails with UnknownFieldException.
                when (val i = localDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        mAdsKey = localDecoder.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        name = localDecoder.decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        // A repeated key decodes again with the earlier value passed in as the
                        // previous value.
                        mediations = localDecoder.decodeSerializableElement(descriptor, 2, AdUnitsConfigListSerializer, mediations)
                        seen = seen or 4
                    }
                    3 -> {
                        sdkSettings = localDecoder.decodeSerializableElement(descriptor, 3, SdkSettingsSerializer, sdkSettings)
                        seen = seen or 8
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // The structure is closed before validation, so a missing-field error is raised only after
        // the whole object has been consumed.
        localDecoder.endStructure(descriptor)

        // all four elements are required
        if ((seen and 15) != 15) {
            // Example: input without mediations gives seen = 1 or 2 or 8 = 11, and 11 and 15 = 11,
            // so the exception reports the element whose bit 4 is unset.
            throwMissingFieldException(seen, 15, descriptor)
        }
        // Passing the mask check means each variable was assigned a non-null value, so the
        // non-null assertions do not throw.
        return LiveOpsConfig(
            mAdsKey!!,
            name!!,
            mediations!!,
            sdkSettings!!,
        )
    }

    /**
     * One serializer per element in descriptor index order; keep it aligned with the addElement
     * calls.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            String.serializer(),
            AdUnitsConfigListSerializer,
            SdkSettingsSerializer,
        )
    }
}
