/*
 * Stand-in for the online lookup server (www.lookup.example/weblookup), which can't be had here.
 * A small working replacement on this machine (JDK com.sun.net.httpserver): for
 * GET /weblookup/{lang}/{word}.json it answers {"targets":[{"id","title","url"},...]}, the JSON
 * OnlineLookupLoadInfoTask parses, with one target per line of the data file for that language
 * (format in sources.txt; "{word}" in a URL becomes the URL-encoded word).
 * Start: java stubs/weblookup/WebLookupServer.java [port] [data file]
 * (defaults 8097 and stubs/weblookup/sources.txt); the app reads its address from the setting
 * "Online lookup server" (debug settings).
 */
package weblookup;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebLookupServer {

    private static final Pattern PATH = Pattern.compile("/weblookup/([a-z]+)/(.+)\\.json");

    private final HttpServer server;
    private final List<String> lines;

    public WebLookupServer(int port, String dataFile) throws IOException {
        lines = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weblookup/", exchange -> {
            // getPath() is already decoded, so the word arrives as typed.
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            byte[] body = m.matches() ? targets(m.group(1), m.group(2)).getBytes(StandardCharsets.UTF_8) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(m.matches() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    String targets(String lang, String word) {
        StringBuilder json = new StringBuilder("{\"targets\":[");
        for (String line : lines) {
            String[] f = line.split("\\|", 4);
            if (line.startsWith("#") || f.length < 4 || !f[0].equals(lang)) {
                continue;
            }
            String url = f[3].replace("{word}", URLEncoder.encode(word, StandardCharsets.UTF_8).replace("+", "%20"));
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"id\":").append(quote(f[1]))
                    .append(",\"title\":").append(quote(f[2]))
                    .append(",\"url\":").append(quote(url)).append('}');
        }
        return json.append("]}").toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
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
        WebLookupServer s = new WebLookupServer(args.length > 0 ? Integer.parseInt(args[0]) : 8097,
                args.length > 1 ? args[1] : "stubs/weblookup/sources.txt");
        s.start();
        System.out.println("Web lookup server on http://localhost:" + s.getPort() + "/weblookup/");
    }
}
