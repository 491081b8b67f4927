// Stand-in for the image feed's server (https://gallery.example/images/images.json in the app),
// which can't be had here: a small HTTP server on a loopback port that serves the image files of
// a folder under /images/ and lists them, as /images/images.json, in a JSON array with one object
// per file whose "download_url" is that file's URL on this server.
package example.gallery;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FeedServer {

    private static final String PORT_PROPERTY = "gallery.example.port";

    private final Path folder;
    private final HttpServer server;

    public FeedServer(Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/images/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends the app's https://gallery.example/ addresses to this server. */
    public void pointFeedHere() {
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new FeedRoute() : null);
        } catch (Error alreadySet) {
            // Set by an earlier server in this JVM: the route reads the port at each connection.
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = Path.of(exchange.getRequestURI().getPath()).getFileName().toString();
        byte[] body;
        if (name.equals("images.json")) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
            try (Stream<Path> files = Files.list(folder)) {
                body = files.map(file -> file.getFileName().toString()).sorted()
                        .map(file -> "{\"download_url\":\"" + base + file + "\"}")
                        .collect(Collectors.joining(",", "[", "]"))
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (Files.isRegularFile(folder.resolve(name))) {
            body = Files.readAllBytes(folder.resolve(name));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** https://gallery.example/... goes to the stand-in's port; no other https host is reached. */
    private static class FeedRoute extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!url.getHost().equals("gallery.example")) {
                throw new IOException("No network here for " + url);
            }
            int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
            return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
        }
    }
}
