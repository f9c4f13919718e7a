/*
 * Drives the loading indicators and URL routing for a bridge WebView. When a page starts,
 * onPageStarted shows the progress bars and placeholder GIF that the show flags allow.
 * onCustomPageFinishd hides all of them regardless of those flags, then writes the device id into
 * the page's localStorage. Link navigation goes through onCustomShouldOverrideUrlLoading, which
 * checks the network first, then lets handleSpecialUrl pass tel, payment, mail, map and SMS
 * schemes to native code or other apps, and leaves every other URL to the parent bridge client.
 * Errors and blocked offline navigation are reported through the optional OnErrorListener.
 */
package com.peltavan.loan.h5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.elroza.andlib.x.BaseApplication;
import com.elroza.andlib.x.log.Logger;
import com.elroza.andlib.x.utils.ActManager;
import com.elroza.andlib.x.utils.DevicesUtils;
import com.elroza.andlib.x.utils.NetworkUtils;
import com.elroza.andlib.x.utils.Toaster;
import com.peltavan.loan.base.lib.utis.IntentUtils;

import org.json.JSONObject;

/**
 * Shows loading indicators when a page starts and hides them all in onCustomPageFinishd. It hands special URL
 * schemes to other apps and stores the device id in the page's localStorage.
 */
public class H5WebViewBridgeViewClient extends BridgeWebViewClient {

    /**
     * The bridge WebView goes to the parent client; views, flags and listeners are attached
     * afterwards through the setters, and every use of them checks for null.
     */
    public H5WebViewBridgeViewClient(BridgeWebView webView) {
        super(webView);
    }

    private OnErrorListener errorListener;

    private NativeDoActionHandler nativeActionHandler;
    /**
     * Stays true until a start with firstLoad set clears it; while it is true, every page start
     * shows the enabled indicators.
     */
    private boolean showLoadingOnStart = true;

    private ProgressBar pageProgressBar;
    private ImageView placeholderImage;
    private ProgressBar loadingProgressBar;
    /**
     * Zero means no GIF resource, and then the GIF load and its start and stop calls are skipped.
     */
    @DrawableRes
    private int placeholderResId;

    private boolean showPageProgress = false;
    private boolean showLoadingProgress = false;
    private boolean showPlaceholderImage = true;
    /**
     * Defaults to false, so unless setFirstLoad(true) is called, indicators show on every page
     * start through showLoadingOnStart; when true, only the next start shows them and all later
     * starts show nothing.
     */
    private boolean firstLoad;

    public void setPageProgressBar(ProgressBar pageProgressBar) {
        this.pageProgressBar = pageProgressBar;
    }

    public void setLoadingProgressBar(ProgressBar loadingProgressBar) {
        this.loadingProgressBar = loadingProgressBar;
    }

    public void setShowPageProgress(boolean showPageProgress) {
        this.showPageProgress = showPageProgress;
    }

    public void setShowLoadingProgress(boolean showLoadingProgress) {
        this.showLoadingProgress = showLoadingProgress;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Shows the indicators once and clears both flags, so a load of page A that then navigates
        // to page B shows indicators for A only.
        if (firstLoad) {
            firstLoad = false;
            showLoadingOnStart = false;
            if (showLoadingProgress && null != loadingProgressBar) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            if (showPlaceholderImage && placeholderImage != null) {
                placeholderImage.setVisibility(View.VISIBLE);
                if (placeholderResId != 0) {
                    Drawable drawable = placeholderImage.getDrawable();
                    // Restarts the GIF that the placeholder setters loaded and stopped, so each
                    // display plays from the first frame; any other drawable type is left as it
                    // is.
                    if (drawable instanceof GifDrawable) {
                        ((GifDrawable) drawable).startFromFirstFrame();
                    }
                }
            }
            if (showPageProgress && null != pageProgressBar) {
                pageProgressBar.setVisibility(View.VISIBLE);
            }
        } else if (showLoadingOnStart) {
            if (showLoadingProgress && null != loadingProgressBar) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            if (showPlaceholderImage && placeholderImage != null) {
                placeholderImage.setVisibility(View.VISIBLE);
                if (placeholderResId != 0) {
                    Drawable drawable = placeholderImage.getDrawable();
                    if (drawable instanceof GifDrawable) {
                        ((GifDrawable) drawable).startFromFirstFrame();
                    }
                }

            }
            if (showPageProgress && null != pageProgressBar) {
                pageProgressBar.setVisibility(View.VISIBLE);
            }
        }
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // WebResourceError.getErrorCode exists from API 23, so on older devices this overload
        // reports nothing to the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && errorListener != null) {
            errorListener.onError(error.getErrorCode());
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Refuse pages whose certificate fails validation, and from then on insecure content in pages
        handler.cancel();
        // Mixed content mode can be set only from API 21; it is stored on the view's settings, so
        // it holds for all later loads in this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSetting = view.getSettings();
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    private boolean handleSpecialUrl(WebView view, String url) {
        // The text after the four-character tel: prefix goes to the native handler; if none is set
        // or it declines, the URL falls through the checks below and, with no other match, reaches
        // the parent client.
        if (url.contains("tel:") && url.startsWith("tel:")) {
            if (null != nativeActionHandler
                    && nativeActionHandler.handleAction(view.getContext(), url.substring(4))) {
                return true;
            }
        }

        // URLs with this pay prefix open through an ACTION_VIEW intent from the top activity when
        // the app is installed, otherwise a toast asks the user to install it; either way the
        // WebView does not load the URL.
        if (url.startsWith("weixin://wap/pay?")) {
            if (IntentUtils.isWeChatInstalled(BaseApplication.getContext())) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                ActManager.getTopActivity().startActivity(intent);
            } else {
                Toaster.showShortToast("请先安装微信客户端");
            }
            return true;
        }
        // Handled like the pay prefix above but without an install check; a failed start is only
        // logged, and true is still returned so the WebView never tries to load the scheme.
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            try {
                ActManager.getTopActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Alipay is not installed
                e.printStackTrace();
            }
            return true;
        }
        if (url.startsWith("mailto:")
                || url.startsWith("geo:")
                || url.startsWith("sms:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // With no top activity, the intent needs FLAG_ACTIVITY_NEW_TASK to start from the
            // application context.
            Activity activity = ActManager.getTopActivity();
            try {
                if (activity != null) {
                    activity.startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.getContext().startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                // no app on the device handles this scheme
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Call this before the load whose start should show indicators just once; see firstLoad.
     */
    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public void setShowPlaceholderImage(boolean showPlaceholderImage) {
        this.showPlaceholderImage = showPlaceholderImage;
    }

    public void setNativeActionHandler(NativeDoActionHandler nativeActionHandler) {
        this.nativeActionHandler = nativeActionHandler;
    }

    @Override
    protected boolean onCustomShouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("WebUrl", url);
        // Offline navigation is blocked only when a listener exists to report it; without one, the
        // URL goes on to the checks below.
        if (!NetworkUtils.isNetworkAvailable(view.getContext())
                && errorListener != null) {
            errorListener.onNoNetwork();
            return true;
        }

        if (handleSpecialUrl(view, url)) {
            return true;
        }
        return super.onCustomShouldOverrideUrlLoading(view, url);
    }


    /**
     * Loads the GIF only if the resource id is already set; setPlaceholderResId does the same from
     * the other side, so the two setters can be called in either order.
     */
    public void setPlaceholderImage(ImageView placeholderImage) {
        this.placeholderImage = placeholderImage;
        if (null != placeholderImage
                && placeholderResId != 0) {
            Glide.with(placeholderImage.getContext()).asGif()
                    .load(placeholderResId).into(placeholderImage);

            // Stopped so the placeholder stays still until a page start restarts it.
            Drawable drawable = placeholderImage.getDrawable();
            if (drawable instanceof GifDrawable) {
                ((GifDrawable) drawable).stop();
            }
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    public void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Mirrors setPlaceholderImage; a later call loads the new resource into an already attached
     * image.
     */
    public void setPlaceholderResId(@DrawableRes int placeholderResId) {
        this.placeholderResId = placeholderResId;
        if (null != placeholderImage
                && placeholderResId != 0) {
            Glide.with(placeholderImage.getContext()).asGif()
                    .load(this.placeholderResId).into(placeholderImage);

            Drawable drawable = placeholderImage.getDrawable();
            if (drawable instanceof GifDrawable) {
                ((GifDrawable) drawable).stop();
            }
        }
    }

    @Override
    protected void onCustomPageFinishd(WebView view, String url) {
        // Hides every indicator whether or not its show flag was on, so anything shown at the
        // start always ends hidden here.
        if (null != pageProgressBar) {
            pageProgressBar.setVisibility(View.GONE);
        }
        if (placeholderImage != null) {
            placeholderImage.setVisibility(View.GONE);
            if (placeholderResId != 0) {
                Drawable drawable = placeholderImage.getDrawable();
                if (drawable instanceof GifDrawable) {
                    ((GifDrawable) drawable).stop();
                }
            }
        }
        if (null != loadingProgressBar) {
            loadingProgressBar.setVisibility(View.GONE);
        }
        // Runs after every finished page, so each page, including pages reached by navigation,
        // gets the id under the DevicesID key.
        String deviceId = DevicesUtils.getDeviceId(view.getContext());
        saveLocalStorageItem(view, "DevicesID", deviceId);
    }

    /**
     * 利用 localStorage 缓存指定的字符串
     *
     * @param key   key值
     * @param value 需要缓存的字符串
     */
    public void saveLocalStorageItem(WebView webView, String key, String value) {
        // JSONObject.quote wraps each value in double quotes and escapes quotes and backslashes,
        // giving a valid JavaScript string literal; String.valueOf turns a null key or value into
        // the text null. For key DevicesID and value abc, the script is
        // window.localStorage.setItem("DevicesID","abc");
        try {
            if (null != webView) {
                // evaluateJavascript exists from API 19; older versions run the same statement as
                // a javascript: URL, and the null callback discards the result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("window.localStorage.setItem(" + JSONObject.quote(String.valueOf(key)) + "," + JSONObject.quote(String.valueOf(value)) + ");", null);
                } else {
                    webView.loadUrl("javascript:localStorage.setItem(" + JSONObject.quote(String.valueOf(key)) + "," + JSONObject.quote(String.valueOf(value)) + ");");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onNoNetwork fires when navigation is blocked for lack of network; onError receives the
     * WebResourceError code on API 23 and later.
     */
    public interface OnErrorListener {
        void onNoNetwork();

        void onError(int error);
    }
}
