package com.google.firebase.auth;

import java.util.UUID;

/** Stand-in for Firebase Authentication: signInAnonymously() signs in; getCurrentUser() is the user's id, null before. */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private String userId;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public String getCurrentUser() {
        return userId;
    }

    /**
     * Signs in at once. The real call returns a pending Task.
     */
    public void signInAnonymously() {
        userId = UUID.randomUUID().toString();
    }
}
