/*
 * RxJava error consumer that turns any Throwable into an ApiException and passes it to
 * onApiException, so subscribers deal with a single error type.
 */
package com.elroza.andlib.x.api.rx;

import com.elroza.andlib.x.api.exception.ApiException;
import com.elroza.andlib.x.mvp.model.BaseModel;
import com.elroza.andlib.x.mvp.model.ExceptionEngine;

import io.reactivex.functions.Consumer;

/**
 * Error consumer that hands every error on as an ApiException.
 */
public abstract class ApiExceptionConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        if (throwable instanceof ApiException) {
            onApiException((ApiException) throwable);
        } else if (throwable instanceof ExceptionEngine.AndLibException) {
            ExceptionEngine.AndLibException e = (ExceptionEngine.AndLibException) throwable;
            onApiException(new ApiException(e.getCode(), e.getMsg()));
        } else {
            // Other throwables get BaseModel.ERROR_CODE_DEFAULT, with their toString() as the
            // message; a null throwable becomes the text "null".
            onApiException(new ApiException(BaseModel.ERROR_CODE_DEFAULT, String.valueOf(throwable)));
        }
    }

    public abstract void onApiException(ApiException e);
}
