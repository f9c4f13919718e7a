/*
 * Builds OkHttp clients from the settings in ApiConfig. createBuilder reads every option each time
 * it runs, so newBuilder and createClient reflect the current configuration. get returns either
 * the client from ApiConfig's client factory or one client that is built on first use and then
 * reused. The static fields read ApiConfig's context when the class loads, so ApiConfig.init must
 * have run before this class is first used.
 */
package com.elroza.andlib.x.api;

import com.elroza.andlib.x.api.log.OkHttpLogInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements InstanceFactory<OkHttpClient> {

    private static volatile OkHttpClientFactory instance;

    private OkHttpClient okHttpClient;

    private static final File cacheDir = new File(ApiConfig.getContext().getCacheDir().getAbsolutePath(), "okDataCache");

    /**
     * A disk cache under the app cache directory, capped at 100 * 1024 * 1024 bytes (100 MB) and
     * shared by every client this class builds.
     */
    private static Cache cache = new Cache(cacheDir, 100 * 1024 * 1024);

    private static final long CACHE_MAX_STALE_SECONDS = 3 * 24 * 60 * 60;
    private static final String CACHE_CONTROL_NO_CACHE = "max-age=0";
    private static final String CACHE_CONTROL_ONLY_IF_CACHED = "only-if-cached, max-stale=" + CACHE_MAX_STALE_SECONDS;

    private OkHttpClientFactory() {

    }

    /**
     * Returns a fresh, uncached builder so that a caller can add options before building its own
     * client.
     */
    public static OkHttpClient.Builder newBuilder() {
        return getSingleton().createBuilder();
    }

    public static OkHttpClient createClient() {
        return getSingleton().createBuilder().build();
    }

    public static OkHttpClient getClient() {
        return getSingleton().get();
    }

    private static OkHttpClientFactory getSingleton() {
        return getInstance();
    }

    /**
     * A configured factory is asked on every call. Without one, the first client built is stored
     * in the field and returned from then on.
     */
    private OkHttpClient resolveClient() {
        if (ApiConfig.getOkHttpClientFactory() != null) {
            return ApiConfig.getOkHttpClientFactory().get();
        }
        if (okHttpClient == null) {
            okHttpClient = createBuilder().build();
        }
        return okHttpClient;
    }

    private OkHttpClient.Builder createBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The default cache is set here and replaced below if ApiConfig supplies one.
        builder.connectTimeout(ApiConfig.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(ApiConfig.getReadTimeout(), TimeUnit.SECONDS)
                .writeTimeout(ApiConfig.getWriteTimeout(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(ApiConfig.isRetryOnConnectionFailure())
                .cache(cache);
        if (ApiConfig.getCache() != null) {
            builder.cache(ApiConfig.getCache());
        }
        // without the flag, OkHttp's defaults hold: the platform's trusted certificates and its host name check
        if (ApiConfig.isTrustAllHosts()) {
            if (ApiConfig.getHostnameVerifier() != null) {
                builder.hostnameVerifier(ApiConfig.getHostnameVerifier());
            }
            // OkHttp takes the socket factory and trust manager as a pair, so neither is applied
            // alone.
            if (ApiConfig.getSslSocketFactory() != null && ApiConfig.getTrustManager() != null) {
                builder.sslSocketFactory(ApiConfig.getSslSocketFactory(), ApiConfig.getTrustManager());
            }
        }
        if (ApiConfig.getCookieJar() != null) {
            builder.cookieJar(ApiConfig.getCookieJar());
        }
        // Interceptors run in the order they are added: the configured interceptor, then the log
        // interceptor, then the last interceptor.
        if (ApiConfig.getInterceptor() != null) {
            builder.addInterceptor(ApiConfig.getInterceptor());
        }
        if (ApiConfig.isDebug()) {
            // In debug mode, the package's own log interceptor is used when none is configured.
            if (ApiConfig.getLogInterceptor() == null) {
                builder.addInterceptor(new OkHttpLogInterceptor(true));
            } else {
                builder.addInterceptor(ApiConfig.getLogInterceptor());
            }
        }
        if (ApiConfig.getLastInterceptor() != null) {
            builder.addInterceptor(ApiConfig.getLastInterceptor());
        }
        if (ApiConfig.isFallbackEnabled() && ApiConfig.isDebug()) {

        }
        return builder;
    }

    @Override
    public OkHttpClient get() {
        return resolveClient();
    }

    private static OkHttpClientFactory getInstance() {
        if (instance == null) {
            synchronized (OkHttpClientFactory.class) {
                if (instance == null) {
                    instance = new OkHttpClientFactory();
                }
            }
        }
        return instance;
    }
}
