package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the downloader library: download(url, dirPath, fileName) builds a request whose
 * startDownload() GETs the url with the given headers on a background thread and writes
 * dirPath/fileName. Every listener call comes on the main thread.
 */
public class AndroidNetworking {
    /** Nothing to set up: each request opens its own connection. */
    public static void initialize(Context context) {
    }

    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(url, dirPath + "/" + fileName);
    }

    public static class Builder {
        final String url, path;
        final Map<String, String> headers = new LinkedHashMap<>();

        Builder(String url, String path) {
            this.url = url;
            this.path = path;
        }

        /** Tag and priority change nothing here: each request runs on its own thread at once. */
        public Builder setTag(Object tag) {
            return this;
        }

        public Builder setPriority(Priority priority) {
            return this;
        }

        public Builder addHeaders(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }

    public static class Request {
        private final Builder builder;
        private final Handler main = new Handler(Looper.getMainLooper());
        private DownloadProgressListener progressListener;

        Request(Builder builder) {
            this.builder = builder;
        }

        public Request setDownloadProgressListener(DownloadProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public void startDownload(DownloadListener listener) {
            new Thread(() -> {
                try {
                    download();
                    main.post(listener::onDownloadComplete);
                } catch (ANError error) {
                    main.post(() -> listener.onError(error));
                } catch (IOException e) {
                    main.post(() -> listener.onError(new ANError(e.toString(), null, 0, "connectionError")));
                }
            }).start();
        }

        private void download() throws IOException, ANError {
            HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
            builder.headers.forEach(connection::setRequestProperty);
            int code = connection.getResponseCode();
            if (code >= 400) {
                InputStream error = connection.getErrorStream();
                String body = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
                throw new ANError("HTTP " + code, body, code, "responseError");
            }
            long total = connection.getContentLengthLong();
            // Here dirPath must already exist. The real library creates missing folders.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(builder.path)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int count; (count = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, count);
                    done += count;
                    long soFar = done;
                    if (progressListener != null) {
                        main.post(() -> progressListener.onProgress(soFar, total));
                    }
                }
            }
        }
    }
}
