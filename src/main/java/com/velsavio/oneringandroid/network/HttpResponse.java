package com.velsavio.oneringandroid.network;

/**
 * The outcome of one HTTP request: the status code and body, both null when no answer came.
 */
public class HttpResponse {
    private final Integer responseCode;
    private final String content;

    public HttpResponse(Integer responseCode, String content) {
        this.responseCode = responseCode;
        this.content = content;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public String getContent() {
        return content;
    }

    /** True for a 2xx status. */
    public boolean isSuccessful() {
        return responseCode != null && responseCode >= 200 && responseCode < 300;
    }
}
