/*
 * A stand-in for the SDK's event backend, which cannot be had here. It listens on 127.0.0.1 only,
 * prints each request it takes as one line (path, then JSON body) and keeps them for the tests.
 * The AUTH path (Endpoints.AUTH) answers 200 only when the payload carries the service key and
 * the package name the server was started with, else 401; every other path answers 200.
 * Run: java stubs/EventServer.java <port> <serviceKey> <packageName>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventServer {

    public static final String AUTH_PATH = "/v1/auth";

    /** One request the server took. */
    public static final class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final String serviceKey;
    private final String packageName;
    private final List<Request> requests = new ArrayList<>();

    public EventServer(int port, String serviceKey, String packageName) throws IOException {
        this.serviceKey = serviceKey;
        this.packageName = packageName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL the SDK's baseUrl and secondaryUrl point at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        synchronized (this) {
            requests.add(new Request(path, body));
        }
        System.out.println(path + " " + body);
        boolean accepted = !path.equals(AUTH_PATH)
                || (serviceKey.equals(field(body, "serviceKey")) && packageName.equals(field(body, "packageName")));
        exchange.sendResponseHeaders(accepted ? 200 : 401, -1);
        exchange.close();
    }

    /** The first string value named field in the JSON text, or null. */
    private static String field(String json, String field) {
        Matcher matcher = Pattern.compile("\"" + field + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static void main(String[] args) throws IOException {
        EventServer server = new EventServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Event server listening on " + server.url());
    }
}
