/* Stand-in for the Google Mobile Ads SDK's ResponseInfo: which adapter and ad source served an ad. */
package com.google.android.gms.ads;

public final class ResponseInfo {

    private final String mediationAdapterClassName;
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
        // The stand-in's ad source id is a stable number drawn from the adapter's name.
        loadedAdapterResponseInfo = new AdapterResponseInfo(
                String.valueOf(mediationAdapterClassName.hashCode() & 0x7fffffff));
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
