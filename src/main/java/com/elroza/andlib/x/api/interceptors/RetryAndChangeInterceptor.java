package com.elroza.andlib.x.api.interceptors;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * When a request whose URL starts with {@code fromPrefix} (e.g. "https:") fails to go through, it
 * is retried, up to {@code maxRetry} times, with the URL's scheme changed to {@code toScheme}
 * (e.g. "http"); other requests are left alone.
 */
public class RetryAndChangeInterceptor implements Interceptor {
    private final String fromPrefix;
    private final String toScheme;
    private final int maxRetry;

    public RetryAndChangeInterceptor(String fromPrefix, String toScheme, int maxRetry) {
        this.fromPrefix = fromPrefix;
        this.toScheme = toScheme;
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            if (!request.url().toString().startsWith(fromPrefix)) {
                throw e;
            }
            HttpUrl changed = request.url().newBuilder().scheme(toScheme).build();
            Request retry = request.newBuilder().url(changed).build();
            for (int i = 1; ; i++) {
                try {
                    return chain.proceed(retry);
                } catch (IOException again) {
                    if (i >= maxRetry) {
                        throw again;
                    }
                }
            }
        }
    }
}
