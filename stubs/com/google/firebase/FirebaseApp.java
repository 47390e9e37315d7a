package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app (app init): keeps the application context, which the other
 * stand-ins in stubs/ take theirs from. Another application context makes another app.
 */
public class FirebaseApp {
    public static FirebaseApp app;
    public final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext();
        if (app == null || app.context != appContext) {
            app = new FirebaseApp(appContext);
        }
        return app;
    }
}
