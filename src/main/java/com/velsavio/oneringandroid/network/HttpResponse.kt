package com.velsavio.oneringandroid.network

/**
 * The outcome of one HTTP request: the status code and body, both null when no answer came.
 */
class HttpResponse(val responseCode: Int?, val content: String?) {

    /** True for a 2xx status. */
    fun isSuccessful() = responseCode != null && responseCode in 200..299
}
