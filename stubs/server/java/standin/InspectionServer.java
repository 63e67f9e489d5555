/*
 * Stand-in: a small working replacement of the inspection server the app talks to (the real one
 * can't be had). JDK HttpServer on 127.0.0.1, JSON via Gson, its own data in a Store seeded from
 * stubs/server/data/seed.json. The REST calls are in RestApi.
 *
 * Run: bash stubs/start.sh (this server and Azurite), or
 *      java -cp <classes>:<gson jar> standin.InspectionServer [--port 8089] [--data seed.json]
 * Tests: com.dorridex.generali.testsupport.StandIns starts it in-process on 8089.
 *
 * Adding an endpoint from another class: write a com.sun.net.httpserver.HttpHandler (give it the
 * Store in its constructor; InspectionServer.readBody/send help) and add ONE line to routes() below,
 * e.g.  route("/", new SoapService(store));   (the longest matching path wins, "/" takes the rest)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class InspectionServer {

    private final HttpServer http;
    private final Store store;

    public InspectionServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        routes();
    }

    private void routes() {
        RestApi.register(this, store);
        route("/", new SoapService(store, SoapService.defaultSurveys()));
        route("/standin/store", ex -> send(ex, 200, "application/json", Store.GSON.toJson(store.snapshot())));
    }

    /** Serves path (and everything under it) with handler; a handler's exception answers 500. */
    public void route(String path, HttpHandler handler) {
        http.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e));
            }
        });
    }

    public InspectionServer start() {
        http.start();
        return this;
    }

    public Store store() {
        return store;
    }

    public static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }

    public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("standin.port", "8089"));
        String data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--data")) data = args[i + 1];
        }
        Store store = new Store(data == null ? Store.defaultSeed() : Paths.get(data));
        new InspectionServer(port, store).start();
        System.out.println("inspection-server stand-in on http://127.0.0.1:" + port + "/");
    }
}
