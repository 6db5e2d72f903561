package com.raltevan.stub;

// A stand-in for the company's server, which is not here: it answers the app's paths on
// 127.0.0.1:18085 from stubs/seed.json, changed by what the app posts. It is no part of the app.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Area files (HomeRoutes, FieldRoutes, ...) each have {@code static void register(StubServer s)},
 * called from {@link #start()}. They use:
 * <ul>
 * <li>{@code s.add(path, r -> ...)} registers a route; a Route returns a JsonElement (sent as JSON)
 * or a String (sent as text). Paths under {@code Mobile_app_for_businessplus/} need a live "Auth"
 * key, else the reply is the envelope {status/response false, message "Invalid token"}.
 * {@code s.addVolley(...)} is the same, but refuses with HTTP 401 (Volley's error listener).</li>
 * <li>{@code r.get("field")} reads a posted form field ("" if absent); {@code r.user} is the
 * caller's user object (null on open paths).</li>
 * <li>{@code s.list("name")} is a state array; {@code s.nextId(list, key)} the next numeric id.</li>
 * <li>{@code env(ok, message, result)} builds the Retrofit envelope; {@code obj(k, v, ...)} a
 * JSON object; {@code page(rows, r)} the 10 rows from the posted startLimit.</li>
 * </ul>
 */
public class StubServer {
    public static final int PORT = 18085;
    public static final String M = "Mobile_app_for_businessplus/";
    static final Path DIR = Paths.get(System.getProperty("stub.dir", "stubs"));
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer current;

    /** The live data: a deep copy of seed.json taken at start(). */
    public final JsonObject state;
    /** Issued auth keys -> user_id. */
    final Map<String, String> keys = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> volley = new HashMap<>();
    private HttpServer http;
    boolean log;

    public interface Route {
        Object answer(Req r) throws Exception;
    }

    public static class Req {
        public final Map<String, String> form;
        public final JsonObject user;
        public final String key;

        Req(Map<String, String> form, JsonObject user, String key) {
            this.form = form;
            this.user = user;
            this.key = key;
        }

        public String get(String name) {
            return form.getOrDefault(name, "").trim();
        }

        public String userId() {
            return user == null ? "" : user.get("user_id").getAsString();
        }
    }

    private StubServer() throws IOException {
        state = JsonParser.parseString(Files.readString(DIR.resolve("seed.json"))).getAsJsonObject();
    }

    /** Fresh state from seed.json, listening on 127.0.0.1:18085; stops a previous instance first. */
    public static synchronized StubServer start() throws IOException {
        if (current != null) current.stop();
        StubServer s = new StubServer();
        HomeRoutes.register(s);
        FieldRoutes.register(s);
        FarmerDealerRoutes.register(s);
        OrderRoutes.register(s);
        ExpenseRoutes.register(s);
        InfoRoutes.register(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        s.http.createContext("/", s::handle);
        s.http.start();
        current = s;
        return s;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
        if (current == this) current = null;
    }

    public static void main(String[] args) throws IOException {
        start().log = true;
        System.out.println("Stub server on http://127.0.0.1:" + PORT + "/ (Ctrl-C stops it)");
    }

    public void add(String path, Route route) {
        routes.put(path, route);
    }

    public void addVolley(String path, Route route) {
        routes.put(path, route);
        volley.put(path, true);
    }

    public JsonArray list(String name) {
        if (!state.has(name)) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    public JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    public String nextId(JsonArray rows, String key) {
        int max = 0;
        for (JsonElement e : rows) max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        return String.valueOf(max + 1);
    }

    public String newKey(String userId) {
        String k = UUID.randomUUID().toString().replace("-", "");
        keys.put(k, userId);
        return k;
    }

    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** Retrofit envelope; both key names, so BaseRetroResponse and GlobalRetroResponse read it. */
    public static JsonObject env(boolean ok, String message, Object result) {
        JsonObject o = obj("status", ok, "response", ok, "message", message);
        if (result != null) o.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        return o;
    }

    public static JsonArray page(List<JsonObject> rows, Req r) {
        int from = 0;
        try {
            from = Math.max(0, Integer.parseInt(r.get("startLimit")));
        } catch (NumberFormatException ignored) {
        }
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + 10); i++) out.add(rows.get(i));
        return out;
    }

    public static List<JsonObject> rows(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if (path.startsWith("images/") && !path.contains("..")) {
                Path f = DIR.resolve(path);
                if (Files.isRegularFile(f)) send(ex, 200, "image/png", Files.readAllBytes(f));
                else send(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "text/plain", ("no route " + path).getBytes());
                return;
            }
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> f = form(query == null ? body : query + "&" + body);
            Object out;
            synchronized (state) {
                String key = ex.getRequestHeaders().getFirst("Auth");
                JsonObject user = null;
                if (key != null && keys.containsKey(key)) user = find("users", "user_id", keys.get(key));
                if (path.startsWith(M) && user == null) {
                    if (volley.containsKey(path)) {
                        reply(ex, 401, obj("status", false, "message", "Invalid token"));
                        return;
                    }
                    out = env(false, "Invalid token", null);
                } else {
                    out = route.answer(new Req(f, user, key));
                }
            }
            reply(ex, 200, out);
            if (log) System.out.println(path + " " + f.keySet());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void reply(HttpExchange ex, int code, Object out) throws IOException {
        boolean text = out instanceof String;
        send(ex, code, text ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                (text ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
