/*
 * Stand-in for the app's backend, which can't be had here: a small working JSON server on the
 * JDK's com.sun.net.httpserver, seeded from the JSON files in stubs/server/seed (one per area).
 *
 * The store is one JSON object: each key names a collection (a JSONArray of objects with a
 * string "id"), except "config", the app config object. Built-in routes give the config and
 * create, list (filtered by the query) and fetch over /api/{collection}; areas add their own
 * routes with route(method, "/api/x/{id}/y", handler),
 * which are tried before the built-in ones. Every handler runs while holding the store's lock.
 * Compiles against both Android's org.json (checked JSONException) and org.json:json.
 */
package io.aida.plato.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /** A handler; returns a JSONObject, JSONArray, String (sent as is, JSON text), byte[] (sent as is, its type set by the handler) or null ({}). */
    public interface Route {
        Object handle(Request r) throws Exception;
    }

    /** Thrown by a handler to answer {@code status} with {"error": message}. */
    public static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One incoming request. */
    public static class Request {
        public final String method;
        public final String path;
        public final JSONObject body;
        /** The body as sent (an upload's bytes; a body that is not JSON leaves {@code body} empty). */
        public final byte[] raw;
        final Map<String, String> pathParams = new HashMap<>();
        final Map<String, String> query;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, String path, Map<String, String> query, JSONObject body, byte[] raw) {
            this.exchange = exchange;
            this.raw = raw;
            this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** A path parameter, else a query parameter, else null. */
        public String param(String name) {
            String v = pathParams.get(name);
            return v != null ? v : query.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Adds a header to the answer. */
        public void setHeader(String name, String value) {
            exchange.getResponseHeaders().set(name, value);
        }
    }

    private static final class Entry {
        final String method;
        final String[] parts;
        final Route route;

        Entry(String method, String pattern, Route route) {
            this.method = method.toUpperCase(Locale.ROOT);
            this.parts = split(pattern);
            this.route = route;
        }

        /** Path params when the path matches, else null. */
        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.startsWith("{") && p.endsWith("}")) params.put(p.substring(1, p.length() - 1), path[i]);
                else if (!p.equals(path[i])) return null;
            }
            return params;
        }
    }

    private final JSONObject store;
    private final List<Entry> custom = new ArrayList<>();
    private final List<Entry> builtIn = new ArrayList<>();
    private HttpServer server;
    private ExecutorService pool;
    /** The seed folder's media/ files, served as they are at /media/{path}. */
    private File media;
    private long nextId = 1;

    private StubServer(JSONObject seed) throws JSONException {
        this.store = seed;
        if (!(store.opt("config") instanceof JSONObject)) store.put("config", new JSONObject());
        builtIn.add(new Entry("GET", "/api/config", r -> new JSONObject(store.getJSONObject("config").toString())
                .put("features", collection("features"))));
        builtIn.add(new Entry("GET", "/api/{collection}", this::list));
        builtIn.add(new Entry("POST", "/api/{collection}", r -> create(r.param("collection"), r.body, null)));
        builtIn.add(new Entry("GET", "/api/{collection}/{id}", r -> require(r.param("collection"), r.param("id"))));
        CalendarRoutes.register(this);
        LoginRoutes.register(this);
        SurveyRoutes.register(this);
        AgendaRoutes.register(this);
        TimelineRoutes.register(this);
        ConnectRoutes.register(this);
        TicketRoutes.register(this);
        ChallengeRoutes.register(this);
        WorkforceRoutes.register(this);
        PostRoutes.register(this);
    }

    /**
     * Starts a server on 127.0.0.1:port (0 = a free port), seeded from seedFile: one JSON file, or
     * a folder whose JSON files are merged (their collections joined, their configs merged).
     */
    public static StubServer start(int port, File seedFile) {
        try {
            JSONObject seed = new JSONObject();
            File[] files = seedFile == null ? new File[0] : seedFile.isDirectory() ? seedFile.listFiles((d, n) -> n.endsWith(".json")) : new File[] {seedFile};
            java.util.Arrays.sort(files);
            for (File file : files) {
                JSONObject part = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = part.get(key);
                    if (value instanceof JSONArray) {
                        JSONArray into = seed.optJSONArray(key) == null ? new JSONArray() : seed.getJSONArray(key);
                        for (int i = 0; i < ((JSONArray) value).length(); i++) into.put(((JSONArray) value).get(i));
                        seed.put(key, into);
                    } else {
                        deepMerge(seed.optJSONObject(key) == null ? seed.put(key, new JSONObject()).getJSONObject(key) : seed.getJSONObject(key), (JSONObject) value);
                    }
                }
            }
            StubServer s = new StubServer(seed);
            s.media = new File(seedFile != null && seedFile.isDirectory() ? seedFile : new File("."), "media");
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.server.createContext("/", s::serve);
            s.pool = Executors.newFixedThreadPool(4);
            s.server.setExecutor(s.pool);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad seed file " + seedFile + ": " + e.getMessage(), e);
        }
    }

    /** Merges a seed file's object into another, object fields merged in turn (so each area adds its labels). */
    private static void deepMerge(JSONObject target, JSONObject part) throws JSONException {
        for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = part.get(key);
            if (value instanceof JSONObject && target.opt(key) instanceof JSONObject) deepMerge(target.getJSONObject(key), (JSONObject) value);
            else target.put(key, value);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The live in-memory store; lock it (synchronized (store())) when changing it from outside. */
    public JSONObject store() {
        return store;
    }

    /** Adds a route, tried before the built-in ones; pattern segments like {id} become params. */
    public void route(String method, String pathPattern, Route route) {
        synchronized (store) {
            custom.add(new Entry(method, pathPattern, route));
        }
    }

    // ---- store helpers, for the built-in routes and the areas' own ones (call under the lock) ----

    /** The named collection, created empty when missing. */
    public JSONArray collection(String name) throws JSONException {
        Object c = store.opt(name);
        if (c instanceof JSONArray) return (JSONArray) c;
        if (c != null) throw new HttpError(400, name + " is not a collection");
        JSONArray created = new JSONArray();
        store.put(name, created);
        return created;
    }

    /** The object with this id in the collection, or null. */
    public JSONObject find(String name, String id) {
        JSONArray items = store.optJSONArray(name);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null && String.valueOf(o.opt("id")).equals(id)) return o;
        }
        return null;
    }

    /** As find, but a missing object answers 404. */
    public JSONObject require(String name, String id) {
        JSONObject o = find(name, id);
        if (o == null) throw new HttpError(404, name + "/" + id + " not found");
        return o;
    }

    /** Stores a copy of obj with an id, a time (epoch seconds) and user_id when given; returns it. */
    public JSONObject create(String name, JSONObject obj, String userId) throws JSONException {
        JSONArray items = collection(name);
        JSONObject o = new JSONObject(obj.toString());
        if (!o.has("id")) {
            String id;
            do {
                id = String.valueOf(nextId++);
            } while (find(name, id) != null);
            o.put("id", id);
        }
        if (!o.has("time")) o.put("time", System.currentTimeMillis() / 1000L);
        if (userId != null && !o.has("user_id")) o.put("user_id", userId);
        items.put(o);
        return o;
    }

    /** Copies the fields of changes (but "id") into target; returns target. */
    public static JSONObject merge(JSONObject target, JSONObject changes) throws JSONException {
        Iterator<String> keys = changes.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            if (!k.equals("id")) target.put(k, changes.get(k));
        }
        return target;
    }

    /** Removes the object with this id; 404 when there is none. */
    public void delete(String name, String id) {
        JSONArray items = store.optJSONArray(name);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null && String.valueOf(o.opt("id")).equals(id)) {
                items.remove(i);
                return;
            }
        }
        throw new HttpError(404, name + "/" + id + " not found");
    }

    /** The collection's objects whose fields equal the query's parameters. */
    private JSONObject list(Request r) throws JSONException {
        JSONArray items = store.optJSONArray(r.param("collection"));
        JSONArray out = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null && matches(o, r.query)) out.put(o);
        }
        return new JSONObject().put("items", out).put("total", out.length());
    }

    private static boolean matches(JSONObject o, Map<String, String> query) {
        for (Map.Entry<String, String> e : query.entrySet()) {
            Object v = o.opt(e.getKey());
            if (v == null || !String.valueOf(v).equals(e.getValue())) return false;
        }
        return true;
    }

    // ---- HTTP plumbing ----

    private static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File file = new File(media, path.replaceFirst("^/media/", ""));
        if (path.startsWith("/media/") && !path.contains("..") && file.isFile()) {
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream os = ex.getResponseBody()) {
                Files.copy(file.toPath(), os);
            }
            return;
        }
        int status = 200;
        Object out;
        try {
            out = answer(ex);
        } catch (HttpError e) {
            status = e.status;
            out = error(e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = error(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out : ((String) out).getBytes(StandardCharsets.UTF_8);
        if (!(out instanceof byte[])) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object answer(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean json = type == null || type.contains("json") || type.startsWith("text/");
        JSONObject body = json ? parseBody(buf.toString(StandardCharsets.UTF_8)) : new JSONObject();
        Request r = new Request(ex, path, query, body, buf.toByteArray());
        String[] parts = split(path);
        synchronized (store) {
            List<Entry> all = new ArrayList<>(custom);
            all.addAll(builtIn);
            for (Entry e : all) {
                Map<String, String> params = e.match(r.method, parts);
                if (params == null) continue;
                r.pathParams.putAll(params);
                Object result = e.route.handle(r);
                return result == null ? "{}" : result instanceof byte[] ? result : result.toString();
            }
        }
        throw new HttpError(404, "no route for " + r.method + " " + path);
    }

    private static JSONObject parseBody(String body) {
        String text = body.trim();
        if (text.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new HttpError(400, "malformed JSON body: " + e.getMessage());
        }
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }
}
