package com.google.android.gms.ads;

/** Stand-in for the ad service's response info: names the adapter that served the ad. */
public class ResponseInfo {
    private final String adapterClassName;

    public ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }
}
