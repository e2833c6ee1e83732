package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's content server: answers what the app asks for from the files under
 * stubs/server/data (system property server.data.dir): version, configuration, advertorial,
 * settings and competitions JSON, DB patches, promo images and photos. The server keeps one
 * picture per image: a request for a density variant ("xhdpi_name.png") or a size variant
 * ("name_640_426.png") gets that picture. Text files may name the server as @@SERVER@@. Patches
 * newer than the "patch" the app has run are sent, none otherwise. The DB zip holds the
 * Content&lt;LANG&gt;.db files of the folder in system property server.db.dir (default
 * target/server-db), zipped on request. Token POSTs are answered {"code":"200"} and their form
 * fields kept for tests (getTokenPosts). Unknown paths answer 404; while {@link #failing} is set,
 * every request answers 500.
 */
public class ContentServer {

    public static final int PORT = 8765;
    static final String TOKEN_PATH = "/token";
    static final String DB_ZIP_PATH = "/db/";
    static final String PATCHES_PATH = "/patches.json";
    private static final Pattern DENSITY = Pattern.compile("(.*/)?(ldpi|mdpi|hdpi|xhdpi|xxhdpi|xxxhdpi)_([^/]+)");
    private static final Pattern SIZE = Pattern.compile("(.*)_\\d+_\\d+(\\.[a-z]+)");
    private static final Pattern PATCH_VERSION = Pattern.compile("\"patch_version\"\\s*:\\s*\"(\\d+)\"");

    /** While true, every request answers 500 (for the app's retry flows). */
    public static volatile boolean failing;

    private static final List<Map<String, String>> tokenPosts =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static HttpServer server;
    private static ExecutorService executor;

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        tokenPosts.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ContentServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** The form fields of every token POST received since start, oldest first. */
    public static List<Map<String, String>> getTokenPosts() {
        synchronized (tokenPosts) {
            return new ArrayList<Map<String, String>>(tokenPosts);
        }
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("Content server on http://localhost:" + PORT + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (failing) {
                send(exchange, 500, null, new byte[0]);
            } else if (exchange.getRequestMethod().equals("POST") && path.equals(TOKEN_PATH)) {
                tokenPosts.add(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                send(exchange, 200, "application/json", "{\"code\":\"200\"}".getBytes(StandardCharsets.UTF_8));
            } else if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, null, new byte[0]);
            } else if (path.startsWith(DB_ZIP_PATH) && path.endsWith(".zip")) {
                byte[] zip = zipDatabases();
                if (zip == null) send(exchange, 404, null, new byte[0]);
                else send(exchange, 200, "application/zip", zip);
            } else {
                Path file = dataFile(path);
                if (file == null) {
                    send(exchange, 404, null, new byte[0]);
                    return;
                }
                String type = contentType(file.toString());
                byte[] body = Files.readAllBytes(file);
                if (type.startsWith("text/") || type.startsWith("application/json")) {
                    String text = new String(body, StandardCharsets.UTF_8)
                            .replace("@@SERVER@@", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
                    if (path.equals(PATCHES_PATH)) text = newerPatches(text, exchange.getRequestURI().getRawQuery());
                    body = text.getBytes(StandardCharsets.UTF_8);
                }
                send(exchange, 200, type, body);
            }
        } finally {
            exchange.close();
        }
    }

    /** The data file for a request path: the file itself, else its picture without the density
     * or size part; a folder gives its index.html. Null when there is none. */
    private static Path dataFile(String path) {
        Path base = Paths.get(System.getProperty("server.data.dir", "stubs/server/data")).toAbsolutePath().normalize();
        String rel = path.substring(1);
        if (rel.isEmpty() || rel.endsWith("/")) rel += "index.html";
        Matcher density = DENSITY.matcher(rel), size = SIZE.matcher(rel);
        String[] candidates = {rel,
                density.matches() ? (density.group(1) == null ? "" : density.group(1)) + density.group(3) : null,
                size.matches() ? size.group(1) + size.group(2) : null};
        for (String candidate : candidates) {
            if (candidate == null) continue;
            Path file = base.resolve(candidate).normalize();
            if (file.startsWith(base) && Files.isRegularFile(file)) return file;
        }
        return null;
    }

    /** The patches file, or an empty list at its version when the app has run that version. */
    private static String newerPatches(String patches, String query) {
        Matcher version = PATCH_VERSION.matcher(patches);
        String done = query == null ? null : parseForm(query).get("patch");
        if (version.find() && done != null && done.matches("\\d+")
                && Long.parseLong(done) >= Long.parseLong(version.group(1)))
            return "{\"patch_version\":\"" + version.group(1) + "\",\"patches\":[]}";
        return patches;
    }

    /** Every Content*.db of server.db.dir, at the zip's root; null when there is none. */
    private static byte[] zipDatabases() throws IOException {
        Path dir = Paths.get(System.getProperty("server.db.dir", "target/server-db"));
        if (!Files.isDirectory(dir)) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int count = 0;
        try (ZipOutputStream zip = new ZipOutputStream(bytes);
             DirectoryStream<Path> dbs = Files.newDirectoryStream(dir, "Content*.db")) {
            for (Path db : dbs) {
                zip.putNextEntry(new ZipEntry(db.getFileName().toString()));
                Files.copy(db, zip);
                zip.closeEntry();
                count++;
            }
        }
        return count == 0 ? null : bytes.toByteArray();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
