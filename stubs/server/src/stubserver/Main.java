// Server stand-in for the broker's servers that the app calls (the trading API, the KS
// authentication and key hosts, the payment host and the price-stream hosts). JDK only
// (com.sun.net.httpserver). It computes every answer from the request, from the small data files
// in stubs/server/data and from the state it keeps in memory (users, sessions, favourites,
// alerts, inbox, ...). It grants no paid right. Started by stubs/server/run.sh.
//
// Listeners: HTTPS and HTTP on one loopback address for the API host names, and plain HTTP on
// port 443 of another for the price-stream hosts, as stubs/hosts maps them.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Main {

    /** One endpoint: returns a Map or List (sent as JSON), a String (sent as text) or byte[]. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** The handler table: lower-case path without a trailing slash. */
    static final Map<String, Handler> ROUTES = new HashMap<>();
    /** Handlers for every path under a prefix (lower case), tried longest first. */
    static final List<Map.Entry<String, Handler>> PREFIXES = new ArrayList<>();

    /** Handlers for every path of a host (lower case). */
    static final Map<String, Handler> HOSTS = new HashMap<>();

    public static void route(Handler h, String... paths) {
        for (String p : paths) ROUTES.put(norm(p), h);
    }

    public static void prefix(String p, Handler h) {
        PREFIXES.add(Map.entry(p.toLowerCase(), h));
        PREFIXES.sort((a, b) -> b.getKey().length() - a.getKey().length());
    }

    static String norm(String p) {
        String s = p.toLowerCase();
        while (s.length() > 1 && s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (int k = 0; k + 1 < args.length; k += 2) o.put(args[k], args[k + 1]);
        Data.load(Path.of(o.getOrDefault("--data", "stubs/server/data")));
        AuthApi.register();
        KsApi.register();
        MarketApi.register();
        ContentApi.register();
        ScanApi.register();

        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = o.getOrDefault("--storepass", "changeit").toCharArray();
        try (FileInputStream in = new FileInputStream(o.getOrDefault("--keystore", "target/stub-server/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        ssl.init(kmf.getKeyManagers(), null, null);

        String apiAddr = o.getOrDefault("--api", "127.0.0.2");
        String streamAddr = o.getOrDefault("--stream", "127.0.0.3");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(apiAddr, 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", Main::dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        HttpServer http = HttpServer.create(new InetSocketAddress(apiAddr, 80), 64);
        http.createContext("/", Main::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        HttpServer stream = HttpServer.create(new InetSocketAddress(streamAddr, 443), 64);
        stream.createContext("/", Stream::handle);
        stream.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http.start();
        stream.start();
        System.out.println("stub server: https://" + apiAddr + ":443, http://" + apiAddr + ":80, stream http://" + streamAddr + ":443");
    }

    static Handler find(String path) {
        String p = norm(path);
        Handler h = ROUTES.get(p);
        if (h != null) return h;
        for (Map.Entry<String, Handler> e : PREFIXES) {
            if (p.startsWith(e.getKey())) return e.getValue();
        }
        return null;
    }

    static void dispatch(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Handler h = HOSTS.containsKey(r.host) ? HOSTS.get(r.host) : find(r.path);
            Object out;
            if (h == null) {
                r.status = 404;
                out = Json.obj("success", false, "message", "No such endpoint: " + r.path);
            } else {
                try {
                    // one request at a time: the state is plain maps and lists, and the load is tiny
                    synchronized (Main.class) {
                        out = h.handle(r);
                    }
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    System.err.println(r.path + ": " + sw);
                    r.status = 500;
                    out = Json.obj("success", false, "message", String.valueOf(e));
                }
            }
            byte[] bytes;
            if (out instanceof byte[]) {
                bytes = (byte[]) out;
            } else if (out instanceof String) {
                bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
                if (r.contentType.startsWith("application/json")) r.contentType = "text/html; charset=utf-8";
            } else {
                bytes = Json.write(out).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", r.contentType);
            for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            System.out.println(r.method + " " + r.host + r.path + " -> " + r.status);
            ex.sendResponseHeaders(r.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            ex.close();
        }
    }
}
