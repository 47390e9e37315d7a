package com.google.android.gms.ads.initialization;

/** Stand-in for the ad service's adapter status. */
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
