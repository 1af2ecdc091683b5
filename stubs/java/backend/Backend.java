// Stand-in for the app's server: a JDK HTTP server answering the app's "/?api/<name>/<key>/<n>" calls and its web pages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Routing: the query up to the first '&' is the route: "api/<name>/<key>/<n>" (key ignored) or a web page name (a
 * trailing '=' left by a page's GET form is dropped). The other query pairs and the form or multipart body are the
 * parameters. Each endpoint is the public static method of that name, taking a {@link Req}, in one of the area classes.
 */
public class Backend {

    private static final Class<?>[] AREAS = {Users.class, Shops.class, Pay.class, Money.class};
    private static HttpServer server;
    private static Store store;

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("backend.port", 80));
        System.out.println("Backend listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        String base = "http://127.0.0.1" + (port == 80 ? "" : ":" + port);
        store = new Store(new File(System.getProperty("stubs.data", "stubs/data")), base);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The running backend's data, for tests (SMS codes, stored records). */
    public static Store store() {
        return store;
    }

    /** One request's parameters, cookies and the store. */
    public static class Req {
        public final Map<String, String> p = new HashMap<>();
        public final Store s;
        String cookie = "";

        Req(Store s) {
            this.s = s;
        }

        public String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        public int num(String k) {
            try {
                return (int) Double.parseDouble(str(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public double dbl(String k) {
            try {
                return Double.parseDouble(str(k));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        /** The member id the web pages get as cookie elraRixUserID. */
        public int cookieMid() {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("elraRixUserID")) return Store.toInt(kv[1]);
            }
            return 0;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.equals("/")) {
                Pages.file(ex, store, path);
                return;
            }
            String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            int amp = query.indexOf('&');
            String route = decode(amp < 0 ? query : query.substring(0, amp)).trim().replaceFirst("=$", "");
            Req r = new Req(store);
            r.cookie = ex.getRequestHeaders().getFirst("Cookie") == null ? "" : ex.getRequestHeaders().getFirst("Cookie");
            if (amp >= 0) form(r.p, query.substring(amp + 1));
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(r, body, type);
            else form(r.p, new String(body, StandardCharsets.UTF_8));
            String[] parts = route.split("/");
            if (parts[0].equals("api")) {
                JsonObject out;
                synchronized (store) {
                    out = call(parts.length > 1 ? parts[1] : "", r);
                }
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                String html;
                synchronized (store) {
                    html = Pages.page(route, r);
                }
                int status = html == null ? 404 : 200;
                if (html == null) html = Pages.html("页面不存在", "<p>页面不存在</p>");
                send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject call(String name, Req r) throws Exception {
        for (Class<?> c : AREAS) {
            Method m;
            try {
                m = c.getMethod(name, Req.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                return (JsonObject) m.invoke(null, r);
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }
        return fail("未知接口: " + name);
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void form(Map<String, String> p, String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) p.put(decode(pair), "");
            else p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    /** Text parts become parameters; a file part is saved to the uploads folder and its URL becomes the parameter. */
    private static void multipart(Req r, byte[] body, String type) throws IOException {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = head.replaceAll("(?s).*[^e]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                String file = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                r.p.put(name, r.s.saveUpload(file, data.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                r.p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- JSON helpers for the endpoint classes ----

    /** A JSON object from key/value pairs; values may be strings, numbers, booleans, JSON elements or lists. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return com.google.gson.JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object o : (List<?>) v) a.add(json(o));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject ok(String msg, Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("ret", 1);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject fail(String msg, Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("ret", 0);
        o.addProperty("msg", msg);
        return o;
    }

    /** A copy of the given fields of a record (missing ones are left out). */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    /** Page n (from 1) of size items. */
    static <T> List<T> page(List<T> all, int n, int size) {
        if (size <= 0) size = 10;
        int from = Math.max(0, (Math.max(n, 1) - 1) * size);
        return from >= all.size() ? all.subList(0, 0) : all.subList(from, Math.min(all.size(), from + size));
    }
}
