/*
 * Stand-in for the app's HTTP API (not the real service): a small server on 127.0.0.1 that answers
 * the endpoints the app's Retrofit interfaces declare, from the state an ApiState keeps in memory.
 * Started by the tests and by the README's start command; Config.BASE_API_URL is pointed at it
 * through the system property monomax.api.url.
 */
package com.misazo.stub;

import com.google.gson.Gson;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    /** What a handler gets: the path's {parts}, the query, the headers, the JSON body and the signed-in account. */
    public static final class Request {
        public final Map<String, String> path = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public JsonObject body = new JsonObject();
        public ApiState.Account account;
        public String baseUrl;

        public String query(String name, String fallback) {
            return query.getOrDefault(name, fallback);
        }

        public int queryInt(String name, int fallback) {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : fallback;
        }

        public int pathInt(String name) {
            return Integer.parseInt(path.get(name));
        }

        public String bodyString(String name) {
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
        }

        /** The X-Monomax-Subprofile header, 0 for the main profile. */
        public int subProfile() {
            String value = headers.get("x-monomax-subprofile");
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
        }
    }

    public static final class Reply {
        final int code;
        final JsonElement json;
        final String text;

        Reply(int code, JsonElement json) {
            this(code, json, null, null);
        }

        final String contentType;

        Reply(int code, JsonElement json, String text, String contentType) {
            this.code = code;
            this.json = json;
            this.text = text;
            this.contentType = contentType;
        }
    }

    interface Handler {
        Reply handle(Request request);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean signedIn;
        final Handler handler;

        Route(String method, String path, boolean signedIn, Handler handler) {
            this.method = method;
            this.signedIn = signedIn;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    static final Gson GSON = new Gson();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ApiState state;

    private ApiServer(HttpServer http, ApiState state) {
        this.http = http;
        this.state = state;
        new ApiRoutes(state).register(this);
        new ApiCatalogRoutes(state).register(this);
        new ApiAccountRoutes(state).register(this);
        new ApiSportRoutes(state).register(this);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        return new ApiServer(http, ApiState.load());
    }

    public ApiState state() {
        return state;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/v1/";
    }

    public void stop() {
        http.stop(0);
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /** A route that answers 401 without a valid access token. */
    void signedIn(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    static Reply ok(Object body) {
        return new Reply(200, GSON.toJsonTree(body));
    }

    /** The usual reply of a read: {"data": ...}. */
    static Reply data(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new Reply(200, reply);
    }

    /** A stream description: {"hls": {"default": {"link": ...}}}. */
    static JsonObject hlsStreams(String link) {
        JsonObject def = new JsonObject();
        def.addProperty("link", link);
        JsonObject hls = new JsonObject();
        hls.add("default", def);
        JsonObject streams = new JsonObject();
        streams.add("hls", hls);
        return streams;
    }

    static Reply page(String html) {
        return text("text/html", html);
    }

    static Reply text(String contentType, String body) {
        return new Reply(200, null, body, contentType);
    }

    static Reply error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", "error");
        json.addProperty("message", message);
        return new Reply(code, json);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (RuntimeException ex) {
            reply = error(400, String.valueOf(ex.getMessage()));
        }
        byte[] bytes = (reply.text != null ? reply.text : GSON.toJson(reply.json)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", (reply.text != null ? reply.contentType : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !m.matches()) continue;
            Request request = new Request();
            for (int i = 0; i < route.names.size(); i++)
                request.path.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null)
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!body.isBlank()) request.body = JsonParser.parseString(body).getAsJsonObject();
            request.baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String authorization = request.headers.get("authorization");
            if (authorization != null && authorization.startsWith("Bearer "))
                request.account = state.accountForAccessToken(authorization.substring(7));
            if (route.signedIn && request.account == null) return error(401, "Unauthenticated.");
            return route.handler.handle(request);
        }
        return error(404, "Not found: " + exchange.getRequestMethod() + " " + path);
    }

    /** Runs the stand-in alone: java ... com.misazo.stub.ApiServer [port]. */
    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + server.baseUrl());
    }
}
