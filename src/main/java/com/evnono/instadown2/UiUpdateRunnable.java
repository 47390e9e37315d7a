package com.evnono.instadown2;

class UiUpdateRunnable implements Runnable {

    final DelayedUpdateTask delayedTask;

    UiUpdateRunnable(DelayedUpdateTask delayedTask) {
        this.delayedTask = delayedTask;
    }

    @Override
    public void run() {
        DelayedUpdateTask task = delayedTask;
        final Home home = task.listener.home;

        // The index is reset before the new list is set, so a new batch always starts from its
        // first link.
        home.downloadIndex = 0;
        home.mediaLinks = task.links;
        home.startDownload(home.mediaLinks);
    }
}
