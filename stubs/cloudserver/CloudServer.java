/*
 * Stand-in for the cloud sync and suggestion server, which can't be had here. A small working
 * replacement on this machine (JDK com.sun.net.httpserver), its state in memory. Every request
 * names its account in the header X-Account; bodies are lines of URL-encoded fields (k=v&k=v).
 * - POST /sync: first line "since=<n>", then one line per word the client sends (cvid, time, src,
 *   dst, word, data). Each word sent gets the account's next server version id. The answer is
 *   "version=<newest id>", then a line per word of the account whose id is above n (svid, time,
 *   src, dst, word, data; plus cvid for the words of this request). 401 without account.
 * - POST /suggestion: one line (src, dst, word, text); recorded with its account.
 * Start: java stubs/cloudserver/CloudServer.java [port]   (default 8098); the app reads the
 * server's address from the debug setting "Cloud server" (default http://127.0.0.1:8098/).
 */
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudServer {

    private final HttpServer server;
    /** Per account: its words by "src dst word", each a field map with its "svid". */
    private final Map<String, Map<String, Map<String, String>>> words = new HashMap<>();
    private final Map<String, Integer> versions = new HashMap<>();
    private final List<Map<String, String>> suggestions = new ArrayList<>();

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sync", exchange -> {
            String account = exchange.getRequestHeaders().getFirst("X-Account");
            String[] lines = body(exchange);
            if (account == null || lines.length == 0 || !lines[0].startsWith("since=")) {
                answer(exchange, account == null ? 401 : 400, "");
                return;
            }
            List<Map<String, String>> incoming = new ArrayList<>();
            for (int i = 1; i < lines.length; i++) {
                incoming.add(decode(lines[i]));
            }
            StringBuilder out = new StringBuilder();
            synchronized (this) {
                List<Map<String, String>> changed = sync(account, Integer.parseInt(lines[0].substring(6)), incoming);
                out.append("version=").append(versions.getOrDefault(account, 0)).append('\n');
                for (Map<String, String> word : changed) {
                    out.append(encode(word)).append('\n');
                }
            }
            answer(exchange, 200, out.toString());
        });
        server.createContext("/suggestion", exchange -> {
            String[] lines = body(exchange);
            Map<String, String> suggestion = decode(lines.length > 0 ? lines[0] : "");
            suggestion.put("account", String.valueOf(exchange.getRequestHeaders().getFirst("X-Account")));
            synchronized (this) {
                suggestions.add(suggestion);
            }
            System.out.println("Suggestion: " + suggestion);
            answer(exchange, 200, "");
        });
    }

    /**
     * Stores the words a client sends, each with the account's next version id, and returns every
     * word of the account changed after version since.
     */
    public synchronized List<Map<String, String>> sync(String account, int since, List<Map<String, String>> incoming) {
        Map<String, Map<String, String>> accountWords = words.computeIfAbsent(account, a -> new LinkedHashMap<>());
        Map<String, Map<String, String>> echoes = new HashMap<>();
        for (Map<String, String> word : incoming) {
            int version = versions.getOrDefault(account, 0) + 1;
            versions.put(account, version);
            Map<String, String> stored = new LinkedHashMap<>();
            stored.put("svid", "" + version);
            for (String field : new String[] { "time", "src", "dst", "word", "data" }) {
                stored.put(field, word.getOrDefault(field, ""));
            }
            String key = stored.get("src") + " " + stored.get("dst") + " " + stored.get("word");
            accountWords.remove(key);
            accountWords.put(key, stored);
            echoes.put(key, word);
        }
        List<Map<String, String>> changed = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : accountWords.entrySet()) {
            if (Integer.parseInt(entry.getValue().get("svid")) > since) {
                Map<String, String> word = new LinkedHashMap<>(entry.getValue());
                Map<String, String> echo = echoes.get(entry.getKey());
                if (echo != null) {
                    word.put("cvid", echo.getOrDefault("cvid", "0"));
                }
                changed.add(word);
            }
        }
        return changed;
    }

    public synchronized List<Map<String, String>> getWords(String account) {
        return new ArrayList<>(words.getOrDefault(account, new HashMap<>()).values());
    }

    public synchronized List<Map<String, String>> getSuggestions() {
        return new ArrayList<>(suggestions);
    }

    private static String[] body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new String[0] : text.split("\n");
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String encode(Map<String, String> fields) {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            line.append(line.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                    .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        return line.toString();
    }

    static Map<String, String> decode(String line) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : line.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CloudServer s = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8098);
        s.start();
        System.out.println("Cloud server on http://127.0.0.1:" + s.getPort() + "/");
    }
}
