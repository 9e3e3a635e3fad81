package com.quavodor.stubserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dispatches on method + path + query and ignores the Host header, so every host of the hosts file
 * reaches the same endpoints. Handlers run one at a time under the store's lock, which keeps the
 * in-memory state consistent without locking inside the handlers.
 */
final class Router implements HttpHandler {

    private final List<Route> routes = new ArrayList<>();
    private final Object lock;

    Router(Object lock) {
        this.lock = lock;
    }

    void get(String spec, Route.Action action) {
        routes.add(new Route("GET", spec, action));
    }

    void post(String spec, Route.Action action) {
        routes.add(new Route("POST", spec, action));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        Request request = null;
        try {
            request = new Request(exchange);
            reply = dispatch(request);
        } catch (Exception e) {
            Log.error("Request failed: " + exchange.getRequestMethod() + " " + exchange.getRequestURI(), e);
            reply = Reply.status(500, Json.errorA(500, "Internal server error"));
        }
        send(exchange, reply);
        Log.request(exchange.getRequestMethod() + " " + (request != null ? request.host : "?") + " "
                + exchange.getRequestURI() + " -> " + reply.status + " " + (reply.bytes != null ? reply.bytes.length + " bytes" : reply.body));
    }

    private Reply dispatch(Request request) throws Exception {
        Route best = null;
        Map<String, String> bestVars = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!route.method.equals(request.method)) {
                pathKnown |= route.pathMatches(request.path);
                continue;
            }
            Map<String, String> vars = route.match(request);
            if (vars != null && (best == null || route.specificity > best.specificity)) {
                best = route;
                bestVars = vars;
            }
        }
        if (best == null) {
            if (pathKnown) {
                return Reply.status(405, Json.errorA(405, "Method " + request.method + " not allowed on " + request.path));
            }
            return Reply.status(404, Json.errorA(404, "No endpoint " + request.method + " " + request.path));
        }
        request.setPathVars(bestVars);
        synchronized (lock) {
            return best.action.handle(request);
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        JsonElement body = reply.body;
        byte[] bytes = reply.bytes != null ? reply.bytes : Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.bytes != null ? reply.contentType : "application/json; charset=utf-8");
        for (String cookie : reply.setCookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
