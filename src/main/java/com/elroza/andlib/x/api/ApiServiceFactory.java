/*
 * Creates Retrofit service proxies. The static create uses ApiConfig's Retrofit factory when one
 * is set and otherwise the shared RetrofitFactory instance. The Builder lets a single caller
 * choose its own Retrofit or OkHttp client factory for its services.
 */
package com.elroza.andlib.x.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiServiceFactory {

    public static <T> T create(Class<T> service) {
        if (ApiConfig.getRetrofitFactory() != null) {
            // The factory's get is called on every create, so that factory decides whether a
            // Retrofit is shared or rebuilt.
            return ApiConfig.getRetrofitFactory().get().create(service);
        }
        return RetrofitFactory.create().create(service);
    }

    public static Builder builder() {
        return new Builder();
    }

    public final static class Builder {
        private InstanceFactory<Retrofit> retrofitFactory;

        private InstanceFactory<OkHttpClient> okHttpClientFactory;

        public Builder setOkHttpClientFactory(InstanceFactory<OkHttpClient> okHttpClientFactory) {
            this.okHttpClientFactory = okHttpClientFactory;
            return this;
        }

        public Builder setRetrofitFactory(InstanceFactory<Retrofit> retrofitFactory) {
            this.retrofitFactory = retrofitFactory;
            return this;
        }

        private Builder() {
        }

        public <T> T create(Class<T> service) {
            // A Retrofit factory takes precedence over a client factory. With only a client
            // factory, each call builds a new Retrofit around that client and ApiConfig's base
            // URL.
            if (this.retrofitFactory != null) {
                return this.retrofitFactory.get().create(service);
            } else if (okHttpClientFactory != null) {
                return RetrofitFactory.createWithClient(okHttpClientFactory.get()).create(service);
            } else {
                return RetrofitFactory.create().create(service);
            }
        }

        public InstanceFactory<Retrofit> getRetrofitFactory() {
            return retrofitFactory;
        }

        public InstanceFactory<OkHttpClient> getOkHttpClientFactory() {
            return okHttpClientFactory;
        }
    }
}
