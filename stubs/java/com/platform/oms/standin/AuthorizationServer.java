// Stand-in for the authorization server (a sign-in service, not rebuilt here): a plain in-process
// HTTP server on loopback that answers AuthService's endpoints in the server's envelope,
// {"success":true,"data":{..}} or {"success":false,"error":{"code":N,"message":".."}}.
package com.platform.oms.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sessions are opened by the authorize calls unless the user (the authentication token) already
 * granted every requested scope to the app; the decisions record the grant and answer a code or a
 * token after the session's responseType.
 */
public class AuthorizationServer {
    public static final int ERROR_MISSING_APP_ID = 4001;
    public static final int ERROR_MISSING_TOKEN = 4002;
    public static final int ERROR_MISSING_SCOPE = 4003;
    public static final int ERROR_UNKNOWN_SESSION = 4004;

    private static final String API = "/api/oauth2/mobile/app/";

    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    private final Map<String, Session> mSessions = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> mGrants = new ConcurrentHashMap<>();

    private static class Session {
        String id;
        String user;
        String appId;
        String responseType;
        Set<String> scopes;
    }

    private AuthorizationServer(HttpServer server) {
        mServer = server;
        server.createContext(API + "v1.3/authorize", exchange -> authorize(exchange, true));
        server.createContext(API + "v1.4/authorize", exchange -> authorize(exchange, false));
        server.createContext(API + "v1.3/authorize/challenge", this::challenge);
        server.createContext(API + "v1.3/authorize/decision",
                exchange -> decision(exchange, "process_session_id", "approved_scope"));
        server.createContext(API + "v1.4/authorize/decision",
                exchange -> decision(exchange, "processToken", "approvedScope"));
    }

    /**
     * Starts a server on a free loopback port.
     */
    public static AuthorizationServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AuthorizationServer authorizationServer = new AuthorizationServer(server);
        server.start();
        return authorizationServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void authorize(HttpExchange exchange, boolean tokenRequired) throws IOException {
        Map<String, String> query = query(exchange);
        String user = query.get("authenticationToken");
        if (isEmpty(query.get("appId"))) {
            reply(exchange, error(ERROR_MISSING_APP_ID, "appId missing"));
        } else if (tokenRequired && isEmpty(user)) {
            reply(exchange, error(ERROR_MISSING_TOKEN, "authenticationToken missing"));
        } else if (isEmpty(query.get("scope"))) {
            reply(exchange, error(ERROR_MISSING_SCOPE, "scope missing"));
        } else {
            Session session = new Session();
            session.user = user;
            session.appId = query.get("appId");
            session.responseType = query.get("responseType");
            session.scopes = scopes(query.get("scope"));
            Set<String> granted = isEmpty(user) ? null : mGrants.get(user + "\n" + session.appId);
            if (granted != null && granted.containsAll(session.scopes)) {
                reply(exchange, success(result(session)));
                return;
            }
            session.id = UUID.randomUUID().toString();
            mSessions.put(session.id, session);
            Map<String, Object> data = new HashMap<>();
            data.put("processSessionId", session.id);
            // Without a token (v1.4) the client appends no session, so the page finds it here.
            data.put("decisionUri", baseUrl() + "oauth/decision" + (tokenRequired ? "" : "?processToken=" + session.id));
            reply(exchange, success(data));
        }
    }

    private void challenge(HttpExchange exchange) throws IOException {
        Session session = mSessions.get(String.valueOf(query(exchange).get("process_session_id")));
        if (session == null) {
            reply(exchange, error(ERROR_UNKNOWN_SESSION, "unknown session"));
            return;
        }
        List<Map<String, String>> requestedScopes = new ArrayList<>();
        for (String scope : session.scopes) {
            Map<String, String> item = new HashMap<>();
            item.put("scope", scope);
            item.put("name", scope);
            requestedScopes.add(item);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("processSessionId", session.id);
        data.put("clientName", session.appId);
        data.put("requestedScopes", requestedScopes);
        reply(exchange, success(data));
    }

    private void decision(HttpExchange exchange, String sessionKey, String scopeKey) throws IOException {
        Map<String, String> query = query(exchange);
        Session session = mSessions.remove(String.valueOf(query.get(sessionKey)));
        if (session == null) {
            reply(exchange, error(ERROR_UNKNOWN_SESSION, "unknown session"));
            return;
        }
        if (!isEmpty(query.get(scopeKey))) {
            session.scopes = scopes(query.get(scopeKey));
        }
        if (!isEmpty(session.user)) {
            mGrants.computeIfAbsent(session.user + "\n" + session.appId, key -> ConcurrentHashMap.newKeySet())
                    .addAll(session.scopes);
        }
        reply(exchange, success(result(session)));
    }

    /**
     * The final answer of a session: a code, or a token when the session asked for one.
     */
    private Map<String, Object> result(Session session) {
        Map<String, Object> data = new HashMap<>();
        if ("token".equals(session.responseType)) {
            data.put("access_token", UUID.randomUUID().toString());
            data.put("token_type", "Bearer");
            data.put("expires_in", 3600);
            data.put("scope", String.join(" ", session.scopes));
            if (session.scopes.contains("openid")) {
                data.put("id_token", UUID.randomUUID().toString());
            }
        } else {
            data.put("code", UUID.randomUUID().toString());
        }
        return data;
    }

    private static Set<String> scopes(String scope) {
        return new LinkedHashSet<>(Arrays.asList(scope.trim().split("\\s+")));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    query.put(decode(pair.substring(0, split)), decode(pair.substring(split + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, Object> success(Object data) {
        Map<String, Object> body = new HashMap<>();
        body.put("success", true);
        body.put("data", data);
        return body;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> body = new HashMap<>();
        body.put("success", false);
        body.put("error", error);
        return body;
    }

    private void reply(HttpExchange exchange, Map<String, Object> body) throws IOException {
        byte[] bytes = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
