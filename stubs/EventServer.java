/*
 * Stand-in for the event server, which can't be had here; it is not that server. It takes the JSON
 * arrays that PostPresencaWs posts to /api/evento/PostPresenca and /api/evento/PostSeminario, keeps
 * each record it gets (and prints it), and answers 200 with the records it kept from that request
 * as a JSON array with camelCase keys, the reply that PostPresencaWs checks for. A body it can't
 * read gets 400.
 *
 * Start it with: java stubs/EventServer.java [port]   (8765 by default, as R.string.dns says)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventServer {
    static final List<Map<String, String>> KEPT = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        for (String path : new String[] {"/api/evento/PostPresenca", "/api/evento/PostSeminario"}) {
            server.createContext(path, exchange -> handle(path, exchange));
        }
        server.start();
        System.out.println("EventServer listening on http://localhost:" + port);
    }

    static void handle(String path, HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        String reply;
        if (!exchange.getRequestURI().getPath().equals(path)) {
            status = 404;
            reply = "{\"error\":\"not found\"}";
        } else {
            try {
                List<Map<String, String>> records = new Parser(body).records();
                StringBuilder out = new StringBuilder("[");
                for (Map<String, String> record : records) {
                    Map<String, String> kept = new LinkedHashMap<>();
                    record.forEach((k, v) -> kept.put(Character.toLowerCase(k.charAt(0)) + k.substring(1), v));
                    KEPT.add(kept);
                    String json = toJson(kept);
                    System.out.println("kept " + path + " " + json);
                    out.append(out.length() > 1 ? "," : "").append(json);
                }
                status = 200;
                reply = out.append(']').toString();
            } catch (RuntimeException e) {
                status = 400;
                reply = "{\"error\":\"" + escape(String.valueOf(e.getMessage())) + "\"}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String toJson(Map<String, String> record) {
        StringBuilder sb = new StringBuilder("{");
        record.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "")
                .append('"').append(escape(k)).append("\":\"").append(escape(v)).append('"'));
        return sb.append('}').toString();
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads a JSON array of flat objects whose values are strings, as PostPresencaWs sends them. */
    static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        List<Map<String, String>> records() {
            List<Map<String, String>> list = new ArrayList<>();
            expect('[');
            if (!take(']')) {
                do {
                    list.add(object());
                } while (take(','));
                expect(']');
            }
            skip();
            if (i != s.length()) {
                throw new IllegalArgumentException("unexpected text at " + i);
            }
            return list;
        }

        private Map<String, String> object() {
            Map<String, String> map = new LinkedHashMap<>();
            expect('{');
            if (!take('}')) {
                do {
                    String key = string();
                    if (key.isEmpty()) {
                        throw new IllegalArgumentException("empty key at " + i);
                    }
                    expect(':');
                    map.put(key, string());
                } while (take(','));
                expect('}');
            }
            return map;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw new IllegalArgumentException("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    if (e == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else {
                        sb.append(e == 'n' ? '\n' : e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean take(char c) {
            skip();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!take(c)) {
                throw new IllegalArgumentException("'" + c + "' expected at " + i);
            }
        }
    }
}
