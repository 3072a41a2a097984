/*
 * Stand-in for the Riverbed Cascade server, which can't be had here. A small working replacement
 * that serves only the calls 003_cascade's RestClientService makes, on loopback, answering from a
 * CSV of flows given at start (client IP, client name, client group, server IP, server name).
 * Start: java -jar stubs/target/cascade-stub-1.0-exec.jar FLOWS.csv PORT
 */
package cz.torvibex.reporting.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Serves in-memory HTTP calls on loopback: a login with a non-empty username and password gets a
 * random session id, and every other call needs that id after "SessionId " in the Authorization
 * header or gets 401. Templates and reports take their ids from one shared counter. A report keeps
 * the flows whose client or server IP equals the requested host, and its status is always
 * "completed". A runtime error, such as a non-numeric id in the path, answers 404.
 */
public class CascadeStub {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");

    public final HttpServer server;
    private final List<String[]> flows;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<Integer, JsonNode> templates = new ConcurrentHashMap<>();
    private final Map<Integer, List<String[]>> reports = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        CascadeStub stub = new CascadeStub(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Cascade stand-in on port " + stub.server.getAddress().getPort() + " with " + stub.flows.size() + " flows");
    }

    /**
     * Serves the flows of the CSV on the given port of this machine (0: a free one).
     */
    public CascadeStub(Path flowsCsv, int port) throws IOException {
        flows = Files.readAllLines(flowsCsv).stream().filter(line -> !line.isBlank())
                .map(line -> line.split(",", -1)).collect(Collectors.toList());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int templateCount() {
        return templates.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String[] path = exchange.getRequestURI().getPath().split("/");
        String session = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^SessionId ", "");
        try {
            if (call.equals("POST /api/login")) {
                JsonNode login = JSON.readTree(exchange.getRequestBody());
                if (login.path("username").asText().isEmpty() || login.path("password").asText().isEmpty()) {
                    send(exchange, call, 401, "");
                } else {
                    session = UUID.randomUUID().toString();
                    sessions.add(session);
                    send(exchange, call, 200, JSON.writeValueAsString(Map.of("session_id", session)));
                }
            } else if (!sessions.contains(session)) {
                send(exchange, call, 401, "");
            } else if (call.equals("POST /api/templates")) {
                int id = ids.incrementAndGet();
                templates.put(id, JSON.readTree(exchange.getRequestBody()));
                send(exchange, call, 200, JSON.writeValueAsString(Map.of("id", id)));
            } else if (call.startsWith("DELETE /api/templates/")) {
                send(exchange, call, templates.remove(Integer.valueOf(path[3])) == null ? 404 : 204, "");
            } else if (call.equals("POST /api/reports")) {
                JsonNode request = JSON.readTree(exchange.getRequestBody());
                String host = request.path("host").asText();
                if (!templates.containsKey(request.path("template_id").asInt())) {
                    send(exchange, call, 404, "");
                } else if (!IPV4.matcher(host).matches()) {
                    send(exchange, call, 400, "");
                } else {
                    int id = ids.incrementAndGet();
                    reports.put(id, flows.stream().filter(f -> f[0].equals(host) || f[3].equals(host)).collect(Collectors.toList()));
                    send(exchange, call, 200, JSON.writeValueAsString(Map.of("id", id)));
                }
            } else if (call.startsWith("GET /api/reports/") && reports.containsKey(Integer.valueOf(path[3]))) {
                List<String[]> rows = reports.get(Integer.valueOf(path[3]));
                send(exchange, call, 200, path.length == 4 ? JSON.writeValueAsString(Map.of("status", "completed"))
                        : rows.stream().map(row -> String.join(",", row) + "\n").collect(Collectors.joining()));
            } else {
                send(exchange, call, 404, "");
            }
        } catch (RuntimeException e) {
            send(exchange, call, 404, "");
        }
    }

    private void send(HttpExchange exchange, String call, int status, String body) throws IOException {
        System.out.println(call + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/csv");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
