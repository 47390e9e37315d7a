package com.androidnetworking.interfaces;

/** Stand-in for the downloader's progress listener. */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
