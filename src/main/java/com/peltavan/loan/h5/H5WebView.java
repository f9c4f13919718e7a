/*
 * Wraps a JsBridge-capable WebView in a frame layout together with a top progress bar, a centred
 * progress bar and a loading image, and configures page settings, back-key handling, downloads and
 * file choosing during construction. Every constructor inflates the layout and then runs the
 * setup, which hands the indicator views to an H5WebViewBridgeViewClient and installs an inner
 * chrome client that hides them as page progress rises. Callers load content through the URL or
 * HTML methods and exchange messages with page JavaScript by registering and calling handlers.
 * Each payload is converted to the generic type declared on the supplied JsCallBack. Title and
 * file-choosing listeners are kept here, while the error listener and display flags are forwarded
 * to the view client.
 */
package com.peltavan.loan.h5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.JsCallBack;
import com.google.gson.reflect.TypeToken;
import com.elroza.andlib.x.log.Logger;
import com.elroza.andlib.x.utils.DevicesUtils;
import com.elroza.andlib.x.utils.JsonUtils;
import com.elroza.andlib.x.utils.NetworkUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.List;
import java.util.Map;

public class H5WebView extends FrameLayout {
    protected BridgeWebView webView;
    protected ProgressBar topProgressBar;
    protected ProgressBar centerProgressBar;
    private OnReceiveTitleListener receiveTitleListener;
    private H5WebViewBridgeViewClient bridgeViewClient;
    private ImageView loadingIcon;
    private OnChooseFileListener fileChooserListener;
    /**
     * Checked together with canGoBack by the back-key listener; when false, back presses are never
     * consumed by the page history and are left for the host to handle.
     */
    private boolean autoGoBack = true;

    /**
     * Every constructor funnels into initViews, so the inner views and the bridge client exist
     * before any public method can be called; the shorter forms pass a null attribute set and a
     * zero style.
     */
    public H5WebView(Context context) {
        this(context, null);
    }

    /**
     * Chooses the cache mode once, from connectivity at setup time. With a network, the cache is
     * skipped and resources are fetched fresh; offline, the default mode lets cached copies be
     * used. DOM storage is enabled here, and the localStorage writes in setLocalStorageItem need
     * it.
     */
    private void configureCache() {
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        if (NetworkUtils.isNetworkConnected(this.getContext())) {
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    public boolean isAutoGoBack() {
        return autoGoBack;
    }

    public void reload() {
        stopLoading();
        this.webView.reload();
    }

    public void stopLoading() {
        this.webView.stopLoading();
    }

    public WebSettings getWebSetting() {
        return this.webView.getSettings();
    }

    public BridgeWebView getWebView() {
        return webView;
    }

    /**
     * Child views are removed before destroy, but the webView field keeps its reference, so an
     * H5WebView that is attached again still holds the destroyed WebView.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.webView != null) {
            this.webView.removeAllViews();
            this.webView.destroy();
        }
    }

    public void setAutoGoBack(boolean autoGoBack) {
        this.autoGoBack = autoGoBack;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.webView.setDefaultHandler(handler);
    }

    public void setOnChooseFileListener(OnChooseFileListener listener) {
        this.fileChooserListener = listener;
    }

    /**
     * Forwards straight to the bridge client created in setupWebView, while the title and file
     * listeners are kept in fields and read by the inner chrome client when events arrive.
     */
    public void setOnErrorListener(H5WebViewBridgeViewClient.OnErrorListener listener) {
        this.bridgeViewClient.setErrorListener(listener);
    }

    public void setOnReceiveTitleListener(OnReceiveTitleListener listener) {
        this.receiveTitleListener = listener;
    }

    public H5WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs from initViews only after the child views are looked up, because the bridge client
     * built here is handed the two progress bars and the loading image.
     */
    protected void setupWebView() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        String userAgentString = settings.getUserAgentString();
        // The platform user agent is kept and a fixed suffix is appended after a semicolon.
        settings.setUserAgentString(userAgentString + ";loanbox_android_1.0.0");
        configureCache();
        settings.setBuiltInZoomControls(false);
        settings.setSavePassword(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        // Network images stay blocked while the page loads; onProgressChanged lifts the block once
        // progress reaches 95.
        settings.setBlockNetworkImage(true);
        // On Lollipop and later, third-party cookies are accepted for this WebView, and the
        // compatibility mixed-content mode lets an HTTPS page load some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Consumes a back press only on key-down, and only when the history has an entry to return
        // to and autoGoBack is set. Every other key and state returns false, so the host receives
        // it.
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (H5WebView.this.webView.canGoBack() && H5WebView.this.autoGoBack) {
                            return goBack();
                        }
                    }
                }

                return false;
            }
        });
        this.webView.setWebChromeClient(new InnerWebChromeClient());
        this.bridgeViewClient = new H5WebViewBridgeViewClient(this.webView);
        this.bridgeViewClient.setPageProgressBar(this.centerProgressBar);
        this.bridgeViewClient.setLoadingProgressBar(this.topProgressBar);
        this.bridgeViewClient.setPlaceholderImage(this.loadingIcon);
        this.webView.setWebViewClient(bridgeViewClient);
        // Downloads are not handled inside the WebView. The URL is handed to whatever app answers
        // an ACTION_VIEW intent for it, and the user agent, disposition, type and length are
        // ignored.
        this.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });
        // Writes the device identifier into the page's localStorage under the key DevicesID as the
        // last setup step.
        setLocalStorageItem("DevicesID", DevicesUtils.getDeviceId(getContext()));
    }

    /**
     * Does nothing unless the bridge client exists and the top bar was found. Otherwise it toggles
     * the bar now and also tells the bridge client whether to keep showing loading progress.
     */
    public void setTopProgressVisible(boolean isVisible) {
        if (bridgeViewClient != null) {
            if (this.topProgressBar != null) {
                if (isVisible) {
                    this.topProgressBar.setVisibility(VISIBLE);
                } else {
                    this.topProgressBar.setVisibility(GONE);
                }
                bridgeViewClient.setShowLoadingProgress(isVisible);
            }
        }
    }

    public H5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    /**
     * Delegates with null headers, so plain URLs and raw HTML strings follow the same routing as
     * loadUrlWithHeaders.
     */
    public void loadUrl(String url) {
        loadUrlWithHeaders(url, null);
    }

    /**
     * Callable only on Lollipop and later, where FrameLayout has the four-argument constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public H5WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates the layout into this view and looks up its children before setupWebView, which
     * needs them. The top bar's maximum is 100, so WebView progress values map directly onto it.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.h5_layout_progress_web_view, this, true);
        this.webView = findViewById(R.id.bwv_simple_web_view);
        this.centerProgressBar = findViewById(R.id.pb_simple_web_view_loading_progress_center);
        this.topProgressBar = findViewById(R.id.pb_simple_web_view_loading_progress_top);
        this.loadingIcon = findViewById(R.id.ic_web_loading);
        this.topProgressBar.setMax(100);
        setupWebView();
    }

    /**
     * Returns true only when a history entry existed and back navigation was started, which lets
     * the key listener report the press as consumed.
     */
    public boolean goBack() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Unlike the top-bar variant, the flag still reaches the bridge client when the loading image
     * view is null.
     */
    public void setLoadingIconVisible(boolean isVisible) {
        if (bridgeViewClient != null) {
            if (this.loadingIcon != null) {
                if (isVisible) {
                    this.loadingIcon.setVisibility(VISIBLE);
                } else {
                    this.loadingIcon.setVisibility(GONE);
                }
            }
            bridgeViewClient.setShowPlaceholderImage(isVisible);
        }
    }


    /**
     * Both notify methods drop the request without calling the callback when no
     * OnChooseFileListener is set.
     */
    private void notifyChooseFiles(ValueCallback<Uri[]> old) {
        if (this.fileChooserListener != null) {
            this.fileChooserListener.onChooseFiles(old);
        }
    }

    private void notifyChooseFile(ValueCallback<Uri> old) {
        if (this.fileChooserListener != null) {
            this.fileChooserListener.onChooseFile(old);
        }
    }

    /**
     * Builds a localStorage.setItem statement with key and data escaped into single-quoted
     * literals, so a quote inside either stays within its literal. KitKat and later run it through
     * evaluateJavascript with no result callback; older versions load it as a javascript: URL. A
     * null WebView skips the write, and any exception is printed and swallowed.
     */
    public void setLocalStorageItem(String key, String data) {
        try {
            if (webView != null) {
                String safeKey = escapeJsString(key);
                String safeData = escapeJsString(data);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("window.localStorage.setItem('" + safeKey + "','" + safeData + "');", null);
                } else {
                    webView.loadUrl("javascript:localStorage.setItem('" + safeKey + "','" + safeData + "');");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s. A null value becomes the text null
        // through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Routes file-chooser requests to the listener, forwards page titles, and drives the indicator
     * views from page progress.
     */
    private class InnerWebChromeClient extends WebChromeClient {
        /**
         * These three openFileChooser overloads override nothing in WebChromeClient; older WebView
         * versions look them up by name. Each passes its single-file callback to the listener and
         * ignores accept type and capture.
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            notifyChooseFile(uploadMsg);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            notifyChooseFile(uploadMsg);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            notifyChooseFile(uploadMsg);
        }

        /**
         * The top bar only moves forward: after 60, a report of 30 leaves it at 60. At 90 or more,
         * the top bar, the centre bar and the loading image are hidden. At 95 or more, network
         * images are unblocked, so a report of 92 hides the indicators while images are still
         * blocked.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.debug("hate", "progress:" + newProgress);
            if (newProgress >= 95) {
                view.getSettings().setBlockNetworkImage(false);
            }
            if (topProgressBar != null) {
                if (topProgressBar.getProgress() < newProgress) {
                    topProgressBar.setProgress(newProgress);
                }
                if (newProgress >= 90) {
                    topProgressBar.setVisibility(GONE);
                }
            }
            if (centerProgressBar != null) {
                if (newProgress >= 90) {
                    centerProgressBar.setVisibility(GONE);
                }
            }
            if (loadingIcon != null) {
                if (newProgress >= 90) {
                    loadingIcon.setVisibility(GONE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (receiveTitleListener != null) {
                receiveTitleListener.onReceiveTitle(title);
            }
        }

        /**
         * Returning true tells the WebView that the app owns filePathCallback. The listener must
         * eventually call onReceiveValue on it, passing null to cancel, or the page's file input
         * keeps waiting.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            notifyChooseFiles(filePathCallback);
            return true;
        }
    }

    /**
     * onChooseFile gets the single-URI callback from the openFileChooser overloads, and
     * onChooseFiles gets the URI-array callback from onShowFileChooser.
     */
    public interface OnChooseFileListener {
        void onChooseFile(ValueCallback<Uri> callback);

        void onChooseFiles(ValueCallback<Uri[]> callback);
    }

    public interface OnReceiveTitleListener {
        void onReceiveTitle(String title);
    }


    /**
     * Null or empty input is ignored. A string starting with http, which also covers https, or
     * with file is loaded as a URL with the given headers, which may be null. Anything else is
     * treated as markup, so <p>Hi</p> is rendered through loadHtml.
     */
    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http") || url.startsWith("file") || url.startsWith("https")) {
            this.webView.loadUrl(url, headers);
        } else {
            loadHtml(url);
        }
    }

    /**
     * Turns wide viewport and built-in zoom off again, then loads the string as UTF-8 text/html
     * with an empty base URL and no history URL.
     */
    public void loadHtml(String data) {
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
    }


    /**
     * Passes the string and reply function to the bridge's send unchanged; unlike callJsHandler,
     * no type conversion happens here.
     */
    public void sendWithCallback(final String jsonString, final CallBackFunction function) {
        this.webView.send(jsonString, function);
    }

    /**
     * The payload type comes from the first type argument on the generic superclass of callback's
     * class. When there is none, it is Object, and Gson builds its default maps, lists and
     * primitives.
     */
    public <T> void registerJsHandler(final String handlerName, final JsCallBack<T> callback) {
        this.webView.registerHandler(handlerName, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JsCallBack back = callback;
                if (back != null) {
                    try {
                        Type type = getTypeArgument(back, 0);
                        // Empty or null data reaches the callback only for String payloads, as an
                        // empty string; for any other type, the message is dropped without a call.
                        if (data == null || data.length() == 0) {
                            if (TypeToken.get(type).getRawType() == String.class) {
                                back.handler(handlerName, "", function);
                            }
                            return;
                        }
                        // String payloads pass through raw, and other types are parsed from JSON
                        // with the adapter-equipped Gson. A parse failure is printed and
                        // swallowed, so the callback then never runs.
                        if (TypeToken.get(type).getRawType() == String.class) {
                            back.handler(handlerName, data, function);
                            return;
                        }
                        Object result = JsonUtils.createGsonWithAdapters().fromJson(data, getTypeArgument(callback, 0));
                        back.handler(handlerName, result, function);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Registers one shared callback under every name in the list, using the same conversion rules
     * as registerJsHandler. The name that fired is passed along, so one callback can tell the
     * handlers apart. A null or empty list registers nothing.
     */
    public <T> void registerJsHandlers(List<String> handlerNames, final JsCallBack<T> callback) {
        if (handlerNames != null && handlerNames.size() > 0) {
            for (final String handlerName : handlerNames) {
                this.webView.registerHandler(handlerName, new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        JsCallBack back = callback;
                        if (back != null) {
                            try {
                                Type type = getTypeArgument(back, 0);
                                if (data == null || data.length() == 0) {
                                    if (TypeToken.get(type).getRawType() == String.class) {
                                        back.handler(handlerName, "", function);
                                    }
                                    return;
                                }
                                if (TypeToken.get(type).getRawType() == String.class) {
                                    back.handler(handlerName, data, function);
                                    return;
                                }
                                Object result = JsonUtils.createGsonWithAdapters().fromJson(data, getTypeArgument(callback, 0));
                                back.handler(handlerName, result, function);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }


    public void sendMessage(String data) {
        this.webView.send(data);
    }


    public void setCenterProgressVisible(boolean isVisible) {
        if (bridgeViewClient != null) {
            if (this.centerProgressBar != null) {
                if (isVisible) {
                    this.centerProgressBar.setVisibility(VISIBLE);
                } else {
                    this.centerProgressBar.setVisibility(GONE);
                }
            }
            bridgeViewClient.setShowPageProgress(isVisible);
        }
    }

    /**
     * Invokes the named page handler with data and converts its reply by the same rules as
     * registerJsHandler. The function handed to callback is this CallBackFunction itself.
     */
    public <T> void callJsHandler(final String handlerName, String data, final JsCallBack<T> callback) {
        this.webView.callHandler(handlerName, data, new CallBackFunction() {
            @Override
            public void onCallBack(String response) {
                JsCallBack back = callback;
                if (back != null) {
                    try {
                        Type type = getTypeArgument(back, 0);
                        if (response == null || response.length() == 0) {
                            if (TypeToken.get(type).getRawType() == String.class) {
                                back.handler(handlerName, "", this);
                            }
                            return;
                        }
                        if (TypeToken.get(type).getRawType() == String.class) {
                            back.handler(handlerName, response, this);
                            return;
                        }
                        Object result = JsonUtils.createGsonWithAdapters().fromJson(response, getTypeArgument(callback, 0));
                        back.handler(handlerName, result, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }


    /**
     * Calls one page handler per map entry, using the key as the name and the value as the data.
     * Every reply goes to the one callback, tagged with its entry key and converted like a
     * callJsHandler reply.
     */
    public <T> void callJsHandlers(Map<String, String> handlerDatas, final JsCallBack<T> callback) {
        if (handlerDatas != null && !handlerDatas.isEmpty()) {
            for (final Map.Entry<String, String> entry : handlerDatas.entrySet()) {
                this.webView.callHandler(entry.getKey(), entry.getValue(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String response) {
                        JsCallBack back = callback;
                        if (back != null) {
                            try {
                                String key = entry.getKey();
                                Type type = getTypeArgument(back, 0);
                                if (response == null || response.length() == 0) {
                                    if (TypeToken.get(type).getRawType() == String.class) {
                                        back.handler(key, "", this);
                                    }
                                    return;
                                }
                                if (TypeToken.get(type).getRawType() == String.class) {
                                    back.handler(key, response, this);
                                    return;
                                }
                                Object result = JsonUtils.createGsonWithAdapters().fromJson(response, getTypeArgument(callback, 0));
                                back.handler(key, result, this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Maps directly onto the bridge client's setFirstLoad; the call is ignored while the bridge
     * client is null.
     */
    public void setErrorPageEnabled(boolean enabled) {
        if (bridgeViewClient != null) {
            bridgeViewClient.setFirstLoad(enabled);
        }
    }

    public void setNativeActionHandler(NativeDoActionHandler actionHandler) {
        if (bridgeViewClient != null) {
            bridgeViewClient.setNativeActionHandler(actionHandler);
        }
    }

    /**
     * Reads the runtime class's generic superclass and returns Object when that superclass carries
     * no type arguments.
     */
    private Type getTypeArgument(Object o, int index) throws Exception {
        Type superClass = o.getClass().getGenericSuperclass();
        if (!(superClass instanceof ParameterizedType)) return Object.class;
        return resolveTypeArgument(index, (ParameterizedType) superClass);
    }

    /**
     * Throws for an index outside the argument list, for example index 1 on JsCallBack<Foo>, whose
     * list has length 1. A wildcard such as ? extends Foo resolves to its first upper bound, Foo,
     * and an unbounded ? resolves to Object.
     */
    private Type resolveTypeArgument(int index, ParameterizedType type) throws Exception {
        Type[] typeArgs = type.getActualTypeArguments();
        if (index < 0 || index >= typeArgs.length) {
            throw new IllegalArgumentException("Index " + index + " not in range [0," + typeArgs.length + ") for " + type);
        }
        Type theType = typeArgs[index];
        return theType instanceof WildcardType ? ((WildcardType) theType).getUpperBounds()[0] : theType;
    }

    public void clearHistory() {
        webView.clearHistory();
    }

}
