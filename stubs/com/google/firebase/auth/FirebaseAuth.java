package com.google.firebase.auth;

import java.util.UUID;

/** Stand-in for Firebase Authentication: g() signs in anonymously; d() is the user's id, null before. */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private String userId;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public String d() {
        return userId;
    }

    public void g() {
        userId = UUID.randomUUID().toString();
    }
}
