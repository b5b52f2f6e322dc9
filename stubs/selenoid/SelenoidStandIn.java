// Stand-in for a Selenoid hub, which is not served here: a small HTTP server that answers the
// Selenoid calls the library makes and hands the real work on to a Selenium Grid.
// Arguments: the port to listen on and the Grid's URL.
package selenoid;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipInputStream;

import org.openqa.selenium.json.Json;

public class SelenoidStandIn {

    private static final Set<String> UNFORWARDED_HEADERS =
            Set.of("host", "connection", "content-length", "expect", "upgrade", "transfer-encoding");
    private static final Json JSON = new Json();
    private final HttpClient client = HttpClient.newHttpClient();
    private final String gridUrl;

    private SelenoidStandIn(String gridUrl) {
        this.gridUrl = gridUrl.replaceAll("/+$", "");
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static HttpServer start(int port, String gridUrl) throws IOException {
        SelenoidStandIn standIn = new SelenoidStandIn(gridUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        // The root and /wd/hub give a fixed page, and every path outside /wd/hub/ and /download/,
        // /status among them, gets an empty 404, whereas Selenoid answers /status with JSON about
        // its browsers.
        if (path.matches("/|/wd/hub/?")) {
            send(exchange, 200, "<html><body>You are using Selenoid (stand-in)</body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/wd/hub/")) {
            forward(exchange, path.substring("/wd/hub".length()));
        } else if (path.startsWith("/download/")) {
            String[] parts = path.substring("/download/".length()).split("/", 2);
            String files = gridUrl + "/session/" + parts[0] + "/se/files";
            if (parts.length == 1 || parts[1].isEmpty()) {
                StringBuilder listing = new StringBuilder();
                for (Object name : (List<?>) value(client.send(HttpRequest.newBuilder(URI.create(files)).build(),
                        HttpResponse.BodyHandlers.ofString())).get("names")) {
                    listing.append("<a href=\"").append(name).append("\">").append(name).append("</a>\n");
                }
                send(exchange, 200, listing.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                HttpRequest request = HttpRequest.newBuilder(URI.create(files))
                        .header("Content-Type", "application/json; charset=utf-8")
                        .POST(HttpRequest.BodyPublishers.ofString(JSON.toJson(Map.of("name", parts[1])))).build();
                String contents = (String) value(client.send(request, HttpResponse.BodyHandlers.ofString())).get("contents");
                // Only the first entry of the zip returned by the Grid is sent, and no
                // Content-Type header is set for it.
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(contents)))) {
                    zip.getNextEntry();
                    send(exchange, 200, zip.readAllBytes());
                }
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private void forward(HttpExchange exchange, String gridPath) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(gridUrl + gridPath + (query == null ? "" : "?" + query)))
                .method(exchange.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(exchange.getRequestBody().readAllBytes()));
        exchange.getRequestHeaders().forEach((name, values) -> {
            if (!UNFORWARDED_HEADERS.contains(name.toLowerCase())) {
                values.forEach(value -> request.header(name, value));
            }
        });
        HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        response.headers().map().forEach((name, values) -> {
            if (!UNFORWARDED_HEADERS.contains(name.toLowerCase()) && !name.startsWith(":")) {
                exchange.getResponseHeaders().put(name, values);
            }
        });
        send(exchange, response.statusCode(), response.body());
    }

    private static Map<?, ?> value(HttpResponse<String> response) {
        return (Map<?, ?>) ((Map<?, ?>) JSON.toType(response.body(), Map.class)).get("value");
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
