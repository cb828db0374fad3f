// Stand-in for the school API server (https://portal.schoolapp.example/tenant/api/), which can't be
// had. An HTTPS server on 127.0.0.1:443 that answers the app's calls from in-memory state seeded
// from data.json. Run it alone with main(), or call start() from tests (see README.md).
package stubs.schoolapi;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SchoolApiServer {

    private static final String API_PREFIX = "/tenant/api/";
    /** The app names the API under several hosts and first segments (/tenant/api/, /app/api/, ...): one API. */
    private static final Pattern API_PATH = Pattern.compile("/[^/]+/api/(.*)", Pattern.CASE_INSENSITIVE);
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpsServer server;
    private static SchoolApi api;
    private static boolean log;
    private static SchoolApi.Reply fault;

    private SchoolApiServer() {}

    public static void main(String[] args) throws Exception {
        log = true;
        start();
        System.err.println("schoolapi: listening on https://127.0.0.1:443" + API_PREFIX);
        new CountDownLatch(1).await();
    }

    /** Starts the server, unless it is running already. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(loadStore("server.p12"), PASSWORD);
            ssl.init(kmf.getKeyManagers(), null, null);
            SchoolApi state = state();
            HttpsServer s = HttpsServer.create(new InetSocketAddress(loopback(), 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "schoolapi-worker")));
            s.createContext("/", ex -> serve(ex, state));
            // The dispatcher thread inherits daemon status from the thread that starts the server,
            // so a JVM running tests can still exit.
            Thread starter = daemon(s::start, "schoolapi-start");
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("school API stub could not start: " + e, e);
        }
    }

    /** Stops answering, as a server that is down; start() brings it back with the same state. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    /** Re-seeds all state from data.json (tokens, OTPs, a pending fault and everything stored are dropped). */
    public static synchronized void reset() {
        fault = null;
        try {
            state().seed(readData());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next API request is answered with this status and body instead: a server fault, a timeout, an empty reply. */
    public static synchronized void failNext(int status, String body) {
        fault = new SchoolApi.Reply(status, body);
    }

    private static synchronized SchoolApi.Reply takeFault() {
        SchoolApi.Reply next = fault;
        fault = null;
        return next;
    }

    /** The OTP last issued for that phone number or e-mail address, or null. */
    public static String lastOtp(String phoneOrEmail) {
        return state().lastOtp(phoneOrEmail);
    }

    /** The contact-us bodies the user sent, oldest first, each as the JSON object received. */
    public static List<String> contactMessages(long userId) {
        return state().contactMessages(userId);
    }

    /** The videos the user uploaded with channel messages, oldest first, each as the JSON object stored. */
    public static List<String> videoUploads(long userId) {
        SchoolApi state = state();
        synchronized (state) {
            return state.part(MediaApi.class).uploads(userId);
        }
    }

    // ---- HTTP plumbing ----

    private static void serve(HttpExchange ex, SchoolApi state) throws IOException {
        SchoolApi.Reply reply;
        try {
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher api = API_PATH.matcher(path);
            if (api.matches()) {
                String route = api.group(1).replaceAll("/+$", "");
                SchoolApi.Reply next = takeFault();
                reply = next != null ? next : state.handle(new SchoolApi.Req(ex.getRequestMethod().toUpperCase(), route, query, headers, body));
            } else {
                reply = SchoolApi.error(404, "No resource found that matches the request.");
            }
        } catch (IllegalArgumentException e) {   // bad %-escape in the query
            reply = SchoolApi.error(400, "Malformed query: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = SchoolApi.error(500, "An error has occurred.");
        }
        if (log) System.err.println("schoolapi: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        send(ex, reply);
    }

    private static void send(HttpExchange ex, SchoolApi.Reply reply) throws IOException {
        byte[] bytes = reply.bytes;
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", reply.type);
        h.set("Vary", "Accept-Encoding");
        // Only JSON is compressed: files go out as stored (the app reads media bytes as they come).
        if (reply.type.equals(SchoolApi.JSON) && acceptsGzip(ex.getRequestHeaders().get("Accept-Encoding"))) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(bytes);
            }
            bytes = zipped.toByteArray();
            h.set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** True when some Accept-Encoding entry names gzip (or *) without q=0. */
    static boolean acceptsGzip(List<String> values) {
        if (values == null) return false;
        for (String value : values) {
            for (String entry : value.split(",")) {
                String[] parts = entry.split(";");
                String coding = parts[0].trim();
                boolean refused = parts.length > 1 && parts[1].trim().matches("(?i)q\\s*=\\s*0(\\.0*)?");
                if ((coding.equalsIgnoreCase("gzip") || coding.equals("*")) && !refused) return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.putIfAbsent(name.toLowerCase(), value);
        }
        return query;
    }

    // ---- small helpers ----

    private static synchronized SchoolApi state() {
        if (api == null) {
            try {
                api = new SchoolApi(readData());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return api;
    }

    private static Path dir() {
        return Paths.get(System.getProperty("schoolapi.dir", "stubs/school-api"));
    }

    private static String readData() throws IOException {
        return new String(Files.readAllBytes(dir().resolve("data.json")), StandardCharsets.UTF_8);
    }

    private static KeyStore loadStore(String name) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir().resolve(name))) {
            ks.load(in, PASSWORD);
        }
        return ks;
    }

    /** 127.0.0.1, or the loopback address named by -Dschoolapi.address (the hosts file must name it too). */
    private static InetAddress loopback() throws IOException {
        InetAddress a = InetAddress.getByName(System.getProperty("schoolapi.address", "127.0.0.1"));
        if (!a.isLoopbackAddress()) throw new IOException("not a loopback address: " + a);
        return a;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
