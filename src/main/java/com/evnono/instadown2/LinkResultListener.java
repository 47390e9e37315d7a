/*
 * Receives LinkGrabber results for the user's own request. A non-empty result starts a timer that
 * passes the links to DelayedUpdateTask after helper_delay_time seconds, and may first start the
 * helper step; any other result shows the error message. Both outcomes are logged as
 * GetDirecteLink.
 */
package com.evnono.instadown2;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;

class LinkResultListener implements LinkGrabber.GrabCallback {
    final Home home;
    Timer timer;

    LinkResultListener(Home home) {
        this.home = home;
    }

    @Override
    public void onResult(Boolean fromHelperDb, ArrayList<String> links, String errorMessage) {
        // A result from a helper record never starts a download here; it falls through to the
        // error branch.
        if (links != null && links.size() > 0 && !fromHelperDb) {
            Log.d("TestWebview", "grapper SUCCESS");

            // On success the message still matters: one containing "video_helper" skips the helper
            // step; otherwise helper_allow decides.
            if (!errorMessage.contains("video_helper")) {
                Log.d("TestWebview", "grapper can help others");
                if (home.mRemoteConfig.getBoolean("helper_allow")) {
                    home.fetchHelperRecord();
                }
            } else {
                Log.d("TestWebview", "grapper helped we cant help others");
            }


            Bundle bundle = new Bundle();
            bundle.putBoolean("success", true);
            home.mFirebaseAnalytics.logEvent("GetDirecteLink", bundle);

            timer = new Timer();
            // helper_delay_time is in seconds: a value of 3 waits 3000 ms.
            timer.schedule(new DelayedUpdateTask(this, links), 1000 * home.mRemoteConfig.getLong("helper_delay_time"));

        } else {
            home.statusLabel.setText(errorMessage);
            Toast.makeText(home.getBaseContext(), errorMessage + "..", Toast.LENGTH_SHORT).show();

            Bundle bundle = new Bundle();
            bundle.putBoolean("success", false);
            home.mFirebaseAnalytics.logEvent("GetDirecteLink", bundle);
        }
    }
}
