// Stand-in for the app's backend server: serves it on 127.0.0.1:80 (HTTP) and :443 (HTTPS), plus the admin calls.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Paths are served with and without the /v2.1 prefix, on any host name; /admin/<action> does what the
 * broker, the auditor and the SMS gateway would (same actions as the Java methods below). The state
 * starts from stubs/backend/seed.json. The HTTPS key store is the trust store the app is given
 * (javax.net.ssl.trustStore, default target/backend.jks, password "changeit").
 */
public class BackendServer {

    private static BackendServer running;
    private static volatile Consumer<String> pushSink;

    private volatile Store store = load();
    private final HttpHandler handler = this::serve;

    /** The ports are bound once per JVM; started again (e.g. from another Robolectric sandbox), this instance takes them over. */
    public static synchronized BackendServer start() {
        if (running == null) running = new BackendServer();
        try {
            running.bind();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
        return running;
    }

    /** Receives every push message as JSON: {"type": order|assign|message|clear, "alias": user alias or "" for all, "message": text}
     *  (+ "device": the device number that alias's user sent with addDeviceNo). */
    public static void setPushSink(Consumer<String> jsonMessage) {
        pushSink = jsonMessage;
    }

    /** Back to the seed. */
    public void reset() {
        store = load();
    }

    /** The verification code last sent to this phone (the SMS the user would read). */
    public String smsCode(String phone) {
        return admin("smsCode", "phone", phone).getAsString();
    }

    /** A new order in the square (fields over the seed's order_defaults); pushes it; returns its order_sn. */
    public String addOrder(Map<String, String> fields) {
        return admin("addOrder", fields).getAsString();
    }

    public void assignOrder(String orderSn, String phone) {
        admin("assignOrder", "order_sn", orderSn, "phone", phone);
    }

    public void confirmQuote(String orderSn, String phone) {
        admin("confirmQuote", "order_sn", orderSn, "phone", phone);
    }

    public void expireOrder(String orderSn) {
        admin("expireOrder", "order_sn", orderSn);
    }

    public void checkReceipt(String orderSn) {
        admin("checkReceipt", "order_sn", orderSn);
    }

    /** isAudit 3 approves, 2 rejects with a message and the photos to redo ("1".."5"). */
    public void audit(String phone, int isAudit, String message, String... reasonItems) {
        admin("audit", "phone", phone, "is_audit", String.valueOf(isAudit), "message", message,
                "reason_item", String.join(",", reasonItems));
    }

    public void assess(String orderSn, String val, String content) {
        admin("assess", "order_sn", orderSn, "val", val, "content", content);
    }

    /** orderSn null or "" for a plain message; otherwise an order message (the order must be the driver's, 4.0 to 9.0). */
    public void sendMessage(String phone, String orderSn, String message) {
        admin("sendMessage", "phone", phone, "order_sn", orderSn == null ? "" : orderSn, "message", message);
    }

    public void push(String json) {
        admin("push", "json", json);
    }

    /** Offers a new app version (checkAppUpgrade answers it; its package is served with its md5); force: must update. */
    public void release(int versionCode, String versionName, String title, String content, boolean force) {
        admin("release", "version_code", String.valueOf(versionCode), "version_name", versionName, "title", title,
                "content", content, "force_update", force ? "1" : "0");
    }

    /** The driver's record as the server keeps it (profile, lines, device_no, last reported location, heartbeats), as JSON. */
    public String user(String phone) {
        return admin("user", "phone", phone).toString();
    }

    /** The order's record and state, as JSON. */
    public String order(String orderSn) {
        return admin("order", "order_sn", orderSn).toString();
    }

    private JsonElement admin(String action, String... keyValues) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) p.put(keyValues[i], keyValues[i + 1]);
        return admin(action, p);
    }

    private JsonElement admin(String action, Map<String, String> p) {
        try {
            if ("reset".equals(action)) {
                reset();
                return JsonNull.INSTANCE;
            }
            JsonElement out = store.admin(action, p);
            return out == null ? JsonNull.INSTANCE : out;
        } finally {
            flushPushes();
        }
    }

    private void flushPushes() {
        for (String message : store.drainPushes()) {
            Consumer<String> sink = pushSink;
            if (sink != null) sink.accept(message);
        }
    }

    private static Store load() {
        try {
            String seed = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
            String regions = new String(Files.readAllBytes(Paths.get("src/main/assets/region.json")), StandardCharsets.UTF_8);
            return new Store(JsonParser.parseString(seed).getAsJsonObject(), JsonParser.parseString(regions).getAsJsonArray());
        } catch (IOException e) {
            throw new IllegalStateException("stubs/backend/seed.json or the app's region.json not readable (run from the project root)", e);
        }
    }

    // ---- HTTP ----

    /** Holds the two servers and the handler serving them, JVM-wide (classes may be loaded more than once). */
    public interface HolderMBean {
        Object[] getServers();
    }

    public static class Holder implements HolderMBean {
        private final Object[] servers;

        Holder(Object[] servers) {
            this.servers = servers;
        }

        public Object[] getServers() {
            return servers;
        }
    }

    private void bind() throws Exception {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("backend:type=BackendServer");
        synchronized (beans) {
            if (!beans.isRegistered(name)) {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                // Started from a daemon thread, so that the servers' own threads do not keep the JVM alive.
                Thread starter = new Thread(() -> {
                    for (HttpServer server : new HttpServer[]{http, https}) {
                        server.setExecutor(Executors.newCachedThreadPool(r -> {
                            Thread t = new Thread(r, "backend");
                            t.setDaemon(true);
                            return t;
                        }));
                        server.start();
                    }
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                beans.registerMBean(new Holder(new Object[]{http, https, null}), name);
            }
            Object[] servers = (Object[]) beans.getAttribute(name, "Servers");
            if (servers[2] != handler) {
                for (int i = 0; i < 2; i++) {
                    if (servers[2] != null) ((HttpServer) servers[i]).removeContext("/");
                    ((HttpServer) servers[i]).createContext("/", handler);
                }
                servers[2] = handler;
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/backend.jks");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        // JSSE sets up its signature schemes once per JVM, asking the first provider for EC parameters; Robolectric puts
        // Conscrypt first, which refuses binary curves, and every handshake then hangs: let JSSE set them up without it.
        Provider first = Security.getProviders()[0];
        if ("Conscrypt".equals(first.getName())) {
            Security.removeProvider(first.getName());
            try {
                context.createSSLEngine();
            } finally {
                Security.insertProviderAt(first, 1);
            }
        }
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/v2.1/")) path = path.substring(5);
            Store current = store;
            byte[] file = current.file(path);
            if (file != null) {
                reply(exchange, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
                return;
            }
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/upload/")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Store.Req request = parse(exchange);
            JsonObject out;
            if (path.startsWith("/admin/")) {
                out = Store.obj("message", "");
                out.addProperty("status", true);
                try {
                    out.add("data", admin(path.substring(7), request.p));
                } catch (Store.Fail f) {
                    out.addProperty("status", false);
                    out.addProperty("message", f.getMessage());
                }
            } else {
                out = current.handle(path, request);
                flushPushes();
            }
            reply(exchange, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /** Query string, url-encoded form and multipart text fields merged into one map; multipart files kept apart. */
    private static Store.Req parse(HttpExchange exchange) throws IOException {
        Store.Req r = new Store.Req();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null) r.base = (exchange instanceof HttpsExchange ? "https://" : "http://") + host;
        form(exchange.getRequestURI().getRawQuery(), r.p);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null) return r;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        } else if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), r);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, byte[] delimiter, Store.Req r) {
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') return;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) return;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    r.files.put(name.group(1), new Store.Upload(filename.group(1), content));
                } else {
                    r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
