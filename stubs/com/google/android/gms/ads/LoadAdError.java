package com.google.android.gms.ads;

/** Stand-in for the ad service's load error. */
public class LoadAdError {
    public final String message;

    public LoadAdError(String message) {
        this.message = message;
    }
}
