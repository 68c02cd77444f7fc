/* Stand-in for the app's content server (the catalog android/<lang>/android-apps.json and its images): not
 * the real server; a small HTTP server on 127.0.0.1 serving the class path's "www/" files, for the start and
 * for tests. Files can be replaced or added with put(); requests are counted per path. */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ContentServer {

    private final HttpServer server;
    private final Map<String, byte[]> overrides = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    private ContentServer(HttpServer server) {
        this.server = server;
    }

    public static ContentServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final ContentServer content = new ContentServer(http);
        http.createContext("/", content::handle);
        http.start();
        return content;
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves body for path (relative, e.g. "android/en/android-apps.json") instead of the class path file. */
    public void put(String path, byte[] body) {
        overrides.put(strip(path), body);
    }

    /** How many requests asked for path so far, whatever the answer was. */
    public int hits(String path) {
        Integer n = hits.get(strip(path));
        return n == null ? 0 : n;
    }

    public void stop() {
        server.stop(0);
    }

    private static String strip(String path) {
        while (path.startsWith("/")) path = path.substring(1);
        return path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = strip(exchange.getRequestURI().getPath());
        hits.merge(path, 1, Integer::sum);
        byte[] body = null;
        if (!path.contains("..")) {
            body = overrides.get(path);
            if (body == null) body = load(path);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type(path));
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) out.write(body);
        }
    }

    private static byte[] load(String path) throws IOException {
        if (path.isEmpty() || path.endsWith("/")) return null;
        try (InputStream in = ContentServer.class.getClassLoader().getResourceAsStream("www/" + path)) {
            if (in == null) return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return bytes.toByteArray();
        }
    }

    private static String type(String path) {
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        if (path.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }
}
