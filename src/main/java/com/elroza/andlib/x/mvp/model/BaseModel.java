/*
 * Base for models that call network services through RxJava. The constructor runs init() once, and
 * services come from ApiServiceFactory. handleResponse turns a stream of Resp wrappers into their
 * payloads and routes failures to the ApiConfig handlers, which may swallow them; otherwise they
 * go downstream as ApiException or as ExceptionEngine results. checkNetwork gates each item on
 * isNetworkAvailable, and the disposables field collects subscriptions that clearDisposables
 * releases together.
 */
package com.elroza.andlib.x.mvp.model;

import com.elroza.andlib.x.api.ApiConfig;
import com.elroza.andlib.x.api.ApiServiceFactory;
import com.elroza.andlib.x.api.Transformers;
import com.elroza.andlib.x.api.exception.ApiException;
import com.elroza.andlib.x.api.exception.NonetworkException;
import com.elroza.andlib.x.entity.Resp;
import com.elroza.andlib.x.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

/**
 * 该类为基类，旨在规范Model的行为
 */
public abstract class BaseModel implements IModel {
    /**
     * Code for a response that is null after interception; ExceptionEngine also uses it for a null
     * throwable and for an IllegalArgumentException it does not recognise.
     */
    public static final String ERROR_CODE_DEFAULT = "-1000";
    /**
     * Null until addDisposableSafely first runs; addDisposable adds nothing while it is null.
     */
    private CompositeDisposable disposables;


    public BaseModel() {
        // init() runs inside the base constructor, before subclass field initialisers, so an
        // override cannot rely on subclass fields being set yet.
        init();
    }

    protected <T> T createService(Class<T> clazz) {
        return ApiServiceFactory.create(clazz);
    }


    protected boolean isNetworkAvailable() {
        // Always true here, so checkNetwork lets every item through unless a subclass overrides
        // this.
        return true;
    }

    protected final void addDisposable(Disposable disposable) {
        // After clearDisposables this composite is disposed, and RxJava disposes anything added to
        // it then at once; addDisposableSafely creates a fresh composite instead.
        if (null != disposables) {
            disposables.add(disposable);
        }
    }


    @Override
    public <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(final Observable<T> upstream) {
                // Subscription work runs on the IO pool and results are delivered on the Android
                // main thread.
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    @Override
    public <T> ObservableTransformer<Resp<T>, T> handleResponse() {
        return new ObservableTransformer<Resp<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<Resp<T>> observable) {
                return observable
                        .flatMap(new Function<Resp<T>, ObservableSource<T>>() {
                            @Override
                            public ObservableSource<T> apply(Resp<T> resp) throws Exception {
                                // 在外层定制处理资源
                                if (ApiConfig.getRespInterceptor() != null) {
                                    // An interceptor set in ApiConfig may replace the response, or
                                    // return null, before it is checked.
                                    resp = ApiConfig.getRespInterceptor().intercept(resp);
                                }
                                if (resp == null) {
                                    throw new ApiException(ERROR_CODE_DEFAULT, "Response is null!");
                                }
                                // Success emits the payload. Anything else becomes an ApiException
                                // carrying the server's code and message, which the error step
                                // below receives.
                                if (resp.isSuccess()) {
                                    return Observable.just(resp.getResult());
                                } else {
                                    throw new ApiException(resp.getStatusCode(), resp.getMessage());
                                }
                            }
                        })
                        .compose(Transformers.asyncTransformer())
                        .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends T>>() {

                            @Override
                            public ObservableSource<? extends T> apply(Throwable e) throws Exception {
                                if (e != null) {
                                    Logger.debug(e);
                                    boolean isSocketTimeout = e instanceof SocketTimeoutException;
                                    // A timeout is first offered to the ApiExceptionsHandler as
                                    // ApiException -1. If the handler returns true the stream
                                    // completes empty with no value; otherwise handling continues
                                    // below with the original exception.
                                    if (isSocketTimeout && ApiConfig.getApiExceptionsHandler() != null) {
                                        ApiException ae = new ApiException("-1", "网络连接超时，请稍后重试");
                                        if (ApiConfig.getApiExceptionsHandler().handle(ae)) {
                                            return Observable.empty();
                                        }
                                    }
                                    // Server-side failures go to the same handler, and any it does
                                    // not handle reach the subscriber unchanged.
                                    if (e instanceof ApiException) {
                                        if (ApiConfig.getApiExceptionsHandler() != null && ApiConfig.getApiExceptionsHandler().handle((ApiException) e)) {
                                            return Observable.empty();
                                        }
                                        return Observable.error(e);
                                    } else {
                                        // When an OkHttp handler is set, it decides alone: handled
                                        // errors complete empty and the rest become
                                        // ExceptionEngine results, so a ConnectException, for
                                        // example, becomes code -2. The timeout branch below is
                                        // then skipped.
                                        if (ApiConfig.getOkHttpExceptionsHandler() != null) {
                                            if (ApiConfig.getOkHttpExceptionsHandler().handle(e)) {
                                                return Observable.empty();
                                            } else {
                                                return Observable.error(ExceptionEngine.convert(e));
                                            }
                                        }
                                        // Without that handler a timeout still surfaces as
                                        // ApiException -1, and any other error passes through as
                                        // it is.
                                        if (isSocketTimeout) {
                                            return Observable.error(new ApiException("-1", "网络连接超时，请稍后重试"));
                                        }

                                        return Observable.error(e);
                                    }
                                }
                                return Observable.error(new UnknownError());
                            }
                        });
            }
        };
    }


    protected <T> ObservableTransformer<T, T> checkNetwork() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(final Observable<T> upstream) {
                return upstream
                        .flatMap(new Function<T, ObservableSource<T>>() {

                            @Override
                            public ObservableSource<T> apply(T t) throws Exception {
                                // Each item is checked on its own, and a false result ends the
                                // stream with NonetworkException.
                                if (isNetworkAvailable()) {
                                    return Observable.just(t);
                                } else {
                                    return Observable.error(new NonetworkException());

                                }
                            }
                        });
            }
        };
    }

    /**
     * 释放资源
     */
    protected final void clearDisposables() {
        // Only an existing, still-live composite is disposed, so a second call afterwards does
        // nothing.
        if (null != disposables && !disposables.isDisposed()) {
            disposables.dispose();
            disposables.clear();
        }
    }

    protected final void addDisposableSafely(Disposable disposable) {
        // Replaces a missing or disposed composite, so adding works again after clearDisposables.
        if (null == disposables || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }
}
