// Stand-in for the app's backend server, which can't be had: a small working replacement on the JDK's
// HTTP server with its state in memory and its static content from stubs/server/data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers each path the app calls (see the app's utils.Urls) from its state and the request.
 * Start it with {@link #start(int, File)} or from the command line: BackendServer [port] [data file].
 */
public final class BackendServer {

    /** One endpoint: gets the request, returns the reply body (text or bytes). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public static final int PORT = 8089;
    public static final Gson GSON = new Gson();

    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    /** Static content and the starting state, from the data file. */
    public final JsonObject data;
    public final Accounts accounts;

    private BackendServer(int port, File dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, JsonObject.class);
        }
        accounts = new Accounts(this);
        AccountApi.register(this);
        RideApi.register(this);
        BusApi.register(this);
        ContentApi.register(this);
        NfcApi.register(this);
        SecondAccountApi.register(this);
        FaceApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        BackendServer server = new BackendServer(port, dataFile);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers the handler of a path relative to the base URL, e.g. "app/login". */
    public void on(String path, Handler handler) {
        routes.put("/" + path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "text/plain;charset=utf-8";
        try {
            Req req = new Req(exchange, readAll(exchange.getRequestBody()));
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            Object reply = handler == null ? null : handler.handle(req);
            if (reply == null) {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = req.replyType != null ? req.replyType : "image/png";
            } else {
                String text = reply instanceof String ? (String) reply : GSON.toJson(reply);
                out = text.getBytes(StandardCharsets.UTF_8);
                if (req.replyType != null) {
                    type = req.replyType;
                }
            }
            log(exchange.getRequestURI() + " -> " + status);
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            log(exchange.getRequestURI() + " -> " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static void log(String line) {
        if (!Boolean.getBoolean("backend.quiet")) {
            System.out.println("[backend] " + line);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        start(port, dataFile);
        log("listening on http://127.0.0.1:" + port + "/");
    }
}
