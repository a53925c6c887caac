package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the three outside services the app talks to, all on one local port:
 * <ul>
 * <li>the app's own backend: the {@code .ashx} POST endpoints (form field {@code data} = JSON object),
 * the web pages under /MobilePage and /StaticPage, uploaded images under /Upload, the update APK
 * and the downloadable file ({@link Api});</li>
 * <li>the business-card OCR service, POST /rest/160601/ocr/ocr_business_card.json, done with the
 * local {@code tesseract} ({@link Ocr});</li>
 * <li>the company-registry API, GET /v4/business2/v2/get and /v4/business3/get ({@link Registry}).</li>
 * </ul>
 * All state is in memory. The SMS gateway is played by printing each code to stdout.
 * Seed data: stubs/server/data (relative to the working directory).
 */
public final class StubServer {

    static final String OCR_PATH = "/rest/160601/ocr/ocr_business_card.json";
    private static StubServer running;
    /** JVM-wide slot (System properties) for the stop action of the copy that holds the port. */
    private static final String HOLDER = "stubserver.stop";

    private final int port;
    private final Path data;
    private final Path uploads;
    private final Api api;
    private final Registry registry;
    private final Runnable stop;

    private StubServer(int port, Path data) throws IOException {
        this.port = port;
        this.data = data;
        this.uploads = Files.createTempDirectory("stub-upload");
        this.api = new Api(data, uploads);
        this.registry = new Registry(data.resolve("companies.json"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        stop = () -> http.stop(0);
    }

    /**
     * Starts the server on 127.0.0.1:port; later calls return the running one. Robolectric loads
     * this class once per sandbox (e.g. per graphics mode), so a copy from another sandbox that
     * holds the port is stopped first and this copy serves from then on.
     */
    public static synchronized StubServer start(int port) {
        Object holder = System.getProperties().get(HOLDER);
        if (running == null || holder != running.stop) {
            if (holder instanceof Runnable) ((Runnable) holder).run();
            Path data = Paths.get("stubs/server/data");
            if (!Files.isDirectory(data)) data = Paths.get("data");
            try {
                running = new StubServer(port, data.toAbsolutePath());
                System.getProperties().put(HOLDER, running.stop);
            } catch (IOException e) {
                throw new IllegalStateException("stub server cannot start on port " + port, e);
            }
        }
        return running;
    }

    /** The last code "sent" by SMS to this phone, or null. */
    public static String lastSmsCode(String phone) {
        StubServer s = running;
        return s == null ? null : s.api.smsCodes.get(phone);
    }

    /** Publishes the version entry GetNewAndriod serves (a release, or a "系统升级" notice); returns the previous one. */
    public static String publishVersion(String json) {
        return running.api.publishVersion(json);
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18480);
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port + " (data " + s.data + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String host = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port);
            if (path.endsWith(".ashx")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
                Object reply = api.call(name, Json.object(form(body).get("data")), host);
                if (reply == null) send(ex, 404, "application/json", Json.write(Json.map("status", 0, "message", "无此接口")));
                else send(ex, 200, "application/json", Json.write(reply));
            } else if (path.equals(OCR_PATH)) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "application/json", Json.write(Ocr.recognise(body)));
            } else if (path.startsWith("/v4/")) {
                Object reply = registry.call(path, form(query));
                if (reply == null) send(ex, 404, "application/json", "{\"code\":404,\"success\":false,\"msg\":\"not found\"}");
                else send(ex, 200, "application/json", Json.write(reply));
            } else {
                serveFile(ex, path, form(query));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Json.write(Json.map("status", 0, "message", "服务器错误: " + e)));
        }
    }

    /** Static files from the data directory (first-level folders only); /Upload also from the upload folder. */
    private void serveFile(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        Path f = null;
        if (!path.contains("..") && path.indexOf('/', 1) > 0) {
            if (path.startsWith("/Upload/")) f = uploads.resolve(path.substring(8));
            if (f == null || !Files.isRegularFile(f)) f = data.resolve(path.substring(1));
        }
        if (f == null || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "404 Not Found");
            return;
        }
        String name = f.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        byte[] bytes = Files.readAllBytes(f);
        if (path.equals("/StaticPage/yewu.html")) {
            String code = query.getOrDefault("code", "").replace("&", "&amp;").replace("<", "&lt;");
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{code}", code).getBytes(StandardCharsets.UTF_8);
        }
        String type = ext.startsWith("htm") ? "text/html" : ext.equals("png") ? "image/png"
                : ext.equals("jpg") ? "image/jpeg" : ext.equals("pdf") ? "application/pdf"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    /** Decodes application/x-www-form-urlencoded text (UTF-8). */
    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        if (type.startsWith("text/html")) type = "text/html; charset=utf-8";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
