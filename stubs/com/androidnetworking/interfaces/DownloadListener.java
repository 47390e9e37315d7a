package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Stand-in for the downloader's listener: onDownloadComplete() when the file is written, onError() on failure. */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
