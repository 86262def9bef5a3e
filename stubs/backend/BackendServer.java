// Stand-in for the app's backend (OkHttpManager.BASE_URL), which can't be reached from here: a small HTTP
// server on this machine answering the two endpoints the app calls. Start it and point the app at it with
// the system property "recorder.backend" (its base URL, ending in '/').
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Pattern LINK = Pattern.compile("https?://[\\w\\-./?%&=#:~+]+");
    private static String baseUrl;

    /** Starts the server once (on a free loopback port), sets "recorder.backend" and returns the base URL. */
    public static synchronized String start() throws IOException {
        if (baseUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/manager/channels/getChannel", exchange -> reply(exchange, getChannel(query(exchange, StandardCharsets.UTF_8))));
            server.createContext("/manager/channels/normalParse", exchange -> reply(exchange, normalParse(query(exchange, Charset.forName("GBK")))));
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("recorder.backend", baseUrl);
        }
        return baseUrl;
    }

    /** The splash ad type for an app: "0" (the first ad SDK) for any named package. */
    static String getChannel(Map<String, String> params) {
        if (empty(params.get("name"))) {
            return "{\"code\":1,\"msg\":\"name is required\"}";
        }
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"status\":\"0\",\"updateurl\":\"\"}}";
    }

    /** Takes the share link out of the pasted text; the rest of the text is its title. */
    static String normalParse(Map<String, String> params) {
        String text = params.get("updateurl");
        Matcher matcher = LINK.matcher(text == null ? "" : text);
        if (!matcher.find()) {
            return "{\"code\":1,\"msg\":\"no link found\"}";
        }
        String link = matcher.group();
        String title = text.replace(link, "").trim();
        String source = link.replaceFirst("https?://", "").split("[/?#]")[0];
        return "{\"code\":0,\"msg\":\"ok\",\"body\":{\"source\":" + json(source) + ",\"url\":" + json(link)
                + ",\"title\":" + json(title) + ",\"cover_url\":\"\",\"video_url\":" + json(link)
                + ",\"video_key\":" + json(Integer.toHexString(link.hashCode())) + "}}";
    }

    private static Map<String, String> query(HttpExchange exchange, Charset charset) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset.name()));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
