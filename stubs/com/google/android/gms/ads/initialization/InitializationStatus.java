package com.google.android.gms.ads.initialization;

import java.util.Map;

/** Stand-in for the ad service's start-up status: the status of each adapter. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
