// Stands in for the maker's servers (analytics, crash logs, DRM licences) and a static file host, on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * GET serves files under the static root (404 when missing). POST under /analytics and /crash
 * stores the body and answers 200 {}; POST under /license always refuses with 403.
 */
public final class StandInServer {

    private final HttpServer server;
    private final File root;
    private final List<String[]> posts = new ArrayList<>();

    private StandInServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public static StandInServer start(File staticRoot) {
        try {
            return new StandInServer(staticRoot);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Bodies of the POSTs whose path starts with the prefix, in order. */
    public List<String> received(String pathPrefix) {
        List<String> bodies = new ArrayList<>();
        synchronized (posts) {
            for (String[] p : posts) if (p[0].startsWith(pathPrefix)) bodies.add(p[1]);
        }
        return bodies;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try (InputStream in = ex.getRequestBody()) {
            if ("POST".equals(ex.getRequestMethod())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                if (path.startsWith("/license")) {
                    reply(ex, 403, "{\"error\":\"licence refused\"}", "application/json");
                } else if (path.startsWith("/analytics") || path.startsWith("/crash")) {
                    synchronized (posts) {
                        posts.add(new String[]{path, body.toString(StandardCharsets.UTF_8.name())});
                    }
                    reply(ex, 200, "{}", "application/json");
                } else {
                    reply(ex, 404, "", "text/plain");
                }
                return;
            }
            File file = new File(root, path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                reply(ex, 404, "", "text/plain");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".mpd") ? "application/dash+xml" : "application/octet-stream");
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    private static void reply(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
