// Stand-in for the lzyzsd JsBridge (com.github.lzyzsd.jsbridge.BridgeHandler), written from this app's callers.
package com.github.lzyzsd.jsbridge;

/**
 * An app-side handler the page calls by name (callHandler) or through send() (the default handler).
 */
public interface BridgeHandler {

    /**
     * @param data     the page's data (text, often JSON), or null
     * @param function answers the page's callback
     */
    void handler(String data, CallBackFunction function);
}
