/*
 * Turns a post link into media URLs without blocking the main thread. grab lists the addresses to
 * try and a worker thread runs fetch and then mediaLinks on each one until a page yields links.
 * The links, or the last error, are posted to the main looper for the callback. mediaLinks and
 * attribute only work on the page text, so they can be called on their own.
 */
package com.evnono.instadown2;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the media links of a post: the og:video meta tags of its page, or where there are none,
 * its og:image tags. Where the page holds none, the link is tried again with each option
 * appended in turn (further addresses of the same post, such as "embed/").
 */
class LinkGrabber {

    interface GrabCallback {
        void onResult(Boolean fromHelperDb, ArrayList<String> links, String errorMessage);
    }

    private static final Pattern META_TAG = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);

    /**
     * Addresses are tried in order, bare link first: for url .../p/x/ with options ["embed/"], it
     * tries .../p/x/ and then .../p/x/embed/. The Handler is bound to the main looper, so onResult
     * runs there and not on the worker thread.
     */
    void grab(final GrabCallback callback, final String url, ArrayList<String> options, final Boolean fromHelperDb, Context context) {
        final ArrayList<String> addresses = new ArrayList<String>();
        addresses.add(url);
        for (String option : options) {
            addresses.add(url + option);
        }
        final Handler mainHandler = new Handler(context.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> links = new ArrayList<String>();
                String error = "";
                for (String address : addresses) {
                    try {
                        links = mediaLinks(fetch(address));
                        if (!links.isEmpty()) {
                            break;
                        }
                        // This is overwritten on each address that fails, so the message reported
                        // comes from the last address tried.
                        error = "No media found at " + address;
                    } catch (IOException e) {
                        error = address + ": " + e.getMessage();
                    }
                }
                // When nothing is found, the callback gets null links and the last error; when
                // links are found, it gets them with an empty message.
                final ArrayList<String> found = links.isEmpty() ? null : links;
                final String message = links.isEmpty() ? error : "";
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(fromHelperDb, found, message);
                    }
                });
            }
        }).start();
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_0_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.141 Safari/537.36");
        int code = connection.getResponseCode();
        // An error status becomes an IOException such as "HTTP 404", which grab reports as
        // "<address>: HTTP 404".
        if (code >= 400) {
            throw new IOException("HTTP " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static ArrayList<String> mediaLinks(String page) {
        ArrayList<String> videos = new ArrayList<String>();
        ArrayList<String> images = new ArrayList<String>();
        Matcher tag = META_TAG.matcher(page);
        while (tag.find()) {
            String property = attribute(tag.group(), "property");
            String content = attribute(tag.group(), "content");
            // Tag and attribute names match case-insensitively, but the property value must be
            // exactly og:video or og:image.
            ArrayList<String> list = "og:video".equals(property) ? videos : "og:image".equals(property) ? images : null;
            if (list != null && content != null) {
                // Only &amp; is unescaped; repeated URLs are dropped, keeping the order in which
                // they were first seen.
                content = content.replace("&amp;", "&");
                if (!list.contains(content)) {
                    list.add(content);
                }
            }
        }
        // Images are returned only when the page has no usable og:video tag; a page with neither
        // gives an empty list.
        return videos.isEmpty() ? images : videos;
    }

    private static String attribute(String tag, String name) {
        // The leading \s stops "content" from matching inside "data-content". Only double-quoted
        // values are read, so a single-quoted or unquoted value gives null.
        Matcher value = Pattern.compile("\\s" + name + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(tag);
        return value.find() ? value.group(1) : null;
    }
}
