/*
 * Generates two RSA certificates with the JDK keytool, serves HTTPS on a loopback port with the
 * one named server, and sends requests through OkHttp clients built from HttpsHelper.getSslParams.
 * Both certificates are created in the class-level temporary folder before the server loads
 * server.p12, which depends on the ClassRule having created the folder first. The tests check that
 * pinning the server's own certificate or passing no certificate succeeds, while pinning only the
 * unrelated certificate makes the TLS handshake fail.
 */
package com.elroza.andlib.x.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An HTTPS server with certificate "server"; a second, unrelated certificate "other".
 */
public class HttpsHelperTest {

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    /**
     * One password serves as both store and key password, for keytool and when loading the PKCS12
     * store.
     */
    private static final String PASS = "changeit";
    private static HttpsServer server;

    /**
     * Runs the keytool of the JVM that runs the tests, with stderr merged into stdout; output is
     * drained before waitFor so a full pipe cannot stall the process, and any non-zero exit code
     * fails the test.
     */
    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
    }

    private static void newCertificate(String name) throws Exception {
        String store = new File(dir.getRoot(), name + ".p12").getPath();
        keytool("-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + name, "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store, "-storepass", PASS, "-keypass", PASS);
        // Exports the public certificate as PEM text (-rfc) to name.cer, the form later opened by
        // cer and passed to getSslParams.
        keytool("-exportcert", "-rfc", "-alias", name, "-keystore", store, "-storepass", PASS,
                "-file", new File(dir.getRoot(), name + ".cer").getPath());
    }

    @BeforeClass
    public static void startServer() throws Exception {
        newCertificate("server");
        newCertificate("other");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir.getRoot(), "server.p12"))) {
            keyStore.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are supplied; the nulls select the default trust managers and
        // SecureRandom.
        context.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read back later through getAddress; backlog 0
        // takes the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            // Content length 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** A client set up as LBApp does: the helper's SSL params and a host name verifier that accepts all. */
    private static String get(InputStream... certificates) throws IOException {
        // Trust comes from the given certificate streams; with none, the tests expect any server
        // certificate to be accepted.
        HttpsHelper.SSLParams params = HttpsHelper.getSslParams(certificates, null, null);
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(params.sslSocketFactory, params.trustManager)
                .hostnameVerifier((hostname, session) -> true)
                .build();
        // The port is read from the running server because it was bound to port 0.
        Request request = new Request.Builder().url("https://127.0.0.1:" + server.getAddress().getPort() + "/").build();
        // try-with-resources closes the response and releases its connection after the whole body
        // is read as a string.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * Opens a new stream on each call, so every client reads the exported PEM from its start.
     */
    private static InputStream cer(String name) throws IOException {
        return new FileInputStream(new File(dir.getRoot(), name + ".cer"));
    }

    @Test
    public void pinnedCertificateIsTrustedAndNoCertificateTrustsAll() throws Exception {
        // The server's own self-signed certificate, once pinned, is trusted; with no certificate
        // given the request succeeds as well.
        assertEquals("ok", get(cer("server")));
        assertEquals("ok", get());
    }

    @Test
    public void serverWithAnotherCertificateIsRefused() {
        // Trusting only the other certificate leaves the server's chain unverifiable, so the
        // handshake fails before any HTTP exchange.
        assertThrows(SSLHandshakeException.class, () -> get(cer("other")));
    }
}
