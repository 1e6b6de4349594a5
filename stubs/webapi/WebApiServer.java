// Stand-in for the provider's web API, which can't be had: a JDK HTTP server that answers what
// ApiService and the screens ask for, from the accounts in accounts.txt beside this file.
// Run: java webapi.WebApiServer PORT [ACCOUNTS_FILE]
package webapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class WebApiServer {
    private final Map<String, String[]> accounts = new LinkedHashMap<>();
    /** token -> username, one fresh token per successful login */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** tokens whose session is open: register opens it, deregister ends it */
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    private static final int PASSWORD = 1, OPCODE = 2, BALANCE = 3, MINUTES = 4, BRAND = 5, COUNTRY = 6,
            SWITCH_IP = 7, SWITCH_PORT = 8, STATE = 9, MESSAGE = 10;

    public static void main(String[] args) throws IOException {
        InputStream file = args.length > 1 ? new FileInputStream(args[1]) : null;
        HttpServer server = start(Integer.parseInt(args[0]), file);
        System.out.println("web API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    /** Starts on 127.0.0.1 (port 0: a free one); without a file, the accounts.txt beside this class. */
    public static HttpServer start(int port, InputStream accountsFile) throws IOException {
        WebApiServer api = new WebApiServer();
        InputStream in = accountsFile != null ? accountsFile : WebApiServer.class.getResourceAsStream("accounts.txt");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] fields = line.split("\\|", -1);
                api.accounts.put(fields[0], fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/";
            if (path.equals("login")) {
                login(exchange, form, base);
            } else if (path.startsWith("tunnel/")) {
                tunnel(exchange, path.substring("tunnel/".length()));
            } else if (path.startsWith("balance/")) {
                String[] account = accounts.get(path.substring("balance/".length()));
                if (account == null) send(exchange, 404, "text/plain", "unknown user");
                else send(exchange, 200, "text/plain", account[BALANCE]);
            } else {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
                String[] account = accounts.get(tokens.getOrDefault(token, ""));
                if (account == null) {
                    json(exchange, 401, Map.of("message", "Unauthenticated."));
                } else {
                    session(exchange, path, token, account);
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void login(HttpExchange exchange, Map<String, String> form, String base) throws IOException {
        for (String field : new String[] {"username", "password", "opcode", "email", "imei"}) {
            if (form.getOrDefault(field, "").isEmpty()) {
                json(exchange, 422, Map.of("message", "The " + field + " field is required."));
                return;
            }
        }
        String[] account = accounts.get(form.get("username"));
        if (account == null || !account[PASSWORD].equals(form.get("password"))) {
            json(exchange, 200, failure("L1002", "Invalid credential"));
        } else if (!account[OPCODE].equals(form.get("opcode"))) {
            json(exchange, 200, failure("L1001", "Invalid OP code"));
        } else if (account[STATE].equals("blocked")) {
            json(exchange, 200, failure("L1003", account[MESSAGE]));
        } else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, account[0]);
            Map<String, Object> answer = new HashMap<>();
            answer.put("result", true);
            answer.put("token", token);
            answer.put("balance_api", base + "balance/");
            answer.put("tunnel_url", base + "tunnel/" + account[COUNTRY]);
            answer.put("switch_ip", account[SWITCH_IP]);
            answer.put("port", account[SWITCH_PORT]);
            answer.put("opcode", account[OPCODE]);
            answer.put("country_id", account[COUNTRY]);
            answer.put("brand_name", account[BRAND]);
            json(exchange, 200, answer);
        }
    }

    /** The tunnels of a country id that an account has; an id no account has gets none. */
    private void tunnel(HttpExchange exchange, String id) throws IOException {
        Map<String, Object> details = new HashMap<>();
        details.put("tunnelid", id);
        if (accounts.values().stream().anyMatch(account -> account[COUNTRY].equals(id))) {
            details.put("tunnelip1", "127.0.0.1");
            details.put("tunnelport1", 4431);
            if (!id.equals("3000")) {
                details.put("tunnelip2", "127.0.0.1");
                details.put("tunnelport2", 4432);
            }
        }
        json(exchange, 200, Map.of("details", details));
    }

    /** The calls that need a known Bearer token. */
    private void session(HttpExchange exchange, String path, String token, String[] account) throws IOException {
        switch (path) {
            case "deregister":
                sessions.remove(token);
                json(exchange, 200, Map.of("result", true));
                break;
            case "deregisterCall":
                json(exchange, 200, Map.of("result", true));
                break;
            case "register":
                if (account[STATE].equals("UL1001") || account[STATE].equals("UL1003")) {
                    json(exchange, 200, failure(account[STATE], account[MESSAGE]));
                } else {
                    sessions.add(token);
                    json(exchange, 200, Map.of("result", true, "session_out_duration", account[MINUTES]));
                }
                break;
            case "extendSession":
                json(exchange, 200, Map.of("result", sessions.contains(token)));
                break;
            default:
                send(exchange, 404, "text/plain", "not found");
        }
    }

    private static Map<String, Object> failure(String code, String message) {
        return Map.of("result", false, "errorCode", code, "errorMessage", message);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json", new Gson().toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
