/*
 * Hook methods wrap HttpURLConnection streams so that request and response bodies for the
 * decoder's target host and path are copied as they pass through, then handed to
 * AuctionBidDecoder.process. The output hook captures the request body when its stream closes and
 * parks it in s_requestBodies under the connection. The input hook captures the
 * response and, at end of stream or on close, removes that parked body and passes both bodies
 * along. The request stream must therefore be closed before the response finishes for the request
 * body to be included. The remaining hooks return their arguments unchanged.
 */
package com.velsavio.network;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class HttpUrlConnectionInterceptor {

    private HttpUrlConnectionInterceptor() {}

    /**
     * Enabled by default. It is checked only when a stream is about to be wrapped, so streams
     * already wrapped keep capturing after it is turned off.
     */
    private static volatile boolean s_enabled = true;
    /**
     * Keyed by the connection itself, held weakly: an entry goes with its connection, so a flag
     * stays set for the life of that connection and no later connection finds it.
     */
    private static final Map<HttpURLConnection, Boolean> s_bodyLogged = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<HttpURLConnection, Boolean> s_requestBodyLogged = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Holds a request body between the request stream closing and the response being delivered;
     * delivery removes the entry, and a response that is never delivered leaves it to go with its
     * connection.
     */
    private static final Map<HttpURLConnection, RequestBodySnapshot> s_requestBodies = Collections.synchronizedMap(new WeakHashMap<>());

    private static final class RequestBodySnapshot {
        final byte[] body;
        final Charset charset;

        RequestBodySnapshot(final byte[] body, final Charset charset) {
            this.body = body;
            this.charset = charset;
        }
    }

    public static void setEnabledInternal(final boolean enabled) {
        s_enabled = enabled;
    }

    /**
     * Returns the connection unchanged; onConnect and onResponseCode below do nothing.
     */
    public static URLConnection apply(final URLConnection connection) {
        return connection;
    }

    public static void onConnect(final HttpURLConnection connection) {
    }

    public static void onResponseCode(final HttpURLConnection connection, final int responseCode) {
    }

    /**
     * A null stream stays null; disabled or non-target connections get their original stream back.
     * Method, host, path and charset are read now and captured by the callback.
     */
    public static InputStream onGetInputStream(final HttpURLConnection connection, final InputStream in) {
        if (in == null) return null;
        if (connection == null || !s_enabled) return in;
        if (!isTargetConnection(connection)) return in;
        // Only the first response stream of a connection is captured.
        // putIfAbsent returns null only for the first caller, so only the first stream obtained
        // for a connection is wrapped, even when several threads race for it.
        if (s_bodyLogged.putIfAbsent(connection, Boolean.TRUE) != null) {
            return in;
        }
        final Charset charset = getResponseCharset(connection);
        final String method = getMethod(connection);
        final String host = getHost(connection);
        final String path = getPath(connection);
        return new TeeLoggingInputStream(in, body -> {
            // Removing the entry stops the snapshot from being reused. If the request stream has
            // not closed yet, null is passed and the decoder records req_body_missing.
            final RequestBodySnapshot requestBody = s_requestBodies.remove(connection);
            AuctionBidDecoder.process(
                    method,
                    host,
                    path,
                    requestBody != null ? requestBody.body : null,
                    requestBody != null ? requestBody.charset : null,
                    body,
                    charset);
        });
    }

    /**
     * Error streams are never wrapped, so error-response bodies are never captured.
     */
    public static InputStream onGetErrorStream(final HttpURLConnection connection, final InputStream err) {
        return err;
    }

    public static OutputStream onGetOutputStream(final HttpURLConnection connection, final OutputStream out) {
        if (out == null) return null;
        if (connection == null || !s_enabled) return out;
        if (!isTargetConnection(connection)) return out;
        // Only the first output stream per connection is wrapped, tracked separately from the
        // response flag.
        if (s_requestBodyLogged.putIfAbsent(connection, Boolean.TRUE) != null) {
            return out;
        }
        final Charset charset = getRequestCharset(connection);
        return new TeeLoggingOutputStream(out, body -> {
            // Empty or missing bodies are not parked, so the response side sees null for them.
            if (body != null && body.length > 0) {
                s_requestBodies.put(connection, new RequestBodySnapshot(body, charset));
            }
        });
    }

    /**
     * Stream content from getContent goes through the same capture path and shares its
     * one-per-connection flag; other content types pass through.
     */
    public static Object onGetContent(final HttpURLConnection connection, final Object content) {
        if (!(content instanceof InputStream)) return content;
        return onGetInputStream(connection, (InputStream) content);
    }

    public static Object onGetContentTyped(final HttpURLConnection connection, final Object content) {
        return onGetContent(connection, content);
    }

    /**
     * Only host and path are checked here; the POST check happens later in the decoder.
     */
    private static boolean isTargetConnection(final HttpURLConnection connection) {
        try {
            final URL url = connection.getURL();
            if (url == null) return false;
            return AuctionBidDecoder.TARGET_HOST.equals(url.getHost())
                    && AuctionBidDecoder.TARGET_PATH.equals(url.getPath());
        } catch (final Throwable t) {
            return false;
        }
    }

    private static String getMethod(final HttpURLConnection connection) {
        try {
            final String method = connection.getRequestMethod();
            return method != null ? method : "";
        } catch (final Throwable t) {
            return "";
        }
    }

    private static String getHost(final HttpURLConnection connection) {
        try {
            final URL url = connection.getURL();
            return url != null ? url.getHost() : "";
        } catch (final Throwable t) {
            return "";
        }
    }

    private static String getPath(final HttpURLConnection connection) {
        try {
            final URL url = connection.getURL();
            return url != null ? url.getPath() : "";
        } catch (final Throwable t) {
            return "";
        }
    }

    /**
     * Uses the response Content-Type header; any failure falls back to UTF-8.
     */
    private static Charset getResponseCharset(final HttpURLConnection connection) {
        try {
            final String contentType = connection.getHeaderField("Content-Type");
            return parseCharset(contentType);
        } catch (final Throwable t) {
            return StandardCharsets.UTF_8;
        }
    }

    /**
     * Uses the Content-Type request property set on the connection; any failure falls back to
     * UTF-8.
     */
    private static Charset getRequestCharset(final HttpURLConnection connection) {
        try {
            final String contentType = connection.getRequestProperty("Content-Type");
            return parseCharset(contentType);
        } catch (final Throwable t) {
            return StandardCharsets.UTF_8;
        }
    }

    /**
     * Example: for "application/json; Charset=\"UTF-8\"; x=1", the index is found in the
     * lowercased copy and the name is cut from the original text, giving "\"UTF-8\"; x=1". Cutting
     * at ';' leaves "\"UTF-8\"", and stripping the quotes leaves UTF-8. A missing or unknown name
     * yields UTF-8.
     */
    private static Charset parseCharset(final String contentType) {
        if (contentType == null) return StandardCharsets.UTF_8;
        final String lower = contentType.toLowerCase(Locale.ROOT);
        final int idx = lower.indexOf("charset=");
        if (idx < 0) return StandardCharsets.UTF_8;
        String candidate = contentType.substring(idx + "charset=".length()).trim();
        final int semi = candidate.indexOf(';');
        if (semi >= 0) candidate = candidate.substring(0, semi).trim();
        final int space = candidate.indexOf(' ');
        if (space >= 0) candidate = candidate.substring(0, space).trim();
        // Requiring a length above one keeps a lone quote from being read as both the opening and
        // the closing quote.
        if (candidate.startsWith("\"") && candidate.endsWith("\"") && candidate.length() > 1) {
            candidate = candidate.substring(1, candidate.length() - 1);
        }
        try {
            return Charset.forName(candidate);
        } catch (final Throwable t) {
            return StandardCharsets.UTF_8;
        }
    }

    private interface BytesConsumer {
        void accept(byte[] bytes);
    }

    /**
     * Copies every byte read into memory, and hands the whole body to the consumer on the first
     * end-of-stream or close, whichever comes first.
     */
    private static final class TeeLoggingInputStream extends FilterInputStream {
        private final ByteArrayOutputStream _capture = new ByteArrayOutputStream();
        private final BytesConsumer _onClose;
        private boolean _closed;

        TeeLoggingInputStream(final InputStream in, final BytesConsumer onClose) {
            super(in);
            _onClose = onClose;
        }

        @Override
        public int read() throws IOException {
            final int b = super.read();
            if (b >= 0) {
                _capture.write(b);
            } else {
                maybeDeliver();
            }
            return b;
        }

        @Override
        public int read(final byte[] b, final int off, final int len) throws IOException {
            final int n = super.read(b, off, len);
            // A zero-byte read neither captures nor delivers; only -1 marks the end.
            if (n > 0) {
                _capture.write(b, off, n);
            } else if (n < 0) {
                maybeDeliver();
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            try {
                // The finally block delivers even if closing the wrapped stream throws. A stream
                // closed before the end delivers only the bytes read so far.
                super.close();
            } finally {
                maybeDeliver();
            }
        }

        /**
         * The _closed flag makes delivery happen once, even when both end-of-stream and close
         * occur.
         */
        private void maybeDeliver() {
            if (_closed) return;
            _closed = true;
            // Consumer failures are swallowed so the application's read or close is unaffected.
            try {
                if (_onClose != null) _onClose.accept(_capture.toByteArray());
            } catch (final Throwable t) {
            }
        }
    }

    /**
     * Extends OutputStream rather than FilterOutputStream, so array writes reach the wrapped
     * stream in a single call.
     */
    private static final class TeeLoggingOutputStream extends OutputStream {
        private final OutputStream _out;
        private final ByteArrayOutputStream _capture = new ByteArrayOutputStream();
        private final BytesConsumer _onClose;
        private boolean _closed;

        TeeLoggingOutputStream(final OutputStream out, final BytesConsumer onClose) {
            _out = out;
            _onClose = onClose;
        }

        @Override
        public void write(final int b) throws IOException {
            // The real stream is written first; if it throws, the byte is not captured either.
            _out.write(b);
            _capture.write(b);
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            _out.write(b, off, len);
            if (len > 0) {
                _capture.write(b, off, len);
            }
        }

        @Override
        public void flush() throws IOException {
            // Flushing does not deliver; only close does. A request stream that is flushed but
            // never closed leaves no parked body.
            _out.flush();
        }

        @Override
        public void close() throws IOException {
            try {
                _out.close();
            } finally {
                maybeDeliver();
            }
        }

        /**
         * Delivers once, on the first close, whatever the outcome of closing the wrapped stream.
         */
        private void maybeDeliver() {
            if (_closed) return;
            _closed = true;
            try {
                if (_onClose != null) _onClose.accept(_capture.toByteArray());
            } catch (final Throwable t) {
            }
        }
    }
}
