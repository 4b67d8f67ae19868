// Stand-in for the remote config service, which is not here: a small HTTP server on 127.0.0.1 that
// answers ConfigFetcher's GET <base>/<path>?...&last_config_id=<id> from a JSON file in the fetch
// response format {"version_tag": "...", "config": {...}}: 304 when last_config_id is the file's
// version_tag, else 200 with the file; 500 when the file cannot be read or has no version_tag. The
// file is read on every request, so editing it publishes a new config.
// ConfigFetcher uses it when the system property remoteconfig.url is set to url().
// Run alone: java -cp target/classes configservice.ConfigService <config.json> [port]
package configservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConfigService implements HttpHandler {
    private static final String PATH = "/api/v1/config";
    private static final Pattern VERSION_TAG = Pattern.compile("\"version_tag\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final File file;
    private final HttpServer server;

    public ConfigService(File file, int port) throws IOException {
        this.file = file;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = Files.readAllBytes(file.toPath());
            Matcher tag = VERSION_TAG.matcher(new String(body, StandardCharsets.UTF_8));
            if (!tag.find()) {
                exchange.sendResponseHeaders(500, -1);
            } else if (tag.group(1).equals(queryParameter(exchange, "last_config_id"))) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (IOException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static String queryParameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        ConfigService service = new ConfigService(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Serving " + args[0] + " at " + service.url());
    }
}
