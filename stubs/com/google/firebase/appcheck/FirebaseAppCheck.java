package com.google.firebase.appcheck;

import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

/** Stand-in for Firebase App Check: keeps the provider factory that installAppCheckProviderFactory() installs. */
public class FirebaseAppCheck {
    private static final FirebaseAppCheck instance = new FirebaseAppCheck();
    private PlayIntegrityAppCheckProviderFactory providerFactory;

    public static FirebaseAppCheck getInstance() {
        return instance;
    }

    public void installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory providerFactory) {
        this.providerFactory = providerFactory;
    }
}
