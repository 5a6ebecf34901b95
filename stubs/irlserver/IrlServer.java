/*
 * Runs an in-memory HTTP server on a free loopback port. Each request, whether it arrives over
 * HTTP through handle or directly through call, is first parsed into a nested parameter map and
 * then passed to respond. respond is synchronized, so requests are answered one at a time. It
 * serves a stored file when the path names one, and it answers GIF search itself. Otherwise it
 * hands the request to the first registered route whose method and path segments match; the
 * segments matched by "*" become the request's args.
 */
package irlserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stand-in for the app's own backend (IrlApi), for Giphy search and for the files both name: a small
 * HTTP server on 127.0.0.1 that keeps everything in memory and computes each answer from the
 * requests it has had. Routes need the "Auth" token from user/verify (else 401), take form-encoded
 * or multipart bodies with PHP-style bracketed keys, and answer {"data":{...}} or {"error":"..."}.
 * Sign-in codes, which a real server would send by SMS, go to log() and System.out.
 */
public class IrlServer {

    interface Route {
        JSONObject handle(Request request) throws Exception;
    }

    /** A refusal the app shows as a message: answered with HTTP 200 and {"error": message}. */
    static class ApiError extends RuntimeException {
        ApiError(String message) {
            super(message);
        }
    }

    static class Request {
        final Store.User user;
        final String token;
        final List<String> args;
        final Map<String, Object> params;

        Request(Store.User user, String token, List<String> args, Map<String, Object> params) {
            this.user = user;
            this.token = token;
            this.args = args;
            this.params = params;
        }

        String str(String key) {
            Object value = params.get(key);
            return value instanceof String ? (String) value : null;
        }

        String required(String key) {
            String value = str(key);
            if (value == null || value.trim().isEmpty()) throw new ApiError("Missing " + key);
            return value;
        }

        int integer(String key) {
            return number(required(key), key);
        }

        int arg(int index) {
            return number(args.get(index), "id");
        }

        boolean flag(String key) {
            return "1".equals(str(key)) || "true".equals(str(key));
        }

        List<Object> list(String key) {
            Object value = params.get(key);
            return value instanceof List ? (List<Object>) value : value == null ? new ArrayList<>() : List.of(value);
        }

        static int number(String value, String key) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError("Invalid " + key);
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Entry> routes = new ArrayList<>();
    private final Store store;

    private IrlServer(HttpServer http, ExecutorService executor) throws Exception {
        this.http = http;
        this.executor = executor;
        store = new Store(url());
        new UserRoutes(store).register(this);
        new InviteRoutes(store).register(this);
        new NominationRoutes(store).register(this);
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static IrlServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "irlserver");
                thread.setDaemon(true);
                return thread;
            });
            IrlServer server = new IrlServer(http, executor);
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Runs a request exactly as the HTTP handler would, as the user of the token (null for none), and
     * returns the answer's body. Path as the app builds it ("invite/new"); params as the app's
     * RequestParams hold them: strings, numbers, booleans, lists and maps, or bracketed keys; a
     * byte[] value is an uploaded file.
     */
    public JSONObject call(String token, String method, String path, Map<String, Object> params) {
        Map<String, Object> parsed = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) putParam(parsed, entry.getKey(), plain(entry.getValue()));
            }
        }
        return (JSONObject) respond(token, method, path.replaceFirst("^/", ""), parsed)[1];
    }

    /** Everything the stand-in "sent" (sign-in codes, SMS invites), oldest first. */
    public List<String> log() {
        synchronized (store.log) {
            return new ArrayList<>(store.log);
        }
    }

    /** One route: a path of segments, "*" standing for one argument; open routes need no token. */
    private static class Entry {
        final String method;
        final String[] pattern;
        final boolean open;
        final Route handler;

        Entry(String method, String[] pattern, boolean open, Route handler) {
            this.method = method;
            this.pattern = pattern;
            this.open = open;
            this.handler = handler;
        }
    }

    void route(String method, String path, boolean open, Route handler) {
        routes.add(new Entry(method, path.split("/"), open, handler));
    }

    private void handle(HttpExchange exchange) {
        try {
            Map<String, Object> params = new LinkedHashMap<>();
            if (exchange.getRequestURI().getRawQuery() != null) parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object[] answer = respond(exchange.getRequestHeaders().getFirst("Auth"), exchange.getRequestMethod(),
                    exchange.getRequestURI().getPath().substring(1), params);
            byte[] bytes = answer[1] instanceof byte[] ? (byte[]) answer[1] : answer[1].toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (String) answer[2]);
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** Answers one request: {HTTP status, JSONObject or byte[] body, content type}. */
    private synchronized Object[] respond(String token, String method, String path, Map<String, Object> params) {
        listify(params);
        if (path.startsWith("files/") && store.files.containsKey(path.substring(6))) {
            return new Object[] {200, store.files.get(path.substring(6)), Media.contentType(path)};
        }
        String[] segments = path.replaceAll("/+$", "").split("/");
        // GIF search is answered with no token or api_key check, whereas Giphy's public API
        // rejects a search that carries no api_key.
        if (method.equals("GET") && String.join("/", segments).equals("v1/gifs/search")) return json(200, Media.giphy(store, params));
        for (Entry route : routes) {
            String[] pattern = route.pattern;
            List<String> args = new ArrayList<>();
            boolean matches = route.method.equals(method) && pattern.length == segments.length;
            for (int i = 0; matches && i < pattern.length; i++) {
                if (pattern[i].equals("*")) args.add(segments[i]);
                else matches = pattern[i].equals(segments[i]);
            }
            if (!matches) continue;
            Integer userId = token == null ? null : store.tokens.get(token);
            if (!route.open && userId == null) return json(401, Store.obj("error", "Unauthorized"));
            try {
                Store.User user = route.open ? null : store.users.get(userId);
                return json(200, Store.obj("data", route.handler.handle(new Request(user, token, args, params))));
            } catch (ApiError | NumberFormatException e) {
                return json(200, Store.obj("error", e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                return json(500, Store.obj("error", e.toString()));
            }
        }
        return json(404, Store.obj("error", "Not found"));
    }

    private static Object[] json(int status, JSONObject body) {
        return new Object[] {status, body, "application/json; charset=utf-8"};
    }

    //region Parameters
    private static void parseForm(String form, Map<String, Object> params) throws Exception {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            putParam(params, key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
    }

    /** Text parts become strings, file parts (those with a filename) byte arrays. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) continue;
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            putParam(params, name.group(1), part.substring(0, split).contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** "k[0][phone]" = v goes to params.k.0.phone; listify later turns index-keyed maps into lists. */
    private static void putParam(Map<String, Object> params, String key, Object value) {
        Matcher parts = Pattern.compile("\\[([^\\]]*)\\]").matcher(key);
        int bracket = key.indexOf('[');
        String name = bracket > 0 ? key.substring(0, bracket) : key;
        Map<String, Object> current = params;
        while (bracket > 0 && parts.find()) {
            if (!(current.get(name) instanceof Map)) current.put(name, new LinkedHashMap<String, Object>());
            current = (Map<String, Object>) current.get(name);
            name = parts.group(1).isEmpty() ? Integer.toString(current.size()) : parts.group(1);
        }
        current.put(name, value);
    }

    private static Object listify(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = (Map<String, Object>) value;
        boolean indexed = !map.isEmpty();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            entry.setValue(listify(entry.getValue()));
            indexed &= entry.getKey().matches("\\d+");
        }
        if (!indexed) return map;
        List<String> keys = new ArrayList<>(map.keySet());
        keys.sort((a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
        List<Object> list = new ArrayList<>();
        for (String key : keys) list.add(map.get(key));
        return list;
    }

    /** A Java value as the app's RequestParams would send it. */
    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) map.put(entry.getKey().toString(), plain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(plain(item));
            return list;
        }
        return value instanceof byte[] ? value : String.valueOf(value);
    }
    //endregion
}
