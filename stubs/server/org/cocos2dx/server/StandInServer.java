// Stand-in for the SDK backends: one small HTTP server on 127.0.0.1 used by tests and by the launcher.
package org.cocos2dx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Binds 127.0.0.1 on a free port and sends every request to the route registered for its path (exact match first,
 * then the longest registered prefix). Handler sets register their routes in their constructor, e.g.
 * {@link PeldaDexHandlers}; a further set only needs a field here and one line in the constructor.
 * Must run with the project root as working directory (the handler sets read the app's assets and keys from there).
 */
public class StandInServer {

    /** Name of the override file both EnvConstants read from the app's external files dir. */
    public static final String ENV_FILE = ".file_sdk_env";

    /** One request as the routes see it: query values URL-decoded, body as UTF-8 text. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, String body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        /** Header value or null (header names are case-insensitive). */
        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** What a route answers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final String body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json);
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text);
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html);
        }
    }

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();
    private final PeldaDexHandlers peldaDex;
    private final MgpHandlers mgp;
    private HttpServer server;

    public StandInServer() {
        peldaDex = new PeldaDexHandlers(this);
        mgp = new MgpHandlers(this);
        routePrefix("/pages/", request -> Reply.html("<html><head><title>" + request.path
                + "</title></head><body><p>stand-in page " + request.path + "</p></body></html>"));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void routePrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    /** The PeldaDex backend's state and test hooks. */
    public PeldaDexHandlers peldaDex() {
        return peldaDex;
    }

    /** The channel SDK backend's state and test hooks. */
    public MgpHandlers mgp() {
        return mgp;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        server.start();
        System.out.println("[stand-in] listening on " + baseUrl());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** http://127.0.0.1:port, no trailing slash. */
    public synchronized String baseUrl() {
        if (server == null) {
            throw new IllegalStateException("server not started");
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Writes {@value #ENV_FILE} into dir (the app's getExternalFilesDir(null)) with every key both EnvConstants read,
     * all pointing at this server: com.peldadex.sdk.constants.EnvConstants (server URL and five pages) and
     * com.xiaomi.mgp.sdk.constants.EnvConstants (base URL ending with '/', anti-addiction heartbeat, two pages, platform
     * account host).
     */
    public File writeSdkEnvFile(File dir) throws IOException {
        String base = baseUrl();
        Properties props = new Properties();
        props.setProperty("PeldaDexSERVER_URL", base);
        props.setProperty("PeldaDex_PAGE_CONTACT_US", base + "/pages/cuService/index.html");
        props.setProperty("PeldaDex_PAGE_PRIVACY", base + "/pages/privacy/index.html");
        props.setProperty("PeldaDex_PAGE_FAQ", base + "/pages/faq/index.html");
        props.setProperty("PeldaDex_PAGE_FEEDBACK", base + "/pages/feedback/index.html");
        props.setProperty("PeldaDex_PAGE_IM_SERVICE", base + "/pages/zc_customer_service/index.html");
        props.setProperty("SDK_SERVER_BASEURL", base + "/");
        props.setProperty("SDK_ANTI_HEARTBEAT_URL", base + "/behavior/heartbeat");
        props.setProperty("SDK_PAGE_URL_RC", base + "/pages/realname/index.html");
        props.setProperty("SDK_PAGE_URL_RM", base + "/pages/realname/info.html");
        props.setProperty("SDK_PF_SERVER_URL", base);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, ENV_FILE);
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, "stand-in backend settings");
        }
        return file;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange, readBody(exchange.getRequestBody()));
            Route route = findRoute(request.path);
            reply = route == null ? Reply.text(404, "no route for " + request.path) : route.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        String shown = reply.body.length() > 300 ? reply.body.substring(0, 300) + "..." : reply.body;
        System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " -> " + reply.status + " " + shown);
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Route findRoute(String path) {
        Route route = routes.get(path);
        if (route != null) {
            return route;
        }
        String best = null;
        for (String prefix : prefixRoutes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : prefixRoutes.get(best);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
