package com.google.firebase.remoteconfig;

/**
 * Stand-in for the Remote Config settings. The stand-in reads its server file anew on every
 * fetch, so the minimum fetch interval changes nothing there.
 */
public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
