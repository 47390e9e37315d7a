package com.androidnetworking.common;

/** Stand-in for the downloader's request priority. */
public enum Priority {
    HIGH
}
