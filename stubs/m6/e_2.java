package m6;

import android.content.Context;

/**
 * Stand-in for the Firebase app (app init): keeps the application context, which the other
 * stand-ins in stubs/ take theirs from. Another application context makes another app.
 */
public class e_2 {
    public static e_2 app;
    public final Context context;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 r(Context context) {
        Context appContext = context.getApplicationContext();
        if (app == null || app.context != appContext) {
            app = new e_2(appContext);
        }
        return app;
    }
}
