/*
 * Process-wide holder for the network settings. init stores the Application, the debug flag, the
 * base URL and a Builder of optional parts, and every static getter reads from that single
 * instance. The factories in this package call these getters when they build OkHttp clients and
 * Retrofit objects, so init must run before any of them, or getInstance throws. Later init calls
 * are ignored. The Builder is kept by reference, so values set on that same object after init are
 * still seen by the getters.
 */
package com.elroza.andlib.x.api;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.elroza.andlib.x.api.exception.ApiExceptionsHandler;
import com.elroza.andlib.x.api.exception.ExceptionsToastListener;
import com.elroza.andlib.x.api.exception.OkHttpExceptionsHandler;
import com.elroza.andlib.x.log.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiConfig {
    /**
     * Volatile so that the double-checked locking in initInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ApiConfig instance;

    private Application application;
    private boolean debug;
    private String baseUrl;
    /**
     * Kept as the caller's object, not copied; each getter reads its fields at call time.
     */
    private Builder builder;

    private ApiConfig(Application application, boolean debug, String baseUrl, Builder builder) {
        this.application = application;
        this.debug = debug;
        this.baseUrl = baseUrl;
        this.builder = builder;
        // Logging follows the debug flag passed to init, not the Builder's own debug field.
        Logger.setEnabled(this.debug);
    }

    public static void init(Application application, boolean debug, String baseUrl) {
        // Uses a Builder with its defaults: 10-second timeouts, no interceptors or cache, and null
        // Gson and factory fields, so the factories fall back to their own choices.
        initInstance(application, debug, baseUrl, Builder.newBuilder());
    }

    public static void init(Application application, boolean debug, String baseUrl, Builder builder) {
        initInstance(application, debug, baseUrl, builder);
    }

    /**
     * Only the first call creates the instance; later calls return without effect, whatever their
     * arguments.
     */
    private static void initInstance(Application application, boolean debug, String baseUrl, Builder builder) {
        if (instance == null) {
            synchronized (ApiConfig.class) {
                if (instance == null) {
                    instance = new ApiConfig(application, debug, baseUrl, builder);
                }
            }
        }
    }

    public static int getConnectTimeout() {
        // In seconds; OkHttpClientFactory passes it with TimeUnit.SECONDS.
        return getInstance().builder.connectTimeout;
    }

    public static Context getContext() {
        // The Application is returned as the Context; OkHttpClientFactory takes its cache
        // directory from it.
        return getInstance().application;
    }

    public static CookieJar getCookieJar() {
        return getInstance().builder.cookieJar;
    }

    public static ExceptionsToastListener getExceptionsToastListener() {
        return getInstance().builder.exceptionsToastListener;
    }

    /**
     * Null unless set, in which case RetrofitFactory builds its own Gson with the Integer and
     * String adapters.
     */
    public static Gson getGson() {
        return getInstance().builder.gson;
    }

    /**
     * Added before the log and last interceptors, so it runs first of the three.
     */
    public static Interceptor getInterceptor() {
        return getInstance().builder.interceptor;
    }

    public static HostnameVerifier getHostnameVerifier() {
        return getInstance().builder.hostnameVerifier;
    }

    /**
     * Only when this is true does OkHttpClientFactory apply the hostname verifier, socket factory
     * and trust manager.
     */
    public static boolean isTrustAllHosts() {
        return getInstance().builder.trustAllHosts;
    }

    /**
     * Used only in debug mode; if it is null, OkHttpClientFactory adds its own
     * OkHttpLogInterceptor instead.
     */
    public static Interceptor getLogInterceptor() {
        return getInstance().builder.logInterceptor;
    }

    /**
     * When set, it replaces the default disk cache that OkHttpClientFactory configures.
     */
    public static Cache getCache() {
        return getInstance().builder.cache;
    }

    /**
     * When set, OkHttpClientFactory.get returns this factory's client rather than its own reused
     * one.
     */
    public static InstanceFactory<OkHttpClient> getOkHttpClientFactory() {
        return getInstance().builder.okHttpClientFactory;
    }

    public static ApiExceptionsHandler getApiExceptionsHandler() {
        return getInstance().builder.apiExceptionsHandler;
    }

    public static OkHttpExceptionsHandler getOkHttpExceptionsHandler() {
        return getInstance().builder.okHttpExceptionsHandler;
    }

    public static boolean isFallbackEnabled() {
        return getInstance().builder.fallbackEnabled;
    }

    public static int getReadTimeout() {
        return getInstance().builder.readTimeout;
    }

    public static RespInterceptor getRespInterceptor() {
        return getInstance().builder.respInterceptor;
    }

    /**
     * When set, ApiServiceFactory.create uses it instead of RetrofitFactory.
     */
    public static InstanceFactory<Retrofit> getRetrofitFactory() {
        return getInstance().builder.retrofitFactory;
    }

    public static boolean isRetryOnConnectionFailure() {
        return getInstance().builder.retryOnConnectionFailure;
    }

    /**
     * Added after the other interceptors, so it is the last application interceptor in the chain.
     */
    public static Interceptor getLastInterceptor() {
        return getInstance().builder.lastInterceptor;
    }

    /**
     * Applied only together with the trust manager, and only when trustAllHosts is true.
     */
    public static SSLSocketFactory getSslSocketFactory() {
        return getInstance().builder.sslSocketFactory;
    }

    public static int getWriteTimeout() {
        return getInstance().builder.writeTimeout;
    }

    public static X509TrustManager getTrustManager() {
        return getInstance().builder.trustManager;
    }

    public static boolean isDebug() {
        return getInstance().debug;
    }

    public static boolean isCacheEnabled() {
        return getInstance().builder.debug;
    }

    /**
     * Throws RuntimeException until init has run.
     */
    public static ApiConfig getInstance() {
        if (instance == null) {
            throw new RuntimeException("instance me first in application, please!");
        }
        return instance;
    }

    public static String getBaseUrl() {
        return getInstance().baseUrl;
    }

    public static class Builder {
        /**
         * The three timeout fields are in seconds and default to 10.
         */
        int connectTimeout = 10;

        int readTimeout = 10;

        int writeTimeout = 10;

        boolean trustAllHosts;
        /**
         * 所有接口请求返回后最后的拦截
         */
        Interceptor lastInterceptor;

        SSLSocketFactory sslSocketFactory;

        X509TrustManager trustManager;

        boolean retryOnConnectionFailure;

        HostnameVerifier hostnameVerifier;

        CookieJar cookieJar;

        Interceptor interceptor;
        /**
         * 项目log使用，非okhttp log 拦截
         */
        Interceptor logInterceptor;

        boolean fallbackEnabled;
        /**
         * 缓存
         */
        Cache cache;

        Gson gson;

        RespInterceptor respInterceptor;

        OkHttpExceptionsHandler okHttpExceptionsHandler;

        ApiExceptionsHandler apiExceptionsHandler;

        ExceptionsToastListener exceptionsToastListener;

        InstanceFactory<Retrofit> retrofitFactory;

        InstanceFactory<OkHttpClient> okHttpClientFactory;

        boolean debug;

        /**
         * The static factory is private, so callers outside ApiConfig use new Builder(); the
         * three-argument init uses this method.
         */
        private static Builder newBuilder() {
            return new Builder();
        }

        //Builders
        public Builder setLastInterceptor(Interceptor lastInterceptor) {
            // Each setter stores its value and returns this, so calls chain. Nothing is validated,
            // and null or any int passes straight through to the factories.
            this.lastInterceptor = lastInterceptor;
            return this;
        }

        /**
         * Sets only this Builder field, which isCacheEnabled returns; the debug flag that drives
         * logging is the one passed to init.
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setOkHttpClientFactory(InstanceFactory<OkHttpClient> okHttpClientFactory) {
            // OkHttpClientFactory asks this factory for a client on every get, so the factory
            // alone decides whether the client is shared.
            this.okHttpClientFactory = okHttpClientFactory;
            return this;
        }

        public Builder setRetrofitFactory(InstanceFactory<Retrofit> retrofitFactory) {
            this.retrofitFactory = retrofitFactory;
            return this;
        }

        /**
         * Like the other timeouts, this is read each time OkHttpClientFactory builds a client.
         */
        public Builder setWriteTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public Builder setRespInterceptor(RespInterceptor respInterceptor) {
            this.respInterceptor = respInterceptor;
            return this;
        }

        public Builder setLogInterceptor(Interceptor logInterceptor) {
            this.logInterceptor = logInterceptor;
            return this;
        }

        /**
         * Passed to OkHttp's retryOnConnectionFailure; this Builder defaults it to false.
         */
        public Builder setRetryOnConnectionFailure(boolean retryOnConnectionFailure) {
            this.retryOnConnectionFailure = retryOnConnectionFailure;
            return this;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setFallbackEnabled(boolean fallbackEnabled) {
            this.fallbackEnabled = fallbackEnabled;
            return this;
        }

        /**
         * Without this flag, the hostname verifier, socket factory and trust manager setters have
         * no effect on the built client.
         */
        public Builder setTrustAllHosts(boolean trustAllHosts) {
            this.trustAllHosts = trustAllHosts;
            return this;
        }

        public Builder setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder setTrustManager(X509TrustManager trustManager) {
            this.trustManager = trustManager;
            return this;
        }

        public Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder setCookieJar(CookieJar cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        /**
         * Overrides the 100 MB cache that OkHttpClientFactory sets by default.
         */
        public Builder setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        /**
         * Replaces the Gson from RetrofitFactory.createGson, so a custom Gson gets those Integer
         * and String adapters only if it registers them itself.
         */
        public Builder setGson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public Builder setOkHttpExceptionsHandler(OkHttpExceptionsHandler okHttpExceptionsHandler) {
            this.okHttpExceptionsHandler = okHttpExceptionsHandler;
            return this;
        }

        public Builder setApiExceptionsHandler(ApiExceptionsHandler apiExceptionsHandler) {
            this.apiExceptionsHandler = apiExceptionsHandler;
            return this;
        }

        public Builder setExceptionsToastListener(ExceptionsToastListener exceptionsToastListener) {
            this.exceptionsToastListener = exceptionsToastListener;
            return this;
        }
    }
}
