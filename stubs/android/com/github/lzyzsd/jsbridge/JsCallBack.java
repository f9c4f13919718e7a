// Stand-in for the JsBridge add-on JsCallBack (com.github.lzyzsd.jsbridge.JsCallBack), written from this app's
// callers (h5 H5WebView / H5WebViewFragment).
package com.github.lzyzsd.jsbridge;

/**
 * A typed bridge handler: H5WebView reads T from this class's generic superclass (so this must stay an
 * abstract class, not an interface), turns the page's JSON data into a T and calls {@link #handler}.
 */
public abstract class JsCallBack<T> {

    /**
     * @param handlerName the bridge handler that was called
     * @param data        the page's data as a T
     * @param function    answers the page's callback
     */
    public abstract void handler(String handlerName, T data, CallBackFunction function);
}
