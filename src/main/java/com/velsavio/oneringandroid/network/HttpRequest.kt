/*
 * Builder gathers a URI, a method that starts as POST, headers and an optional body. build hands
 * the new request a copy of the header map, so later builder calls leave requests already built
 * unchanged.
 */
package com.velsavio.oneringandroid.network

import java.net.URI

/**
 * One HTTP request for [HttpHandler]: address, method, headers and an optional body.
 */
class HttpRequest private constructor(
    val uri: URI,
    val requestMethod: HttpHandler.HttpRequestMethod,
    val headers: Map<String, String>,
    val body: String?
) {
    class Builder {
        private var uri: URI? = null
        private var requestMethod = HttpHandler.HttpRequestMethod.POST
        private val headers = mutableMapOf<String, String>()
        private var body: String? = null

        fun setUri(uri: URI) = apply { this.uri = uri }

        fun setRequestMethod(requestMethod: HttpHandler.HttpRequestMethod) = apply { this.requestMethod = requestMethod }

        fun setBody(body: String) = apply { this.body = body }

        fun addJsonContentTypeHeader() = apply { headers["Content-Type"] = "application/json; charset=utf-8" }

        /**
         * Without setUri, requireNotNull throws IllegalArgumentException with this message.
         */
        fun build() = HttpRequest(requireNotNull(uri) { "HttpRequest needs a URI" }, requestMethod, headers.toMap(), body)
    }
}
