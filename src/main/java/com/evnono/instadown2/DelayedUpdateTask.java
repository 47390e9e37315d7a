/*
 * Timer task that, when it fires, passes the found links to the main thread to start downloading,
 * then stops its own timer.
 */
package com.evnono.instadown2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.TimerTask;

class DelayedUpdateTask extends TimerTask {

    final LinkResultListener listener;
    final ArrayList<String> links;

    DelayedUpdateTask(LinkResultListener resultListener, ArrayList<String> downloadLinks) {
        this.listener = resultListener;
        this.links = downloadLinks;
    }

    @Override
    public void run() {
        // Posting to the main looper lets the download code update views safely.
        new Handler(Looper.getMainLooper()).post(new UiUpdateRunnable(this));
        // The timer runs this one task only; its thread ends here.
        listener.timer.cancel();
    }
}
