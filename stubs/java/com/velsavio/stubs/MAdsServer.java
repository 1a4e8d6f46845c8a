/*
 * Stand-in for the maker's servers that the SDK talks to: the LiveOps configuration service, the
 * metrics endpoint and the network-history endpoint, as one small HTTP server on this machine.
 * start() points the SDK at it through the system properties mads.liveOpsUrl, mads.metricsUrl and
 * mads.networkHistoryUrl.
 */
package com.velsavio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MAdsServer {

    private static final String CONFIG_PREFIX = "/configs/";
    private static final String CONFIG_SUFFIX = "/latest/config-v1.json";

    private final HttpServer server;
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final List<String> configRequests = new ArrayList<>();
    private final List<String> metricEvents = new ArrayList<>();
    private final List<String> historyRequests = new ArrayList<>();

    private MAdsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(CONFIG_PREFIX, this::handleConfig);
        server.createContext("/client_metrics", exchange -> {
            record(metricEvents, body(exchange));
            answer(exchange, 202, "");
        });
        server.createContext("/v1/network/history", this::handleHistory);
    }

    private static MAdsServer shared;

    /**
     * The one server of this process, started on first use. The SDK keeps the metrics address it
     * first reads, so tests that share a process share this server.
     */
    public static synchronized MAdsServer shared() throws IOException {
        if (shared == null) shared = start();
        return shared;
    }

    /** Starts on a free port of the loopback address and points the SDK's addresses at it. */
    public static MAdsServer start() throws IOException {
        MAdsServer stub = new MAdsServer();
        stub.server.start();
        System.setProperty("mads.liveOpsUrl", stub.url());
        System.setProperty("mads.metricsUrl", stub.url() + "/client_metrics");
        System.setProperty("mads.networkHistoryUrl", stub.url() + "/v1/network/history");
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stores the configuration JSON served for an app key; null removes it. */
    public void putConfig(String appKey, String configJson) {
        if (configJson == null) configs.remove(appKey); else configs.put(appKey, configJson);
    }

    /** The bodies (merged segments) of the configuration requests, oldest first. */
    public List<String> configRequests() {
        return snapshot(configRequests);
    }

    /** The metric events received, each the JSON body of one request, oldest first. */
    public List<String> metricEvents() {
        return snapshot(metricEvents);
    }

    /** The network-history request bodies received, accepted or not, oldest first. */
    public List<String> historyRequests() {
        return snapshot(historyRequests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handleConfig(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        record(configRequests, body(exchange));
        String key = path.endsWith(CONFIG_SUFFIX)
                ? path.substring(CONFIG_PREFIX.length(), path.length() - CONFIG_SUFFIX.length()) : "";
        String config = configs.get(key);
        if (config == null) {
            answer(exchange, 404, "{\"error\":\"not_found\",\"details\":\"no configuration for app key '" + key + "'\"}");
        } else {
            answer(exchange, 200, config);
        }
    }

    private void handleHistory(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        record(historyRequests, body);
        String problem;
        try {
            JSONObject request = new JSONObject(body);
            problem = null;
            for (String field : new String[] {"user_id", "device_id", "bundle_id", "platform"}) {
                if (request.optString(field).isEmpty()) problem = "missing " + field;
            }
            if (problem == null && !request.getString("device_id").matches("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}")) {
                problem = "device_id is not an advertising id";
            }
            JSONArray networks = request.optJSONArray("ad_network_ids");
            if (problem == null && (networks == null || networks.length() == 0)) problem = "missing ad_network_ids";
        } catch (Exception e) {
            problem = "body is not a JSON object";
        }
        if (problem == null) {
            answer(exchange, 200, "{\"status\":\"ok\"}");
        } else {
            answer(exchange, 400, "{\"error\":\"invalid_request\",\"details\":\"" + problem + "\"}");
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String content) throws IOException {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void record(List<String> list, String entry) {
        synchronized (list) {
            list.add(entry);
        }
    }

    private static List<String> snapshot(List<String> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }
}
