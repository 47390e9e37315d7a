/*
 * Runs on the main thread: sets downloadIndex to 0, installs the task's links as mediaLinks, and
 * starts downloading the first link.
 */
package com.evnono.instadown2;

class UiUpdateRunnable implements Runnable {

    final DelayedUpdateTask delayedTask;

    UiUpdateRunnable(DelayedUpdateTask delayedTask) {
        this.delayedTask = delayedTask;
    }

    @Override
    public void run() {
        final Home home = delayedTask.listener.home;

        home.downloadIndex = 0;
        home.mediaLinks = delayedTask.links;
        home.startDownload(home.mediaLinks);
    }
}
