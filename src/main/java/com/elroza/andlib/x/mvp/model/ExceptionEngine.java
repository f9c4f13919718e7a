/*
 * Converts network-layer exceptions into AndLibException code and message pairs. For most
 * categories it also pushes the user-facing message into one shared stream, which shows it through
 * the ApiConfig toast listener on the main thread. BaseModel calls convert, which hands off to
 * convertThrowable; that picks a branch by exception type, with HTTP statuses grouped by
 * getHttpErrorMessage. reportError builds the stream on first use and keeps its emitter in static
 * fields, so every later report reuses it.
 */
package com.elroza.andlib.x.mvp.model;

import androidx.annotation.Nullable;

import com.google.gson.JsonParseException;
import com.elroza.andlib.x.api.ApiConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 异常转换实体
 * -10  HttpException
 * -1   SocketTimeoutException
 * -2   ConnectException
 * -20  UnknownHostException
 * -3   ParseException、JSONException、JsonParseException
 * -40  SSLHandshakeException
 * -5   暂无网络
 * -7   其他异常
 * -1000  未知错误
 */
public class ExceptionEngine {

    /**
     * User-facing texts, used both in the returned exception and in the toast stream.
     */
    private static final String TIMEOUT_MESSAGE = "网络连接超时，请稍后重试";
    private static final String NETWORK_ERROR_MESSAGE = "网络连接异常，请检查您的网络状态";
    private static final String NO_NETWORK_MESSAGE = "暂无网络,请稍后重试";
    private static final String PARSE_ERROR_MESSAGE = "解析错误,请稍后重试";
    private static final String CERT_ERROR_MESSAGE = "证书错误,请稍后重试";
    private static final String UNKNOWN_ERROR_MESSAGE = "未知错误,请稍后重试";
    private static final String SERVER_ERROR_MESSAGE = "服务器有小情绪了,请稍后重试";
    private static final String REQUEST_ERROR_MESSAGE = "请求错误,请稍后重试";

    /**
     * Both stay null until the first report; once errorSource is set, the stream is not built
     * again.
     */
    private static ObservableOnSubscribe<String> errorSource;
    private static ObservableEmitter<String> errorEmitter;

    private ExceptionEngine() {
    }

    /**
     * 异常转换
     *
     * @param throwable 原始异常
     * @return 转换后异常
     */
    private static Throwable convertThrowable(Throwable throwable) {
        // These defaults survive only when an IllegalArgumentException fails the no-network test,
        // which gives code -1000, the unknown-error text and no toast.
        String tMessage = UNKNOWN_ERROR_MESSAGE;
        String tCode = BaseModel.ERROR_CODE_DEFAULT;
        if (throwable != null) {
            //网络访问异常
            if (throwable instanceof HttpException) {
                //HTTP错误
                HttpException httpException = (HttpException) throwable;
                // The status picks the text: 503 gives the server-error text, 404 the
                // request-error text and 302 the unknown-error text. The code is -10 in every
                // case, and getHttpErrorMessage has already sent the toast.
                tMessage = getHttpErrorMessage(httpException.code());
                tCode = "-10";
            } else if (throwable instanceof SocketTimeoutException) {
                //连接超时
                tMessage = TIMEOUT_MESSAGE;
                tCode = "-1";
                reportError(TIMEOUT_MESSAGE);
            } else if (throwable instanceof ConnectException) {
                //网络连接异常
                tMessage = NETWORK_ERROR_MESSAGE;
                tCode = "-2";
                reportError(NETWORK_ERROR_MESSAGE);
            } else if (throwable instanceof UnknownHostException) {
                //域名无法识别,网络连接异常
                tMessage = NETWORK_ERROR_MESSAGE;
                tCode = "-20";
                reportError(NETWORK_ERROR_MESSAGE);
            } else if ((throwable instanceof JsonParseException)
                    || (throwable instanceof JSONException)
                    || (throwable instanceof ParseException)) {
                // Gson, org.json and java.text parse failures all share code -3.
                tMessage = PARSE_ERROR_MESSAGE;
                tCode = "-3";
                //解析异常
                reportError(PARSE_ERROR_MESSAGE);
            } else if (throwable instanceof SSLHandshakeException) {
                //数字证书异常
                tMessage = CERT_ERROR_MESSAGE;
                tCode = "-40";
                reportError(CERT_ERROR_MESSAGE);
            } else if (throwable instanceof IllegalArgumentException) {
                // Treated as no network only when the message contains Invalid URL host and a
                // non-empty base URL is configured.
                if (throwable.getMessage() != null && throwable.getMessage().contains("Invalid URL host") && ApiConfig.getBaseUrl() != null && ApiConfig.getBaseUrl().length() > 0) {
                    //网络未连接
                    tMessage = NO_NETWORK_MESSAGE;
                    tCode = "-5";
                    reportError(NO_NETWORK_MESSAGE);
                }
            } else {
                // Any other exception type, including plain runtime errors, is reported as a
                // server error with code -7.
                tMessage = SERVER_ERROR_MESSAGE;
                tCode = "-7";
                reportError(SERVER_ERROR_MESSAGE);
            }
            // The result carries only the code and message; the original throwable is not kept as
            // its cause.
            return new AndLibException(tCode, tMessage);
        } else {
            // A null input skips reporting and yields code -1000.
            return new AndLibException(BaseModel.ERROR_CODE_DEFAULT, UNKNOWN_ERROR_MESSAGE);
        }
    }

    /**
     * Package-private entry point used by BaseModel's error handling.
     */
    static Throwable convert(Throwable throwable) {
        return convertThrowable(throwable);
    }

    /**
     * Extends Throwable directly. The two-argument constructor stores code and msg in its own
     * fields and passes no message to Throwable, so getMessage() returns null for converted errors
     * and the text comes from getMsg().
     */
    public static class AndLibException extends Throwable {
        private String code;
        private String msg;

        public AndLibException() {
        }

        public AndLibException(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public AndLibException(@Nullable String message) {
            super(message);
        }

        public AndLibException(@Nullable String message, @Nullable Throwable cause) {
            super(message, cause);
        }

        public AndLibException(@Nullable Throwable cause) {
            super(cause);
        }

        public AndLibException(@Nullable String message, @Nullable Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Prints code and msg, so logging a converted error shows both even though getMessage() is
         * null.
         */
        @Override
        public String toString() {
            return "AndLibException{" +
                    "code='" + code + '\'' +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }

    /**
     * 获取HTTP错误信息
     *
     * @param code code
     * @return message
     */
    private static String getHttpErrorMessage(int code) {
        String message;
        // The ranges are half-open: 500 to 599 is a server error, 400 to 499 a request error, and
        // everything else, including 3xx and codes above 599, is unknown.
        if (code >= 500 && code < 600) {
            message = SERVER_ERROR_MESSAGE;
        } else if (code >= 400 && code < 500) {
            message = REQUEST_ERROR_MESSAGE;
        } else {
            message = UNKNOWN_ERROR_MESSAGE;
        }
        // Every HTTP error is reported here, so the HttpException branch of convertThrowable sends
        // no report of its own.
        reportError(message);

        return message;
    }

    private static void reportError(final String message) {
        // The pipeline is built once; its subscribe callback runs on this thread and only stores
        // the emitter that this and later messages are pushed into.
        if (errorSource == null) {
            // The callback only captures the emitter. Because subscribeOn uses the trampoline
            // scheduler, subscribe runs at once on the calling thread, so errorEmitter is already
            // set when the check below runs, even on the very first call.
            errorSource = new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    errorEmitter = emitter;
                }
            };
            // throttleFirst passes the first message of each 500 ms window and drops the rest; a
            // timeout at 0 ms and a connection error at 200 ms give only one toast. Delivery then
            // moves to the main thread.
            Observable.create(errorSource)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.trampoline())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {
                            // A toast is shown only when a listener is set; otherwise the message
                            // is dropped.
                            if (ApiConfig.getExceptionsToastListener() != null) {
                                ApiConfig.getExceptionsToastListener().onToast(s);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
        // Messages go out only through the captured emitter; while it is null, the report is
        // skipped.
        if (errorEmitter != null) {
            errorEmitter.onNext(message);
        }
    }
}
