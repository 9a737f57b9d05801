package themeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the theme server, for runs and tests on this machine: on a free loopback port it
 * answers the theme-list POST with the themes of themes.json beside it (addresses on itself),
 * serves preview.png for every image address, and takes statistics uploads. Every request is kept
 * as "path body"; while down it answers 503 to all. Run from the project root.
 */
public class ThemeServer {
    private static final Path DIR = Paths.get("stubs", "themeserver");

    public final List<String> received = new CopyOnWriteArrayList<>();
    public volatile boolean down;
    private final HttpServer server;

    public ThemeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            received.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = null;
            if (down) {
                // Out of service: no answer below.
            } else if (path.equals("/theme/recommend")) {
                answer = Files.readString(DIR.resolve("themes.json")).replace("${base}", baseUrl())
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/theme/statistics")) {
                answer = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith(".png")) {
                answer = Files.readAllBytes(DIR.resolve("preview.png"));
            }
            if (answer == null) {
                exchange.sendResponseHeaders(down ? 503 : 404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
