package com.elroza.andlib.x.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elroza.andlib.x.api.gson.IntegerSecurityAdapter;
import com.elroza.andlib.x.api.gson.StringSecurityAdapter;

import java.lang.reflect.Type;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitFactory implements InstanceFactory<Retrofit> {

    private static volatile RetrofitFactory instance;

    private Retrofit retrofit;

    private RetrofitFactory() {
        if (retrofit == null) {
            retrofit = build(OkHttpClientFactory.getClient(), ApiConfig.getBaseUrl());
        }
    }

    private Retrofit build(OkHttpClient okHttpClient, String baseUrl) {
        return createBuilder()
                .a(okHttpClient)
                .a(baseUrl)
                .a();
    }

    private Retrofit buildWithBaseUrl(String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        if (baseUrl != null && baseUrl.length() > 0) {
            String tempUrl = baseUrl.trim().replaceAll("\\\\s*", "");
            if (tempUrl.length() > 0) {
                builder.a(tempUrl);
            }
        }
        builder.a(OkHttpClientFactory.getClient())
                .a(GsonConverterFactory.a())
                .a(RxJava2CallAdapterFactory.a())
                .a();
        return builder.a();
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

    public static Gson createGson() {
        return new GsonBuilder()
                .a((Type) Integer.class, (Object) new IntegerSecurityAdapter())
                .a((Type) int.class, (Object) new IntegerSecurityAdapter())
                .a((Type) String.class, (Object) new StringSecurityAdapter())
                .a();
    }

    private Retrofit.Builder createBuilder() {
        return new Retrofit.Builder()
                .a(GsonConverterFactory.a(ApiConfig.getGson() == null ? createGson() : ApiConfig.getGson()))
                .a(RxJava2CallAdapterFactory.a());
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
