/*
 * Supplier of an instance of T, used to plug custom OkHttpClient or Retrofit sources into the
 * factories.
 */
package com.elroza.andlib.x.api;

public interface InstanceFactory<T> {

    T get();

}
