/*
 * Stand-in for the loan app's backend (the HTTPS server behind HttpUrl's host): answers the app's
 * /api/... calls with the {status, msg, error, result} envelope from the data in stubs/server/data.json,
 * checks each request's sign, and serves the images, APKs and web pages the data names.
 * Test code only: started in-process by tests and by the start command.
 */
package com.peltavan.loanserver;

import com.elroza.andlib.x.api.sign.HttpSign;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server per JVM. Under Robolectric each sandbox loads these classes again; every public
 * method therefore runs on the copy of the system class loader (which surefire's class path
 * holds), so all sandboxes share one server and one state. Arguments and results are JDK types.
 * Where the system class loader cannot see this class, the calling copy serves on its own.
 */
public final class LoanServer {

    /** System property set by {@link #start()}: {@code 127.0.0.1:<port>/}. */
    public static final String HOST_PROPERTY = "loanbox.host";
    /** System property overriding the folder of data.json and keystore.p12 (default stubs/server). */
    public static final String DIR_PROPERTY = "loanbox.server.dir";
    static final String STORE_PASSWORD = "loanbox";

    static JsonObject data;
    static final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final Map<String, List<String>> outbox = new ConcurrentHashMap<>();
    static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    static final Map<String, Integer> smsSent = new ConcurrentHashMap<>();
    static final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    static final Map<String, List<Map<String, String>>> feedback = new ConcurrentHashMap<>();
    static final Map<String, List<String>> browsed = new ConcurrentHashMap<>();
    private static final Map<String, Integer> failing = new ConcurrentHashMap<>();
    private static final Map<String, Integer> slow = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();
    private static HttpsServer server;
    private static int port;

    private LoanServer() {
    }

    /**
     * Starts the server once (again on the same port after {@link #stop()}), points the app's host
     * at it and makes the JVM's default trust store trust its certificate (the fresh OkHttp client
     * that downloads an APK, and image loading, use it). Returns the host, {@code 127.0.0.1:<port>/}.
     */
    public static synchronized String start() {
        if (!home()) {
            return (String) remote("start");
        }
        if (server == null) {
            try {
                if (data == null) {
                    reset();
                }
                File store = file("keystore.p12");
                KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
                try (InputStream in = new FileInputStream(store)) {
                    keyStore.load(in, STORE_PASSWORD.toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
                kmf.init(keyStore, STORE_PASSWORD.toCharArray());
                SSLContext ssl = tls();
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "loan-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.createContext("/", LoanServer::handle);
                s.start();
                server = s;
                port = s.getAddress().getPort();
                if (System.getProperty("javax.net.ssl.trustStore") == null) {
                    System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
                    System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
                    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                }
                System.setProperty("java.awt.headless", "true");
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
        }
        System.setProperty(HOST_PROPERTY, host());
        return host();
    }

    /** Stops the server (connections are refused) until the next {@link #start()} or {@link #reset()}. */
    public static synchronized void stop() {
        if (!home()) {
            remote("stop");
            return;
        }
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Reloads the data file and forgets users, tokens, codes, feedback, browsing and failures. */
    public static synchronized void reset() {
        if (!home()) {
            remote("reset");
            return;
        }
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(file("data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users.clear();
        tokens.clear();
        outbox.clear();
        smsCodes.clear();
        smsSent.clear();
        imageCodes.clear();
        feedback.clear();
        browsed.clear();
        failing.clear();
        slow.clear();
        lastRequests.clear();
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("phone").getAsString(), user.getAsJsonObject().deepCopy());
        }
        if (port != 0 && server == null) {
            start();
        }
    }

    /** The last SMS code sent to this phone (what its screen shows), or null. */
    public static String outbox(String phone) {
        if (!home()) {
            return (String) remote("outbox", phone);
        }
        List<String> codes = outbox.get(phone);
        return codes == null || codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    /** The text drawn in the last image code served for this phone, or null. */
    public static String imageCode(String phone) {
        if (!home()) {
            return (String) remote("imageCode", phone);
        }
        return imageCodes.get(phone);
    }

    /** The feedback this user sent, oldest first: maps with "title" and "content". */
    public static List<Map<String, String>> feedback(String phone) {
        if (!home()) {
            return (List<Map<String, String>>) remote("feedback", phone);
        }
        return new ArrayList<>(feedback.getOrDefault(phone, new ArrayList<>()));
    }

    /**
     * The last request to this path (e.g. "/api/user/register"): its headers (names in lower case)
     * and its form fields; null if none came.
     */
    public static Map<String, String> lastRequest(String path) {
        if (!home()) {
            return (Map<String, String>) remote("lastRequest", path);
        }
        Map<String, String> request = lastRequests.get(path);
        return request == null ? null : new HashMap<>(request);
    }

    /**
     * Makes this path fail: HTTP 200 answers the envelope with status "500" and a message, other
     * codes answer that HTTP status; 0 lets it work again.
     */
    public static void fail(String path, int httpStatus) {
        if (!home()) {
            remote("fail", path, httpStatus);
            return;
        }
        if (httpStatus == 0) {
            failing.remove(path);
        } else {
            failing.put(path, httpStatus);
        }
    }

    /**
     * Serves this path (e.g. "/apk/loanbox-1.0.1.apk") as a slow network would: 16 KB, then a
     * pause of the given milliseconds, and so on; 0 serves it at once again.
     */
    public static void slow(String path, int millis) {
        if (!home()) {
            remote("slow", path, millis);
            return;
        }
        if (millis == 0) {
            slow.remove(path);
        } else {
            slow.put(path, millis);
        }
    }

    /**
     * Merges a JSON object into the data (objects merge member by member, other values replace),
     * e.g. {@code {"app":{"upgradeType":"1"}}} or {@code {"announcement":""}}; reset() undoes it.
     */
    public static void patch(String json) {
        if (!home()) {
            remote("patch", json);
            return;
        }
        merge(data, JsonParser.parseString(json).getAsJsonObject());
    }

    /** Runs the server until the process is stopped; prints its host. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("LoanBox server stand-in at https://" + start());
        Thread.currentThread().join();
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    static String host() {
        return "127.0.0.1:" + port + "/";
    }

    /** An absolute URL for a path of this server; URLs with a scheme stay as they are. */
    static String url(String path) {
        if (path == null || path.isEmpty() || path.contains("://")) {
            return path;
        }
        return "https://" + host() + path;
    }

    /**
     * Conscrypt's TLS where it is on the class path: Robolectric puts Conscrypt first among the
     * security providers, and the JDK's TLS then fails its handshakes.
     */
    private static SSLContext tls() throws Exception {
        try {
            return SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance());
        } catch (ReflectiveOperationException | LinkageError e) {
            return SSLContext.getInstance("TLS");
        }
    }

    private static File file(String name) {
        return new File(System.getProperty(DIR_PROPERTY, "stubs/server"), name);
    }

    private static boolean home() {
        try {
            return Class.forName(LoanServer.class.getName(), false, ClassLoader.getSystemClassLoader()) == LoanServer.class;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    private static Object remote(String name, Object... args) {
        try {
            Class<?> home = Class.forName(LoanServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            for (Method m : home.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            Map<String, String> seen = new HashMap<>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                seen.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            seen.putAll(form);
            lastRequests.put(path, seen);
            Integer failure = failing.get(path);
            if (failure != null) {
                send(exchange, failure, "application/json; charset=utf-8", envelope("500", "Service unavailable, try again later", null));
            } else if (!path.startsWith("/api/")) {
                Handlers.Static file = Handlers.file(path.substring(1));
                if (file == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, file.type, file.bytes);
                }
            } else {
                String token = exchange.getRequestHeaders().getFirst("token");
                String phone = token == null ? null : tokens.get(token);
                JsonElement result;
                String status = "0";
                String msg = "success";
                try {
                    checkSign(exchange, form, token);
                    result = Handlers.answer(path, form, phone);
                } catch (Handlers.ApiError e) {
                    status = e.status;
                    msg = e.getMessage();
                    result = null;
                }
                send(exchange, result == null && "404".equals(status) ? 404 : 200, "application/json; charset=utf-8", envelope(status, msg, result));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", envelope("500", String.valueOf(e), null));
        } finally {
            exchange.close();
        }
    }

    /** The app signs clientType, timeStamp, clientVersion, every form field and, when signed in, token. */
    private static void checkSign(HttpExchange exchange, Map<String, String> form, String token) {
        Map<String, Object> params = new HashMap<>(form);
        for (String header : new String[]{"clientType", "timeStamp", "clientVersion"}) {
            params.put(header, exchange.getRequestHeaders().getFirst(header));
        }
        if (token != null) {
            params.put("token", token);
        }
        String expected = HttpSign.sign(HttpSign.sort(params), data.get("signKey").getAsString());
        if (!expected.equals(exchange.getRequestHeaders().getFirst("sign"))) {
            throw new Handlers.ApiError("10001", "Invalid request signature");
        }
    }

    private static byte[] envelope(String status, String msg, JsonElement result) {
        JsonObject env = new JsonObject();
        env.addProperty("status", status);
        env.addProperty("msg", msg);
        env.addProperty("error", "0".equals(status) ? null : msg);
        env.add("result", result);
        return new Gson().toJson(env).getBytes(StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        Integer pause = slow.get(exchange.getRequestURI().getPath());
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = 0; at < bytes.length; at += 16384) {
                out.write(bytes, at, Math.min(16384, bytes.length - at));
                if (pause != null) {
                    out.flush();
                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }
}
