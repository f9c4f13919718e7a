/*
 * Runs a model request end to end under Robolectric: a local HTTP server answers /api/loan by the
 * query's suffix, LoanModel builds its Retrofit service from the configured base URL and unwraps
 * the Envelope through handleResponse, and TestObservers collect the outcome while the main looper
 * is idled. ApiConfig, RetrofitFactory and OkHttpClientFactory are singletons, so before each test
 * they are reset by reflection and ApiConfig is initialised again. Further tests cover
 * ApiExceptionConsumer's mapping of errors, unwrapResponse on a success with no result, the toast
 * listener on a refused connection, host name checking in the default client, and a presenter's
 * model after its view is re-attached.
 */
package com.elroza.andlib.x.mvp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elroza.andlib.x.TestApp;
import com.elroza.andlib.x.api.ApiConfig;
import com.elroza.andlib.x.api.OkHttpClientFactory;
import com.elroza.andlib.x.api.RetrofitFactory;
import com.elroza.andlib.x.api.Transformers;
import com.elroza.andlib.x.api.exception.ApiException;
import com.elroza.andlib.x.api.rx.ApiExceptionConsumer;
import com.elroza.andlib.x.entity.Resp;
import com.elroza.andlib.x.mvp.presenter.BasePresenter;
import com.elroza.andlib.x.mvp.view.IView;
import com.peltavan.loanserver.LoanServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import javax.net.ssl.SSLPeerUnverifiedException;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A model request end to end: ApiConfig, ApiServiceFactory (Retrofit with the library's Gson),
 * BaseModel.handleResponse, against a local server answering in the app's envelope.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BaseModelTest {

    /**
     * Shared by all tests; the cached thread pool lets a slow reply run without holding up other
     * requests.
     */
    private static HttpServer server;

    /** The app's envelope shape: status "0" is success. */
    public static class Envelope<T> extends Resp<T> {
        /**
         * Field names match the JSON keys status, msg and result that the server sends.
         */
        String status;
        String msg;
        T result;

        @Override
        public boolean isSuccess() {
            // Only the string "0" is success; a missing status stays null and counts as failure.
            return "0".equals(status);
        }

        @Override
        public T getResult() {
            return result;
        }

        @Override
        public String getStatusCode() {
            return status;
        }

        @Override
        public String getMessage() {
            return msg;
        }
    }

    public static class Loan {
        /**
         * Declared int and String while the server sends "" and 7, so reading the ok reply needs
         * lenient conversion.
         */
        int amount;
        String name;
    }

    interface LoanApi {
        /**
         * Relative path resolved against the base URL ending in /api/, giving
         * /api/loan?case=answer.
         */
        @GET("loan")
        Observable<Envelope<Loan>> loan(@Query("case") String answer);
    }

    public static class LoanModel extends BaseModel {
        private LoanApi api;

        @Override
        public void init() {
            // loan() uses api directly, so init must have run by the time a new LoanModel is used.
            api = createService(LoanApi.class);
        }

        Observable<Loan> loan(String answer) {
            return api.loan(answer).compose(this.<Loan>handleResponse());
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/api/loan", exchange -> {
            // The raw query is case=answer; matching on its suffix picks the reply.
            String answer = exchange.getRequestURI().getQuery();
            // The JSON literal null is sent for any answer not matched below, such as "empty", and
            // for "slow" after its delay.
            String body = "null";
            if (answer.endsWith("ok")) {
                body = "{\"status\":\"0\",\"msg\":\"\",\"result\":{\"amount\":\"\",\"name\":7}}";
            } else if (answer.endsWith("refused")) {
                body = "{\"status\":\"10112\",\"msg\":\"Wrong code\"}";
            } else if (answer.endsWith("slow")) {
                try {
                    // 2.5 s is longer than the read timeout set in configure, so the client gives
                    // up before this reply is written.
                    Thread.sleep(2500);
                } catch (InterruptedException ignored) {
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void clearSingleton(Class<?> type) throws Exception {
        // Each singleton class is expected to keep its object in a static field named instance;
        // setting it to null makes the next use build a fresh one.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The library keeps its configuration in singletons: start each test from a fresh one. */
    @Before
    public void configure() throws Exception {
        // A short read timeout, below the 2.5 s delay of "slow", so that request ends with a
        // timeout.
        configure(new ApiConfig.Builder().setReadTimeout(1), "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    private static void configure(ApiConfig.Builder builder, String baseUrl) throws Exception {
        // ApiConfig is cleared and initialised first, then both factories are cleared so their
        // next use builds from the new configuration.
        clearSingleton(ApiConfig.class);
        ApiConfig.init((Application) RuntimeEnvironment.getApplication(), false, baseUrl, builder);
        clearSingleton(RetrofitFactory.class);
        clearSingleton(OkHttpClientFactory.class);
    }

    private static TestObserver<Loan> request(String answer) throws InterruptedException {
        TestObserver<Loan> observer = new LoanModel().loan(answer).test();
        // Finishes when either a value or an error arrives, running the main looper meanwhile so
        // results observed there are delivered.
        TestApp.idleUntil(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        return observer;
    }

    private static ApiException error(String answer) throws InterruptedException {
        TestObserver<Loan> observer = request(answer);
        observer.assertNoValues();
        // Every error from these requests is expected to be an ApiException; any other type fails
        // on the cast.
        return (ApiException) observer.errors().get(0);
    }

    @Test
    public void statusZeroGivesTheResultReadLeniently() throws Exception {
        Loan loan = request("ok").values().get(0);
        // The empty string was read as 0 and the number 7 as the string "7".
        assertEquals(0, loan.amount);
        assertEquals("7", loan.name);
    }

    @Test
    public void otherStatusGivesApiExceptionWithServerCodeAndMessage() throws Exception {
        ApiException e = error("refused");
        assertEquals("10112", e.getCode());
        assertEquals("Wrong code", e.getMsg());
    }

    @Test
    public void nullResponseAndTimeoutGiveTheirCodes() throws Exception {
        // "empty" returns a body of null, expected to map to the default error code; "slow" times
        // out and is expected as code "-1".
        assertEquals(BaseModel.ERROR_CODE_DEFAULT, error("empty").getCode());
        assertEquals("-1", error("slow").getCode());
    }

    @Test
    public void apiExceptionConsumerHandsEveryErrorOnAsApiException() {
        final AtomicReference<ApiException> got = new AtomicReference<>();
        ApiExceptionConsumer consumer = new ApiExceptionConsumer() {
            @Override
            public void onApiException(ApiException e) {
                got.set(e);
            }
        };
        ApiException server = new ApiException("10113", "expired");
        // An ApiException passes through as the same object, an AndLibException keeps its code and
        // message, and any other throwable maps to the default code.
        consumer.accept(server);
        assertTrue(got.get() == server);
        consumer.accept(new ExceptionEngine.AndLibException("-2", "offline"));
        assertEquals("-2", got.get().getCode());
        assertEquals("offline", got.get().getMsg());
        consumer.accept(new IOException("reset"));
        assertEquals(BaseModel.ERROR_CODE_DEFAULT, got.get().getCode());
    }

    @Test
    public void aSuccessWithoutResultUnwrapsToCompletion() {
        Envelope<Loan> done = new Envelope<>();
        done.status = "0";
        // RxJava 2 forbids null items, so a success without result must complete without emitting
        // anything.
        Observable.just(done).compose(Transformers.<Loan>unwrapResponse()).test().assertNoValues().assertComplete();
    }

    @Test
    public void aNetworkErrorIsToastedThroughTheListener() throws Exception {
        final List<String> toasts = new ArrayList<>();
        // Loopback port 1 normally refuses connections; the OkHttp handler answers false for every
        // error, and toast texts are collected in a list.
        configure(new ApiConfig.Builder().setExceptionsToastListener(toasts::add).setOkHttpExceptionsHandler(e -> false),
                "http://127.0.0.1:1/api/");
        new LoanModel().loan("ok").test();
        // The test passes as soon as any toast text arrives.
        TestApp.idleUntil(() -> !toasts.isEmpty());
    }

    /** The stand-in's certificate is trusted on this machine and names 127.0.0.1 and localhost only. */
    @Test
    public void theDefaultClientRefusesAHostTheCertificateDoesNotName() {
        // DNS resolves every name to loopback, so the connection reaches the local TLS server
        // while the URL names another host.
        OkHttpClient client = OkHttpClientFactory.getClient().newBuilder()
                .dns(host -> Collections.singletonList(InetAddress.getLoopbackAddress())).build();
        Request request = new Request.Builder()
                .url("https://" + System.getProperty(LoanServer.HOST_PROPERTY).replace("127.0.0.1", "loan.example")).build();
        // The chain is trusted but the name check fails, which OkHttp reports as
        // SSLPeerUnverifiedException.
        assertThrows(SSLPeerUnverifiedException.class, () -> client.newCall(request).execute());
    }

    /**
     * Fixes the view type to IView and the model type to LoanModel through its type arguments.
     */
    public static class LoanPresenter extends BasePresenter<IView, LoanModel> {
    }

    @Test
    public void aPresenterAttachedAgainHasItsModel() {
        LoanPresenter presenter = new LoanPresenter();
        IView view = new IView() {
        };
        presenter.setView(view);
        // Detaching and then setting the view again must still leave a LoanModel behind getModel.
        presenter.detachView();
        presenter.setView(view);
        assertTrue(presenter.getModel() instanceof LoanModel);
    }
}
