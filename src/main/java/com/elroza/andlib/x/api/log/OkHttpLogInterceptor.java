/*
 * Logs each call through Logger at debug level: the request line and headers before it proceeds,
 * then either the failure or the response code, URL and elapsed milliseconds, plus the body when
 * showBody is set. The response is returned unchanged.
 */
package com.elroza.andlib.x.api.log;

import com.elroza.andlib.x.log.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its response (code, time, and the body when showBody is set) through Logger.
 */
public class OkHttpLogInterceptor implements Interceptor {
    private static final String TAG = "OkHttp";
    /**
     * peekBody copies at most 64 KB, so a large body is logged truncated while the caller still
     * reads the whole body.
     */
    private static final long MAX_BODY_BYTES = 64 * 1024;

    private final boolean showBody;

    public OkHttpLogInterceptor(boolean showBody) {
        this.showBody = showBody;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logger.debug(TAG, "--> " + request.method() + " " + request.url() + "\n" + request.headers());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // Logged, then rethrown, so callers still see the failure.
            Logger.debug(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // Measured from just before proceed, so it covers the rest of the chain and the network
        // round trip.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        Logger.debug(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms)");
        if (showBody && response.body() != null) {
            Logger.debug(TAG, response.peekBody(MAX_BODY_BYTES).string());
        }
        return response;
    }
}
