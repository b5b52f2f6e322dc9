// Stand-in for a Docker engine, which does not run here: a small HTTP server that answers the Docker
// Engine API calls Testcontainers makes to start a Selenium container, and hands the browser on to a
// Selenium Grid. No image is pulled or run: a container of a selenium/standalone-* image is the Grid
// (its port 4444 maps to the Grid's port), and every other exposed port maps to a socket of the stand-in
// that accepts connections. A VNC recorder container records nothing.
// Arguments: the port to listen on and the Grid's URL.
package docker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.json.Json;

public class DockerStandIn {

    private static final Json JSON = new Json();
    private static final String SELENIUM = "selenium/standalone-";
    private static final Pattern NAMED = Pattern.compile("/(\\w+)/(.+?)(?:/(\\w+))?");
    private final Map<String, Container> containers = new ConcurrentHashMap<>();
    private final Map<String, Container> execs = new ConcurrentHashMap<>();
    private final String gridUrl;
    private final int gridPort;
    private final ServerSocket openPort;

    private static final class Container {
        private final String id = newId();
        private final String image;
        private final Map<String, String> labels;
        private final Map<String, Integer> ports = new TreeMap<>();
        private volatile boolean running;

        private Container(String image, Map<String, String> labels) {
            this.image = image;
            this.labels = labels == null ? Map.of() : labels;
        }

        private boolean isSelenium() {
            return image.startsWith(SELENIUM);
        }
    }

    private DockerStandIn(String gridUrl) throws IOException {
        this.gridUrl = gridUrl;
        this.gridPort = URI.create(gridUrl).getPort();
        this.openPort = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    openPort.accept().close();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static HttpServer start(int port, String gridUrl) throws IOException {
        DockerStandIn standIn = new DockerStandIn(gridUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, Map.of("message", e.toString()));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v[0-9.]+/", "/");
        switch (exchange.getRequestMethod() + " " + path) {
            case "GET /_ping" -> sendText(exchange, 200, "OK");
            // Names a fixed engine and reports only this machine's CPU count and memory, whereas
            // Docker's /info describes the daemon in many more fields.
            case "GET /info" -> send(exchange, 200, Map.of("ID", "stand-in", "Name", "docker-stand-in",
                    "ServerVersion", "stand-in", "OperatingSystem", "Docker engine stand-in", "OSType", "linux",
                    "NCPU", Runtime.getRuntime().availableProcessors(),
                    "MemTotal", ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
                            .getTotalMemorySize()));
            case "GET /version" -> send(exchange, 200, Map.of("Version", "stand-in", "ApiVersion", "1.44",
                    "Os", "linux", "Arch", System.getProperty("os.arch")));
            // Lists no images, whereas Docker lists the images held locally; the per-image call
            // below still reports an image present whenever runs accepts its name.
            case "GET /images/json" -> send(exchange, 200, List.of());
            // Only returns a fresh id: no network is kept, so inspecting or removing it afterwards
            // gets a 404.
            case "POST /networks/create" -> send(exchange, 201, Map.of("Id", newId()));
            case "POST /containers/create" -> create(exchange);
            case "GET /containers/json" -> list(exchange);
            // Prunes delete nothing and answer an empty object, whereas Docker reports what it
            // deleted.
            case "POST /networks/prune", "POST /volumes/prune", "POST /images/prune" -> send(exchange, 200, Map.of());
            default -> {
                Matcher named = NAMED.matcher(path);
                if (!named.matches()) {
                    send(exchange, 404, Map.of("message", "not answered by the Docker engine stand-in: " + path));
                    return;
                }
                String name = named.group(2);
                String call = exchange.getRequestMethod() + " " + named.group(1) + (named.group(3) == null ? "" : " " + named.group(3));
                Container container = (named.group(1).equals("exec") ? execs : containers).get(name);
                if (call.equals("GET images json")) {
                    if (runs(name)) {
                        // The image id is derived from a hash of the name, and only a few of
                        // Docker's inspect fields are given.
                        send(exchange, 200, Map.of("Id", "sha256:" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)),
                                "RepoTags", List.of(name), "Os", "linux", "Architecture", System.getProperty("os.arch")));
                    } else {
                        send(exchange, 404, Map.of("message", "No such image: " + name));
                    }
                } else if (container == null) {
                    send(exchange, 404, Map.of("message", "No such container or exec instance: " + name));
                } else {
                    handle(exchange, call, container);
                }
            }
        }
    }

    private void handle(HttpExchange exchange, String call, Container container) throws IOException {
        switch (call) {
            case "POST containers start" -> {
                container.running = true;
                send(exchange, 204, null);
            }
            case "POST containers kill" -> {
                container.running = false;
                send(exchange, 204, null);
            }
            case "DELETE containers" -> {
                // Removal succeeds even for a running container and ignores the force parameter,
                // whereas Docker answers 409 for a running container unless force is set.
                containers.remove(container.id);
                send(exchange, 204, null);
            }
            case "GET containers json" -> {
                Map<String, List<Map<String, String>>> ports = new TreeMap<>();
                container.ports.forEach((port, hostPort) ->
                        ports.put(port, List.of(Map.of("HostIp", "127.0.0.1", "HostPort", String.valueOf(hostPort)))));
                send(exchange, 200, Map.of("Id", container.id, "Name", "/" + container.id,
                        "Config", Map.of("Image", container.image, "Labels", container.labels),
                        "State", Map.of("Running", container.running, "Status", container.running ? "running" : "exited",
                                "ExitCode", 0),
                        "NetworkSettings", Map.of("Ports", ports)));
            }
            case "GET containers logs" -> {
                // The logs are one fixed line chosen by image kind, not a container's output; the
                // follow, since and tail parameters are ignored.
                String line = container.isSelenium()
                        ? "Started Selenium Standalone: the Grid at " + gridUrl + "\n"
                        : "Connected (stand-in: nothing is recorded)\n";
                byte[] text = line.getBytes(StandardCharsets.UTF_8);
                // Docker's multiplexed stream: stream 1 (stdout), three zero bytes, the length, the text.
                byte[] frame = ByteBuffer.allocate(8 + text.length).put((byte) 1).put(new byte[3])
                        .putInt(text.length).put(text).array();
                exchange.getResponseHeaders().add("Content-Type", "application/vnd.docker.multiplexed-stream");
                exchange.sendResponseHeaders(200, frame.length);
                exchange.getResponseBody().write(frame);
            }
            case "POST containers exec" -> {
                String id = newId();
                // The command in the request body is never read, so any exec is accepted.
                execs.put(id, container);
                send(exchange, 201, Map.of("Id", id));
            }
            // Runs no command and returns empty output.
            case "POST exec start" -> sendText(exchange, 200, "");
            // The exit code does not come from a command: it is 0 only when every mapped port
            // accepts a connection, so it is also 0 for a container with no exposed ports.
            case "GET exec json" -> send(exchange, 200, Map.of("Running", false,
                    "ExitCode", container.ports.values().stream().allMatch(DockerStandIn::accepts) ? 0 : 1));
            default -> send(exchange, 404, Map.of("message", "not answered by the Docker engine stand-in: " + call));
        }
    }

    @SuppressWarnings("unchecked")
    private void create(HttpExchange exchange) throws IOException {
        Map<String, Object> body = JSON.toType(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
        String image = (String) body.get("Image");
        // Only the two image families in runs count as present; others get Docker's 404 for a
        // missing image, and a pull request gets a 404 as an unknown container.
        if (!runs(image)) {
            send(exchange, 404, Map.of("message", "No such image: " + image));
            return;
        }
        Container container = new Container(image, (Map<String, String>) body.get("Labels"));
        Map<String, Object> exposed = (Map<String, Object>) body.get("ExposedPorts");
        if (exposed != null) {
            exposed.keySet().forEach(port -> container.ports.put(port,
                    container.isSelenium() && port.equals("4444/tcp") ? gridPort : openPort.getLocalPort()));
        }
        containers.put(container.id, container);
        send(exchange, 201, Map.of("Id", container.id, "Warnings", List.of()));
    }

    @SuppressWarnings("unchecked")
    private void list(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        Map<String, List<String>> filters = Map.of();
        // Only label filters are applied, and the all parameter is ignored, so exited containers
        // are listed too, whereas Docker lists running ones unless all is set.
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("filters=")) {
                filters = JSON.toType(parameter.substring("filters=".length()), Map.class);
            }
        }
        List<String> labels = filters.getOrDefault("label", List.of());
        send(exchange, 200, containers.values().stream()
                .filter(container -> labels.stream().allMatch(label -> {
                    String[] pair = label.split("=", 2);
                    return pair.length == 1 ? container.labels.containsKey(pair[0]) : pair[1].equals(container.labels.get(pair[0]));
                }))
                .map(container -> Map.of("Id", container.id, "Image", container.image, "Labels", container.labels,
                        "State", container.running ? "running" : "exited"))
                .toList());
    }

    private static boolean runs(String image) {
        return image.startsWith(SELENIUM) || image.startsWith("testcontainers/vnc-recorder");
    }

    private static boolean accepts(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return socket.isConnected();
        } catch (IOException e) {
            return false;
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static void send(HttpExchange exchange, int status, Object value) throws IOException {
        if (value == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] body = JSON.toJson(value).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
