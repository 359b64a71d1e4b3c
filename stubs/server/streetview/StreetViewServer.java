/*
 * Stand-in for the street-view image host that Panorama.changeImage downloads from, which can't be
 * reached here: a small working HTTP server on this machine that serves the files of a folder by
 * their path (/street/<imagem>.jpg) and answers 404 for a file the folder lacks. The app reaches
 * it through Java's standard http.proxyHost and http.proxyPort settings, pointed at 127.0.0.1.
 */
package streetview;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class StreetViewServer implements Closeable {
    private final HttpServer server;

    /** Serves the folder and points the app's HTTP connections at this server. */
    public StreetViewServer(Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Through a proxy the request names the whole URL; its path names the file.
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        // Only plain HTTP goes through this proxy; Java takes HTTPS proxies from https.proxyHost,
        // which is left unset.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
