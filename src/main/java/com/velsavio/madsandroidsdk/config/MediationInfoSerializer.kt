// The hand-written serializers use the descriptor and exception types of the plugin-generated ones.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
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
 * Reads and writes MediationInfo by element index, keeping descriptor, serialize, deserialize and
 * childSerializers in the same order 0 to 2.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object MediationInfoSerializer : GeneratedSerializer<MediationInfo> {
    /**
     * The true flag on the third element marks the app id as optional, so inputs may omit it and
     * it then falls back to null.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.velsavio.madsandroidsdk.config.MediationInfo", this, 3).apply {
            addElement("name", false)
            addElement("key", false)
            addElement("amazon_publisher_services_app_id", true)
        }

    override fun serialize(encoder: Encoder, value: MediationInfo) {
        encoder.encodeStructure(descriptor) {
            // name and key are always written as plain strings; only the app id may be skipped.
            encodeStringElement(descriptor, 0, value.name)
            encodeStringElement(descriptor, 1, value.key)
            // the optional app id is written only when set or when the format wants defaults
            if (shouldEncodeElementDefault(descriptor, 2) || value.amazonAppId != null) {
                encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.amazonAppId)
            }
        }
    }

    override fun deserialize(decoder: Decoder): MediationInfo {
        val localDecoder = decoder.beginStructure(descriptor)
        var name: String? = null
        var key: String? = null
        var amazonAppId: String? = null
        // one bit per element that was read
        var seen = 0

        // Sequential decoding reads all three elements in order, so seen becomes 7 even if the app
        // id decodes as null.
        if (localDecoder.decodeSequentially()) {
            name = localDecoder.decodeStringElement(descriptor, 0)
            key = localDecoder.decodeStringElement(descriptor, 1)
            amazonAppId = localDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), null)
            seen = 7
        } else {
            var reading = true
            while (reading) {
                // In indexed decoding the app id may be absent; its bit 4 is then left clear and
                // amazonAppId stays null.
                when (val i = localDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        name = localDecoder.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        key = localDecoder.decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        // The nullable serializer accepts an explicit null for the app id as well
                        // as a string.
                        amazonAppId = localDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), amazonAppId)
                        seen = seen or 4
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // The structure is closed before the required-field check runs.
        localDecoder.endStructure(descriptor)

        // name and key are required, the app id is optional
        if ((seen and 3) != 3) {
            // Only bits 1 and 2 are checked. Example: name and key present with the app id absent
            // gives seen = 3, and 3 and 3 = 3, so decoding succeeds with a null app id; only key
            // present gives seen = 2 and the error reports the name element.
            throwMissingFieldException(seen, 3, descriptor)
        }
        // The non-null assertions hold because bits 1 and 2 are set only when name and key were
        // assigned.
        return MediationInfo(name!!, key!!, amazonAppId)
    }

    /**
     * The third serializer is nullable to match the optional, nullable app id element.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer().nullable,
        )
    }
}
