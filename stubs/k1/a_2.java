package k1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
 * Stand-in for the downloader library: a(url, dirPath, fileName) builds a request whose P() GETs
 * the url with the given headers on a background thread and writes dirPath/fileName. Every
 * listener call comes on the main thread.
 */
public class a_2 {
    /** Nothing to set up: each request opens its own connection. */
    public static void c(Context context) {
    }

    public static Builder a(String url, String dirPath, String fileName) {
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
        public Builder q(Object tag) {
            return this;
        }

        public Builder p(m1.e_2 priority) {
            return this;
        }

        public Builder n(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Request o() {
            return new Request(this);
        }
    }

    public static class Request {
        private final Builder builder;
        private final Handler main = new Handler(Looper.getMainLooper());
        private q1.e_2 progressListener;

        Request(Builder builder) {
            this.builder = builder;
        }

        public Request K(q1.e_2 progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public void P(q1.d_2 listener) {
            new Thread(() -> {
                try {
                    download();
                    main.post(listener::b);
                } catch (o1.a_2 error) {
                    main.post(() -> listener.a(error));
                } catch (IOException e) {
                    main.post(() -> listener.a(new o1.a_2(e.toString(), null, 0, "connectionError")));
                }
            }).start();
        }

        private void download() throws IOException, o1.a_2 {
            HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
            builder.headers.forEach(connection::setRequestProperty);
            int code = connection.getResponseCode();
            if (code >= 400) {
                InputStream error = connection.getErrorStream();
                String body = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
                throw new o1.a_2("HTTP " + code, body, code, "responseError");
            }
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(builder.path)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int count; (count = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, count);
                    done += count;
                    long soFar = done;
                    if (progressListener != null) {
                        main.post(() -> progressListener.a(soFar, total));
                    }
                }
            }
        }
    }
}
