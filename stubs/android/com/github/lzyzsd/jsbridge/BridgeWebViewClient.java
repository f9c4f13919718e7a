// Stand-in for the lzyzsd JsBridge (com.github.lzyzsd.jsbridge.BridgeWebViewClient), written from this app's
// callers (h5 H5WebViewBridgeViewClient).
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The client that carries the bridge of a {@link BridgeWebView} (see there for the protocol).
 * shouldOverrideUrlLoading consumes the bridge's yy:// URLs and hands every other URL, unchanged, to
 * {@link #onCustomShouldOverrideUrlLoading}; onPageFinished puts the bridge script into the page, then
 * calls {@link #onCustomPageFinishd}. Subclasses override those two hooks, not the framework methods.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeWebView.RETURN_DATA)) {
            try {
                webView.handleMessagesFromPage(
                        URLDecoder.decode(url.substring(BridgeWebView.RETURN_DATA.length()), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // UTF-8 is always there; a broken %-escape is no message
            }
            return true;
        }
        if (url.startsWith(BridgeWebView.QUEUE_SIGNAL)) {
            webView.fetchQueue();
            return true;
        }
        return onCustomShouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
        onCustomPageFinishd(view, url);
    }

    /**
     * Decides on a URL that is not the bridge's: true when the app took care of it, false (the default)
     * to let the WebView load it.
     */
    protected boolean onCustomShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * Called when a page has finished loading, after the bridge script was put into it (the library's
     * own spelling of the name).
     */
    protected void onCustomPageFinishd(WebView view, String url) {
    }
}
