package com.google.firebase.appcheck.playintegrity;

/** Stand-in for App Check's attestation provider factory: there is no attestation service here. */
public class PlayIntegrityAppCheckProviderFactory {
    public static PlayIntegrityAppCheckProviderFactory getInstance() {
        return new PlayIntegrityAppCheckProviderFactory();
    }
}
