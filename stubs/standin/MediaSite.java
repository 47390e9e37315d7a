package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the media web site, which can't be had here: serves a folder. GET /p/CODE/ and
 * /p/CODE/embed/ answer a page with one meta tag per file in FOLDER/CODE/ (og:video for .mp4,
 * og:image otherwise), each linking http://HOST/media/CODE/FILE?dl=1; GET /media/CODE/FILE answers
 * that file; anything else 404. The app reaches it through the JVM's proxy settings.
 */
public class MediaSite {
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            byte[] body = null;
            if (parts.length == 3 && parts[1].equals("p") || parts.length == 4 && parts[1].equals("p") && parts[3].equals("embed")) {
                StringBuilder page = new StringBuilder("<html><head>\n");
                String[] files = new File(folder, parts[2]).list();
                if (files != null) {
                    Arrays.sort(files);
                    for (String file : files) {
                        page.append("<meta property=\"og:").append(file.endsWith(".mp4") ? "video" : "image")
                                .append("\" content=\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
                                .append("/media/").append(parts[2]).append('/').append(file).append("?dl=1\" />\n");
                    }
                }
                body = page.append("</head></html>\n").toString().getBytes(StandardCharsets.UTF_8);
            } else if (parts.length == 4 && parts[1].equals("media") && new File(folder, parts[2] + "/" + parts[3]).isFile()) {
                body = Files.readAllBytes(new File(folder, parts[2] + "/" + parts[3]).toPath());
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Runs the site on its own: MediaSite PORT FOLDER. */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
