package com.androidnetworking.error;

/** Stand-in for the downloader's error: the response body, the HTTP code (0 when none) and its kind. */
public class ANError extends Exception {
    private final String body;
    private final int code;
    private final String kind;

    public ANError(String message, String body, int code, String kind) {
        super(message);
        this.body = body;
        this.code = code;
        this.kind = kind;
    }

    public String getErrorBody() {
        return body;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDetail() {
        return kind;
    }
}
