/*
 * Model contract: an init hook plus transformers that set threads and unwrap Resp payloads.
 */
package com.elroza.andlib.x.mvp.model;

import com.elroza.andlib.x.entity.Resp;

import io.reactivex.ObservableTransformer;

public interface IModel {

    void init();

    <T> ObservableTransformer<T, T> applySchedulers();

    <T> ObservableTransformer<Resp<T>, T> handleResponse();
}
