/*
 * RxJava 2 transformers for API calls, applied with compose. One moves work to the io scheduler
 * and delivers results on the Android main thread. One turns a Resp wrapper into its result or an
 * ApiException. One runs an action on subscription. They can be chained, for example
 * unwrapResponse followed by asyncTransformer.
 */
package com.elroza.andlib.x.api;

import com.elroza.andlib.x.api.exception.ApiException;
import com.elroza.andlib.x.entity.Resp;
import com.elroza.andlib.x.interfaces.IAction;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public final class Transformers {

    public static <T> ObservableTransformer<T, T> asyncTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn runs the request on the io pool, and observeOn hands each item and
                // terminal event to the main thread.
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> ObservableTransformer<Resp<T>, T> unwrapResponse() {
        return new ObservableTransformer<Resp<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<Resp<T>> upstream) {
                return upstream.flatMap(new Function<Resp<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(Resp<T> tResp) throws Exception {
                        if (tResp.isSuccess()) {
                            // A success without result completes with no item.
                            return tResp.getResult() == null ? Observable.<T>empty() : Observable.just(tResp.getResult());
                        } else {
                            // A failed Resp becomes an error that carries its status code and
                            // message and ends the stream.
                            throw new ApiException(tResp.getStatusCode(), tResp.getMessage());
                        }
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends T>>() {
                    @Override
                    public ObservableSource<? extends T> apply(Throwable throwable) throws Exception {
                        // Passes every error through unchanged, both ApiException and upstream
                        // failures.
                        return Observable.error(throwable);
                    }
                });
            }
        };
    }


    public static <T> ObservableTransformer<T, T> withAction(final IAction action) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Moves subscription to the upstream onto the main thread; if asyncTransformer is
                // applied earlier in the chain, its subscribeOn nearer the source decides where
                // the work runs.
                return upstream
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // A null action is skipped, so the transformer can be used without
                                // one.
                                if (action != null){
                                    action.run();
                                }
                            }
                        });
            }
        };
    }

}
