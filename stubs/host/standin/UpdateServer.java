// Stand-in for the update server that ApkUpdateCheckService and the plug-in framework name
// (miniapk-tools.example). It serves a folder of files named <id>-<version>.apk and computes every
// answer from it: get_latest (the newest version of app_id), get_link (a link back to itself),
// get_plugins (the newest of each id with a whole-number version) and the files. The app reaches it
// through the JVM's proxy settings (proxyApp): no address in the app changes.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class UpdateServer {
    private static final String PREFIX = "/starkminiapk/";
    private final File folder;
    private final HttpServer server;

    public UpdateServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /** Points the JVM's http.proxyHost and http.proxyPort at this server. */
    public void proxyApp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Map<String, String> newest = newestVersions();
        byte[] body;
        if (name.equals("get_latest")) {
            String version = newest.get(query.get("app_id"));
            body = json(version == null ? "{}" : "{\"version\":\"" + version + "\"}");
        } else if (name.equals("get_link")) {
            String file = query.get("app_id") + "-" + query.get("version") + ".apk";
            body = json(!new File(folder, file).isFile() ? "{}"
                    : "{\"download_link\":\"" + link(exchange, file) + "\"}");
        } else if (name.equals("get_plugins")) {
            StringJoiner plugins = new StringJoiner(",", "{\"plugins\":[", "]}");
            newest.forEach((id, version) -> {
                if (version.matches("\\d+")) {
                    plugins.add("{\"plugin_id\":\"" + id + "\",\"version\":" + version + ",\"url\":\""
                            + link(exchange, id + "-" + version + ".apk") + "\"}");
                }
            });
            body = json(plugins.toString());
        } else if (name.startsWith("files/") && new File(folder, name.substring(6)).isFile()) {
            body = Files.readAllBytes(new File(folder, name.substring(6)).toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String link(HttpExchange exchange, String file) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX + "files/" + file;
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The newest version of each id in the folder. */
    private Map<String, String> newestVersions() {
        Map<String, String> newest = new HashMap<>();
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            int dash = name.lastIndexOf('-');
            if (dash > 0 && name.endsWith(".apk")) {
                String version = name.substring(dash + 1, name.length() - 4);
                newest.merge(name.substring(0, dash), version,
                        (a, b) -> compareVersions(a, b) >= 0 ? a : b);
            }
        }
        return newest;
    }

    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int diff = Integer.parseInt(i < as.length ? as[i] : "0") - Integer.parseInt(i < bs.length ? bs[i] : "0");
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
