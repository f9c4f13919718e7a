/*
 * Builds Retrofit objects that convert JSON with Gson and return RxJava 2 types. A singleton,
 * created on first use, builds one Retrofit from the shared OkHttp client and ApiConfig's base
 * URL, and get and create return that Retrofit. The other public methods build a new Retrofit on
 * each call, around either a given client or a given URL. Creating the singleton requires
 * ApiConfig to be initialised first.
 */
package com.elroza.andlib.x.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elroza.andlib.x.adapters.IntegerDefault0Adapter;
import com.elroza.andlib.x.adapters.StringConvert;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitFactory implements InstanceFactory<Retrofit> {

    private static volatile RetrofitFactory instance;

    private Retrofit retrofit;

    private RetrofitFactory() {
        if (retrofit == null) {
            // The stored Retrofit keeps whatever client OkHttpClientFactory.getClient returns at
            // this moment.
            retrofit = build(OkHttpClientFactory.getClient(), ApiConfig.getBaseUrl());
        }
    }

    private Retrofit build(OkHttpClient okHttpClient, String baseUrl) {
        return createBuilder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * Unlike build, this uses a plain Gson converter with neither ApiConfig's Gson nor the
     * createGson adapters. A null, empty or whitespace-only URL leaves the base URL unset, and
     * Retrofit's build then throws IllegalStateException.
     */
    private Retrofit buildWithBaseUrl(String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        if (baseUrl != null && baseUrl.length() > 0) {
            String tempUrl = baseUrl.trim().replaceAll("\\\\s*", "");
            if (tempUrl.length() > 0) {
                builder.baseUrl(tempUrl);
            }
        }
        builder.client(OkHttpClientFactory.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return builder.build();
    }

    public static Retrofit createWithConfigUrl() {
        return getSingleton().buildWithBaseUrl(ApiConfig.getBaseUrl());
    }

    /**
     * okHttpClient更新后，市创建新的retrofit代理对象
     */
    public static Retrofit createWithClient(OkHttpClient okHttpClient) {
        return getSingleton().build(okHttpClient, ApiConfig.getBaseUrl());
    }

    public static Retrofit create() {
        return getSingleton().get();
    }

    public static Retrofit.Builder newBuilder() {
        return getSingleton().createBuilder();
    }

    /**
     * Integer and int fields accept an empty string as 0; String fields read numbers as text and
     * write null as an empty string.
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(String.class, new StringConvert())
                .create();
    }

    /**
     * Shared by build, newBuilder and createWithClient; a caller of newBuilder must still set the
     * client and the base URL.
     */
    private Retrofit.Builder createBuilder() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(ApiConfig.getGson() == null ? createGson() : ApiConfig.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    public static Retrofit createWithUrl(String url) {
        return getSingleton().buildWithBaseUrl(url);
    }

    @Override
    public Retrofit get() {
        return retrofit;
    }

    private static RetrofitFactory getSingleton() {
        if (instance == null) {
            synchronized (RetrofitFactory.class) {
                if (instance == null) {
                    instance = new RetrofitFactory();
                }
            }
        }
        return instance;
    }
}
