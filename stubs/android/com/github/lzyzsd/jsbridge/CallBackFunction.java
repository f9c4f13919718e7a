// Stand-in for the lzyzsd JsBridge (com.github.lzyzsd.jsbridge.CallBackFunction), written from this app's callers.
package com.github.lzyzsd.jsbridge;

/**
 * One answer: from the app to the page's callback, or from a page handler back to the app.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
