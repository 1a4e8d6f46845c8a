/*
 * Decodes an auction body captured by HttpUrlConnectionInterceptor. A body is the Base64 text
 * (standard alphabet) of the payload's bytes XOR-ed, byte by byte, with the key's UTF-8 bytes
 * repeated; the payload bytes are text in the body's charset.
 */
package com.velsavio.network;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class AdsDecoder {

    private AdsDecoder() {}

    /**
     * Returns the payload text, or null when the body is not well-formed Base64 (characters
     * outside the alphabet are skipped, as android.util.Base64 does).
     */
    static String tryDecode(final byte[] body, final String key, final Charset charset) {
        final byte[] data;
        try {
            data = Base64.decode(body, Base64.DEFAULT);
        } catch (final IllegalArgumentException e) {
            return null;
        }
        final byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; ++i) {
            data[i] ^= keyBytes[i % keyBytes.length];
        }
        return new String(data, charset);
    }
}
