/*
 * Starts a plain HTTP server on a loopback port that echoes the request URI, then sends an https
 * URL through a client carrying RetryAndChangeInterceptor. Since the TLS attempt cannot complete
 * against a non-TLS server, the test expects the response to come from a retry with the scheme
 * switched to http while host, port, path and query stay the same.
 */
package com.elroza.andlib.x.api.interceptors;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetryAndChangeInterceptorTest {

    private HttpServer server;

    @Before
    public void startPlainHttpServer() throws Exception {
        // Port 0 picks a free port; a new server is started before each test and stopped after it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Echoing the URI lets the test prove that path and query survived the scheme change.
            byte[] body = ("reached " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void failedHttpsRequestIsRetriedOverHttp() throws Exception {
        // the plain server never answers the TLS hello, so the https attempt ends at the read timeout
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(1, TimeUnit.SECONDS)
                .addInterceptor(new RetryAndChangeInterceptor("https:", "http", 2))
                .build();
        // Same port for both schemes, so only the scheme has to change for the retry to reach the
        // server.
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/api/home?x=1";
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // response.request() is the request that produced this response, so its scheme shows
            // the successful attempt used http.
            assertEquals("http", response.request().url().scheme());
            assertEquals("reached /api/home?x=1", response.body().string());
        }
    }
}
