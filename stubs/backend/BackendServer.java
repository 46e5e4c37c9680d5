/*
 * Stand-in for the app's backend, which cannot be had here. It serves the two calls the app makes
 * (Helper/DataHelper): GET app/version answers the newest version from the settings file, and
 * POST mail/send writes each mail it is sent (the SendMailData JSON) to the outbox folder, one file
 * a mail, instead of mailing it. It listens on this machine only.
 *
 * Start: java stubs/backend/BackendServer.java [settings file, default stubs/backend/backend.properties]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    public static void main(String[] args) throws IOException {
        Path settingsFile = Paths.get(args.length > 0 ? args[0] : "stubs/backend/backend.properties");
        HttpServer server = start(settingsFile);
        System.out.println("Backend stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the server with the port, outbox and version from the settings file; the outbox
     * path is taken relative to the settings file's folder.
     */
    public static HttpServer start(final Path settingsFile) throws IOException {
        Properties settings = load(settingsFile);
        final Path outbox = settingsFile.toAbsolutePath().getParent().resolve(settings.getProperty("outbox"));
        final AtomicInteger mailCount = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(settings.getProperty("port"))), 0);

        server.createContext("/app/version", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{\"error\":\"GET only\"}");
                return;
            }
            // Read on every request, so an edited version is served without a restart.
            Properties version = load(settingsFile);
            answer(exchange, 200, "{\"app_name\":" + quote(version.getProperty("app_name"))
                    + ",\"versionCode\":" + Integer.parseInt(version.getProperty("versionCode"))
                    + ",\"versionName\":" + quote(version.getProperty("versionName"))
                    + ",\"updated_date\":" + quote(version.getProperty("updated_date")) + "}");
        });

        server.createContext("/mail/send", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{\"error\":\"POST only\"}");
                return;
            }
            byte[] mail;
            try (InputStream in = exchange.getRequestBody()) {
                mail = in.readAllBytes();
            }
            if (mail.length == 0) {
                answer(exchange, 400, "{\"error\":\"empty mail\"}");
                return;
            }
            Files.createDirectories(outbox);
            String name = "mail-" + System.currentTimeMillis() + "-" + mailCount.incrementAndGet() + ".json";
            Files.write(outbox.resolve(name), mail);
            answer(exchange, 200, "{\"status\":\"queued\",\"file\":" + quote(name) + "}");
        });

        server.start();
        return server;
    }

    private static Properties load(Path settingsFile) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(settingsFile, StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        return settings;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
