// The hand-written serializers use the descriptor and exception types of the plugin-generated ones.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Element indices 0 to 3 (banner, mrec, interstitial, rewardedVideo) link the descriptor,
 * childSerializers, deserialize and serialize, so all four must keep the same order.
 */
@OptIn(InternalSerializationApi::class)
internal object AdUnitsPerFormatSerializer : GeneratedSerializer<AdUnitsPerFormat> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.velsavio.madsandroidsdk.config.AdUnitsPerFormat", this, 4).apply {
            // The second argument true marks each element optional, so a missing key is not an
            // error and leaves that property null.
            addElement("banner", true)
            addElement("mrec", true)
            addElement("interstitial", true)
            addElement("rewardedVideo", true)
        }

    /**
     * Returns one nullable AdUnitFormat serializer per element, in descriptor order.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val format = AdUnitFormat.serializer()
        return arrayOf(format.nullable, format.nullable, format.nullable, format.nullable)
    }

    override fun deserialize(decoder: Decoder): AdUnitsPerFormat {
        return decoder.decodeStructure(descriptor) {
            var banner: AdUnitFormat? = null
            var mrec: AdUnitFormat? = null
            var interstitial: AdUnitFormat? = null
            var rewardedVideo: AdUnitFormat? = null

            val format = AdUnitFormat.serializer()

            // When the decoder reports sequential decoding, each element is read once in index
            // order with no index lookups.
            if (decodeSequentially()) {
                banner = decodeNullableSerializableElement(descriptor, 0, format)
                mrec = decodeNullableSerializableElement(descriptor, 1, format)
                interstitial = decodeNullableSerializableElement(descriptor, 2, format)
                rewardedVideo = decodeNullableSerializableElement(descriptor, 3, format)
            } else {
                // Otherwise elements arrive in any order until DECODE_DONE. A repeated key is
                // decoded again with the earlier value passed in. An index outside 0 to 3 throws
                // UnknownFieldException.
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> banner = decodeNullableSerializableElement(descriptor, 0, format, banner)
                        1 -> mrec = decodeNullableSerializableElement(descriptor, 1, format, mrec)
                        2 -> interstitial = decodeNullableSerializableElement(descriptor, 2, format, interstitial)
                        3 -> rewardedVideo = decodeNullableSerializableElement(descriptor, 3, format, rewardedVideo)
                        else -> throw UnknownFieldException(index)
                    }
                }
            }

            // Any element not seen in the input stays null here.
            AdUnitsPerFormat(
                banner = banner,
                mrec = mrec,
                interstitial = interstitial,
                rewardedVideo = rewardedVideo,
            )
        }
    }

    override fun serialize(encoder: Encoder, value: AdUnitsPerFormat) {
        encoder.encodeStructure(descriptor) {
            val format = AdUnitFormat.serializer()

            // An element is written only when it is non-null or the encoder asks for defaults. For
            // example, a null banner with default encoding off produces no banner key at all.
            if (shouldEncodeElementDefault(descriptor, 0) || value.banner != null) {
                encodeNullableSerializableElement(descriptor, 0, format, value.banner)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.mrec != null) {
                encodeNullableSerializableElement(descriptor, 1, format, value.mrec)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.interstitial != null) {
                encodeNullableSerializableElement(descriptor, 2, format, value.interstitial)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.rewardedVideo != null) {
                encodeNullableSerializableElement(descriptor, 3, format, value.rewardedVideo)
            }
        }
    }
}
