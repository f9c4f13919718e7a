// Stand-in for the lzyzsd JsBridge (com.github.lzyzsd.jsbridge.BridgeWebView), written from this app's callers
// (h5 H5WebView / H5WebViewBridgeViewClient). The page-side script below is this stand-in's own.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a message bridge between the app and the page.
 * <p>
 * Page side: when a page has finished loading, {@link BridgeWebViewClient} runs {@link #BRIDGE_SCRIPT} in
 * it. The script defines {@code window.WebViewJavascriptBridge} with {@code registerHandler(name, fn)},
 * {@code callHandler(name, data, callback)}, {@code send(data, callback)} and {@code init(defaultHandler)},
 * then fires the document event {@code WebViewJavascriptBridgeReady}.
 * <p>
 * Page to app: the page queues its messages and navigates a hidden frame to {@code yy://__QUEUE_MESSAGE__/};
 * the client catches that URL and asks the page for its queue ({@code WebViewJavascriptBridge._fetchQueue()}),
 * which comes back as {@code yy://return/_fetchQueue/<URL-encoded JSON>}. That URL, handed to the client's
 * {@code shouldOverrideUrlLoading(view, url)}, is how every message enters the app (a test plays the page
 * by handing it this URL). The JSON is an array of messages (a single message object is taken too):
 * <ul>
 * <li>{@code {"handlerName":"name","data":"text","callbackId":"id"}} calls the registered handler (no
 * handlerName: the default handler); its answer goes back to the page as
 * {@code {"responseId":"id","responseData":"answer"}};</li>
 * <li>{@code {"responseId":"JAVA_CB_...","responseData":"text"}} answers the app's own callHandler/send.</li>
 * </ul>
 * App to page: callHandler/send and the answers go to the page as
 * {@code loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(\"<JSON>\");")}. What the app
 * sends before the first page has finished is held and delivered right after the script is in.
 */
public class BridgeWebView extends WebView {

    static final String QUEUE_SIGNAL = "yy://";
    static final String RETURN_DATA = "yy://return/_fetchQueue/";
    private static final String TAG = "BridgeWebView";

    /** The page side of the bridge, run at page-finished. */
    static final String BRIDGE_SCRIPT = "(function () {\n"
            + "  if (window.WebViewJavascriptBridge) { return; }\n"
            + "  var sendQueue = [], handlers = {}, callbacks = {}, uid = 0, defaultHandler = null;\n"
            + "  function frame() {\n"
            + "    var f = document.createElement('iframe');\n"
            + "    f.style.display = 'none';\n"
            + "    document.documentElement.appendChild(f);\n"
            + "    return f;\n"
            + "  }\n"
            + "  var signalFrame = frame();\n"
            + "  function text(data) { return data == null || typeof data === 'string' ? data : JSON.stringify(data); }\n"
            + "  function post(message, callback) {\n"
            + "    if (callback) {\n"
            + "      var id = 'cb_' + (++uid) + '_' + new Date().getTime();\n"
            + "      callbacks[id] = callback;\n"
            + "      message.callbackId = id;\n"
            + "    }\n"
            + "    sendQueue.push(message);\n"
            + "    signalFrame.src = 'yy://__QUEUE_MESSAGE__/';\n"
            + "  }\n"
            + "  var bridge = {\n"
            + "    init: function (handler) { defaultHandler = handler; },\n"
            + "    registerHandler: function (name, handler) { handlers[name] = handler; },\n"
            + "    callHandler: function (name, data, callback) { post({handlerName: name, data: text(data)}, callback); },\n"
            + "    send: function (data, callback) { post({data: text(data)}, callback); },\n"
            + "    _fetchQueue: function () {\n"
            + "      if (sendQueue.length === 0) { return; }\n"
            + "      var messages = JSON.stringify(sendQueue);\n"
            + "      sendQueue = [];\n"
            // a frame of its own for each batch, so that no batch cancels another's navigation
            + "      var f = frame();\n"
            + "      f.src = 'yy://return/_fetchQueue/' + encodeURIComponent(messages);\n"
            + "      setTimeout(function () { f.parentNode.removeChild(f); }, 1000);\n"
            + "    },\n"
            + "    _handleMessageFromNative: function (json) {\n"
            + "      var message = JSON.parse(json);\n"
            + "      if (message.responseId) {\n"
            + "        var callback = callbacks[message.responseId];\n"
            + "        delete callbacks[message.responseId];\n"
            + "        if (callback) { callback(message.responseData); }\n"
            + "        return;\n"
            + "      }\n"
            + "      var handler = message.handlerName ? handlers[message.handlerName] : defaultHandler;\n"
            + "      if (handler) {\n"
            + "        handler(message.data, function (data) {\n"
            + "          if (message.callbackId) { post({responseId: message.callbackId, responseData: text(data)}); }\n"
            + "        });\n"
            + "      }\n"
            + "    }\n"
            + "  };\n"
            + "  window.WebViewJavascriptBridge = bridge;\n"
            + "  var ready = document.createEvent('Events');\n"
            + "  ready.initEvent('WebViewJavascriptBridgeReady');\n"
            + "  ready.bridge = bridge;\n"
            + "  document.dispatchEvent(ready);\n"
            + "})();\n";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;
    /** Messages to the page held until the script is in; null from then on. */
    private List<JSONObject> startupMessages = new ArrayList<>();
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /**
     * The handler for the page's send() and for calls without a handler name.
     */
    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * Calls the page's handler registered under that name; its answer goes to the callback.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        queueMessage(handlerName, data, callBack);
    }

    /**
     * Sends data to the page's default handler (the one given to init).
     */
    public void send(String data) {
        send(data, null);
    }

    public void send(String data, CallBackFunction responseCallback) {
        queueMessage(null, data, responseCallback);
    }

    private void queueMessage(final String handlerName, final String data, final CallBackFunction callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                JSONObject message = new JSONObject();
                try {
                    if (handlerName != null) {
                        message.put("handlerName", handlerName);
                    }
                    message.put("data", data);
                    if (callback != null) {
                        String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + SystemClock.uptimeMillis();
                        responseCallbacks.put(callbackId, callback);
                        message.put("callbackId", callbackId);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                if (startupMessages != null) {
                    startupMessages.add(message);
                } else {
                    dispatchMessage(message);
                }
            }
        });
    }

    private void dispatchMessage(JSONObject message) {
        // loadUrl decodes %-escapes in a javascript: URL, so a % in the data goes as %25
        final String script = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()).replace("%", "%25") + ");";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }

    /**
     * Runs the page-side script (at page-finished) and delivers the messages held until then.
     */
    void injectBridge() {
        StringBuilder script = new StringBuilder(BRIDGE_SCRIPT);
        if (startupMessages != null) {
            for (JSONObject message : startupMessages) {
                script.append("WebViewJavascriptBridge._handleMessageFromNative(")
                        .append(JSONObject.quote(message.toString())).append(");\n");
            }
            startupMessages = null;
        }
        evaluateJavascript(script.toString(), null);
    }

    /**
     * The page signalled queued messages: ask it for them.
     */
    void fetchQueue() {
        loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
    }

    /**
     * Handles the page's messages (the JSON of a yy://return/_fetchQueue/ URL, decoded).
     */
    void handleMessagesFromPage(String json) {
        JSONArray messages;
        try {
            String text = json.trim();
            messages = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
        } catch (JSONException e) {
            Log.w(TAG, "not a bridge message: " + json);
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message == null) {
                continue;
            }
            String responseId = field(message, "responseId");
            if (responseId != null) {
                CallBackFunction callback = responseCallbacks.remove(responseId);
                if (callback != null) {
                    callback.onCallBack(field(message, "responseData"));
                }
                continue;
            }
            String handlerName = field(message, "handlerName");
            BridgeHandler handler = handlerName != null ? messageHandlers.get(handlerName) : defaultHandler;
            if (handler != null) {
                handler.handler(field(message, "data"), answerTo(field(message, "callbackId")));
            }
        }
    }

    private CallBackFunction answerTo(final String callbackId) {
        return new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                dispatchMessage(response);
            }
        };
    }

    /** A member as text (an object or array as its JSON); null when missing or null. */
    private static String field(JSONObject message, String name) {
        return message.isNull(name) ? null : message.optString(name);
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
