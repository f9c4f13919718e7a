/*
 * Hosts a bridged web page in a lazy-loading fragment and answers the page's requests for native
 * features. initView finds the H5WebView, hands its configuration to post and loads the URL,
 * adding a Referer header for one pay type. The page reaches native code through named JS handlers
 * and file-input events. Each feature that needs another screen stores the page's callback in a
 * field and launches a picker with a request code. onActivityResult then routes the result to
 * handleFileResult or handleContactResult, which answer that callback. AndPermission checks gate
 * the camera, storage and contacts flows, and cancelFileChooser answers pending file callbacks
 * when permission is refused or a pick does not return RESULT_OK.
 */
package com.peltavan.loan.h5;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.JsCallBack;
import com.elroza.andlib.x.BaseApplication;
import com.elroza.andlib.x.log.Logger;
import com.elroza.andlib.x.utils.ActManager;
import com.elroza.andlib.x.utils.AppDirUtils;
import com.elroza.andlib.x.utils.JsonUtils;
import com.elroza.andlib.x.widgets.BaseFragmentDialog;
import com.peltavan.loan.base.lib.HttpUrl;
import com.peltavan.loan.base.lib.entity.event.CommunityRefreshEvent;
import com.peltavan.loan.base.lib.manager.UserManager;
import com.peltavan.loan.base.lib.ui.LBBaseLazyFragment;
import com.peltavan.loan.base.lib.utis.ImageUtils;
import com.peltavan.loan.base.lib.utis.IntentUtils;
import com.peltavan.loan.base.lib.widgets.CommonDialog;
import com.peltavan.loan.h5.model.JsAppTokenEntity;
import com.peltavan.loan.h5.model.JsBrowserParamsEntity;
import com.peltavan.loan.h5.model.JsCloseWindowEntity;
import com.peltavan.loan.h5.model.JsContactEntity;
import com.peltavan.loan.h5.model.JsOpenNewWindowEntity;
import com.peltavan.loan.h5.model.JsParamsBaseModel;
import com.peltavan.loan.h5.model.JsPayEntity;
import com.peltavan.loan.h5.model.JsResponseEntity;
import com.peltavan.loan.h5.model.JsSaveImgEntity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered with ARouter under /h5/fragment; the factory methods put url and payType into the
 * arguments bundle, while initArguments reads these fields back only from a saved state.
 */
@Route(path = "/h5/fragment")
public class H5WebViewFragment extends LBBaseLazyFragment {

    /**
     * Log tag used by handleContactResult.
     */
    public static final String TAG = "H5WebViewFragment";

    /**
     * Page address used by loadUrl, and loaded again by goBack when the history holds a single
     * entry.
     */
    private String url;

    private H5WebView webView;

    /**
     * Decides in loadUrl whether a Referer header is sent; only H5WebViewActivity.PAY_TYPE_TWO
     * adds one.
     */
    private String payType;

    /**
     * Passed as EXTRA_ALLOW_MULTIPLE to both gallery intents and restored from saved state; false
     * limits the gallery to one image.
     */
    private boolean multiSelect = false;

    /**
     * A callback used to handle the result when launching an intent to pick a file.
     */
    private ValueCallback<Uri> filePathCallback;

    /**
     * Callback used to hand back one or more picked files.
     */
    private ValueCallback<Uri[]> filePathsCallback;

    /**
     * URI form of imageFile, recorded when a chooser starts; startImageChooser also hands it to
     * the camera as its output target.
     */
    private Uri imageUri;

    /**
     * Timestamped .jpg the camera writes into; handleFileResult turns it back into a FileProvider
     * URI when a result carries no data, for example after a camera capture.
     */
    private File imageFile;

    /**
     * Request code of the single-file chooser; its result feeds filePathCallback.
     */
    private static final int REQUEST_CODE_CHOOSE_FILE = 1;

    /**
     * Request code of the multi-file chooser, whether the user picks from the gallery or takes a
     * photo; its result feeds filePathsCallback.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;

    /**
     * Checked in onActivityResult only after the 101 and 102 result codes, so a contact pick
     * ending with either of those never reaches handleContactResult.
     */
    private static final int REQUEST_CODE_PICK_CONTACT = 10;

    /**
     * JS bridge callback saved by the selectContact handler and answered by handleContactResult
     * once a valid mobile number is found; it is not cleared afterwards.
     */
    private CallBackFunction contactCallback;

    /**
     * Receiver for page titles supplied by the host through setTitleListener; it may stay null.
     */
    private H5WebView.OnReceiveTitleListener titleListener;

    @Override
    public int getLayoutId() {
        return R.layout.h5_fragment_web_view;
    }

    /**
     * Builds the fragment with url and payType stored in its arguments bundle under those keys.
     */
    public static H5WebViewFragment newInstance(String url, String payType) {
        Bundle args = new Bundle();
        H5WebViewFragment fragment = new H5WebViewFragment();
        args.putString("url", url);
        args.putString("payType", payType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance, but stores no payType key.
     */
    public static H5WebViewFragment newInstanceWithUrl(String url) {
        Bundle args = new Bundle();
        H5WebViewFragment fragment = new H5WebViewFragment();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Nothing is read here without a saved state; when one exists, url, payType and
        // multiSelect are taken from it.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            payType = savedInstanceState.getString("payType");
            multiSelect = savedInstanceState.getBoolean("multiSelect");
        }
    }

    /**
     * Order matters: webView must be found before initWebView and loadUrl use it, and loadUrl acts
     * only when webView is non-null.
     */
    @Override
    public void initView(View view) {
        webView = view.findViewById(R.id.h5_fragment_main_web_view);
        initWebView();
        loadUrl();
    }

    /**
     * Left empty because the page is loaded in initView, not on lazy visibility.
     */
    @Override
    public void onLazyLoad() {

    }

    /**
     * Configures the wrapper inside a Runnable given to post. The setup turns off the error page
     * and top progress and shows a centred progress indicator. It also enables automatic going
     * back, forwards titles, registers the JS handlers, hooks file chooser events and shows a
     * toast when there is no network.
     */
    private void initWebView() {
        post(new Runnable() {
            @Override
            public void run() {
                webView.setErrorPageEnabled(false);
                webView.setTopProgressVisible(false);
                webView.setLoadingIconVisible(false);
                webView.setCenterProgressVisible(true);
                webView.setAutoGoBack(true);
                // Reads titleListener at each title, so a listener set after this setup still
                // receives later titles.
                webView.setOnReceiveTitleListener(new H5WebView.OnReceiveTitleListener() {
                    @Override
                    public void onReceiveTitle(String title) {
                        if (titleListener != null) {
                            titleListener.onReceiveTitle(title);
                        }
                    }
                });

                registerJsHandlers();

                // Single-file requests go to openFileChooser and multi-file requests to
                // openFileChooserMulti; each callback is stored first so handleFileResult or
                // cancelFileChooser can answer it.
                webView.setOnChooseFileListener(new H5WebView.OnChooseFileListener() {
                    @Override
                    public void onChooseFile(ValueCallback<Uri> callback) {
                        filePathCallback = callback;
                        openFileChooser();
                    }

                    @Override
                    public void onChooseFiles(ValueCallback<Uri[]> callback) {
                        filePathsCallback = callback;
                        openFileChooserMulti();
                    }
                });
                // Only the no-network case shows a toast; other load errors produce nothing here
                // because onError is empty.
                webView.setOnErrorListener(new H5WebViewBridgeViewClient.OnErrorListener() {
                    @Override
                    public void onNoNetwork() {
                        showToast("暂无网络");
                    }

                    @Override
                    public void onError(int errorCode) {

                    }
                });
            }
        });
    }

    /**
     * Empty url: shows a toast and loads nothing. PAY_TYPE_TWO: loads with a Referer header set to
     * HttpUrl.getPartnerHomeUrl(). Any other or empty payType gets a plain load, so the three
     * remaining branches behave alike.
     */
    private void loadUrl() {
        if (webView != null) {
            if (TextUtils.isEmpty(url)) {
                showToast("无效地址");
                return;
            }
            Logger.debug("WebView", "Url: " + url);
            if (!TextUtils.isEmpty(payType)) {
                if (TextUtils.equals(H5WebViewActivity.PAY_TYPE_TWO, payType)) {
                    Map<String, String> headers = new HashMap<>();
                    String referer = HttpUrl.getPartnerHomeUrl();
                    headers.put("Referer", referer);
                    webView.loadUrlWithHeaders(url, headers);
                } else if (TextUtils.equals(H5WebViewActivity.PAY_TYPE_ONE, payType)) { // 不需要带Referer
                    webView.loadUrl(url);
                } else {
                    webView.loadUrl(url);
                }
            } else { //不需要添加Referer
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Gate for the single-file chooser: camera and both storage permissions must be held. On grant
     * it runs startImageChooser. On denial it offers the settings screen when the denial is
     * permanent, then always calls cancelFileChooser so the page's file input is not left waiting.
     */
    private void openFileChooser() {
        String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (AndPermission.hasPermissions(this, perms)) {
            startImageChooser();
        } else {
            AndPermission.with(this).runtime()
                    .permission(perms)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            startImageChooser();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // Storage permission are not allowed.
                            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), perms)) {
                                showSettingsDialog("无法拍照,请开启拍照权限及存储卡权限", new BaseFragmentDialog.OnActionListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View view) {
                                        AndPermission.with(getActivity())
                                                .runtime()
                                                .setting()
                                                .start(10000);
                                    }
                                }, new BaseFragmentDialog.OnActionListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View view) {

                                    }
                                });
                            }
                            cancelFileChooser();
                        }
                    })
                    .start();
        }
    }

    /**
     * Same gate as openFileChooser but for the multi-file path, with the permission list narrowed
     * on Android 13+ and a rationale step that continues the request at once without showing
     * anything.
     */
    private void openFileChooserMulti() {
        // Android 13+ grants no storage permission; the gallery pick and the cache-dir photo need none
        String[] perms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.CAMERA} : new String[]{
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (AndPermission.hasPermissions(this, perms)) {
            startImageChooserWithFile();
        } else {
            AndPermission.with(this).runtime()
                    .permission(perms)
                    .rationale(new Rationale<List<String>>() {
                        @Override
                        public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                            executor.execute();
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            startImageChooserWithFile();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // Storage permission are not allowed.
                            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), perms)) {
                                showSettingsDialog("无法拍照,请开启拍照权限及存储卡权限", new BaseFragmentDialog.OnActionListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View view) {
                                        AndPermission.with(getActivity())
                                                .runtime()
                                                .setting()
                                                .start(10000);
                                    }
                                }, new BaseFragmentDialog.OnActionListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View view) {

                                    }
                                });
                            }
                            // Runs on every denial, permanent or not, and releases the multi-file
                            // callback with null.
                            cancelFileChooser();
                        }
                    })
                    .start();
        }
    }

    /**
     * Each registered name is a JS bridge route, and the page's JSON is bound to the generic type
     * given to JsCallBack. Only selectContact, later through contactCallback, and getTokenFromApp
     * ever reply; the other handlers act without answering.
     */
    private void registerJsHandlers() {
        // Treats any native action string as a phone number to confirm and dial; returning true
        // marks the action as handled.
        webView.setNativeActionHandler(new NativeDoActionHandler() {
            @Override
            public boolean handleAction(Context context, String action) {
                showCallPhoneDialog(action);
                return true;
            }
        });
        webView.registerJsHandler("selectContact", new JsCallBack<String>() {
            @Override
            public void handler(String routerName, String data, CallBackFunction function) {
                // Saved before the picker opens because the answer comes back later through
                // onActivityResult; a second call replaces the earlier callback.
                contactCallback = function;
                pickContact();
            }
        });
        webView.registerJsHandler("openNewWindow", new JsCallBack<JsParamsBaseModel<JsOpenNewWindowEntity>>() {
            @Override
            public void handler(String routerName, JsParamsBaseModel<JsOpenNewWindowEntity> data, CallBackFunction function) {
                // A null param does nothing. Otherwise a new H5WebViewActivity opens; the flag
                // after the back URL is true when the title is null or empty, and a later flag is
                // true when a back URL is present. For example, an empty title with a non-empty
                // backUrl sets both.
                JsOpenNewWindowEntity openNewWindowEntity = data.getParam();
                if (openNewWindowEntity != null) {
                    String title = openNewWindowEntity.getTitle();
                    String url = openNewWindowEntity.getUrl();
                    String startColor = openNewWindowEntity.getStartColor();
                    String endColor = openNewWindowEntity.getEndColor();
                    String toolbarActionUrl = openNewWindowEntity.getBackUrl();
                    boolean isReload = openNewWindowEntity.isReload();
                    H5WebViewActivity.startWithOptions(getActivity(), url, title, false, toolbarActionUrl, title==null || title.length() == 0, true, toolbarActionUrl!=null && toolbarActionUrl.length() > 0, isReload);
                }
            }
        });
        webView.registerJsHandler("closeWindow", new JsCallBack<JsParamsBaseModel<JsCloseWindowEntity>>() {
            @Override
            public void handler(String routerName, JsParamsBaseModel<JsCloseWindowEntity> data, CallBackFunction function) {
                // Every branch finishes the host activity; source "1" first posts a
                // CommunityRefreshEvent on the default EventBus, before finish is called.
                if (data == null || data.getParam() == null) {
                    getActivity().finish();
                } else {
                    if (!TextUtils.isEmpty(data.getParam().getSource())) {
                        if (TextUtils.equals("1", data.getParam().getSource())) {
                            EventBus.getDefault().post(new CommunityRefreshEvent());
                            getActivity().finish();
                        } else {
                            getActivity().finish();
                        }
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });
        webView.registerJsHandler("goBack", new JsCallBack<String>() {
            @Override
            public void handler(String routerName, String data, CallBackFunction function) {
                // Delegates to the host activity's back handling rather than to the web history.
                getActivity().onBackPressed();
            }
        });
        webView.registerJsHandler("getTokenFromApp", new JsCallBack<String>() {
            @Override
            public void handler(String routerName, String data, CallBackFunction function) {
                // Only the app's own pages get the token; any other page is answered as for a signed-out user
                String page = webView.getWebView().getUrl();
                String token = page != null && page.startsWith(HttpUrl.H5_URL) ? UserManager.getToken() : null;
                // The reply is always code "0" with "success"; a page outside H5_URL gets a null
                // token inside the same reply.
                function.onCallBack(JsonUtils.toJson(new JsResponseEntity("0", "success", new JsAppTokenEntity(token))));
            }
        });

        webView.registerJsHandler("saveImgToApp", new JsCallBack<JsParamsBaseModel<JsSaveImgEntity>>() {
            @Override
            public void handler(String routerName, JsParamsBaseModel<JsSaveImgEntity> data, CallBackFunction function) {
                // No reply is sent to the page, and a missing param is ignored.
                if (data != null && data.getParam() != null) {
                    ImageUtils.saveImage(data.getParam().getUrl());
                }
            }
        });

        webView.registerJsHandler("doPay", new JsCallBack<JsParamsBaseModel<JsPayEntity>>() {
            @Override
            public void handler(String routerName, JsParamsBaseModel<JsPayEntity> data, CallBackFunction function) {
                // Requires a non-empty payUrl. The loading dialog shown here is dismissed in
                // onResume when this fragment returns to the foreground. PAY_TYPE_ONE opens payUrl
                // with ACTION_VIEW from the top activity so another app can handle it; any other
                // type opens the /h5/activity route without a toolbar and passes the type on.
                if (data != null && data.getParam() != null) {
                    String payUrl = data.getParam().getPayUrl();
                    if (!TextUtils.isEmpty(payUrl)) {
                        getLoadingDialog().show();
                        if (TextUtils.equals(H5WebViewActivity.PAY_TYPE_ONE, data.getParam().getType())) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri url = Uri.parse(payUrl);
                            intent.setData(url);
                            ActManager.getTopActivity().startActivity(intent);
                        } else {
                            ARouter.getInstance()
                                    .build("/h5/activity")
                                    .withBoolean("ShowToolbar", false)
                                    .withString("Url", payUrl)
                                    .withString("payType", data.getParam().getType())
                                    .navigation();
                        }
                    }
                }
            }
        });
        webView.registerJsHandler("openBrowser", new JsCallBack<JsParamsBaseModel<JsBrowserParamsEntity>>() {
            @Override
            public void handler(String routerName, JsParamsBaseModel<JsBrowserParamsEntity> entity, CallBackFunction function) {
                // A missing entity, param or URL is ignored without a reply.
                if (entity == null || entity.getParam() == null || entity.getParam().getUrl() == null) {
                    return;
                }
                IntentUtils.openBrowser(getContext(), entity.getParam().getUrl());
            }
        });
    }

    /**
     * Opens the system contact picker once READ_CONTACTS and GET_ACCOUNTS are both held, asking
     * for them if needed. On denial the stored page callback receives nothing, and a settings
     * shortcut is offered for a permanent denial.
     */
    private void pickContact() {
        if (AndPermission.hasPermissions(this, Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS)) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
        } else {
            AndPermission.with(this).runtime().permission(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    if (AndPermission.hasAlwaysDeniedPermission(getActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS})) {
                        showSettingsDialog("无法读取联系人,请先开启读取联系人权限", new BaseFragmentDialog.OnActionListener() {
                            @Override
                            public void onClick(Dialog dialog, View view) {
                                AndPermission.with(getActivity())
                                        .runtime()
                                        .setting()
                                        .start(10000);
                            }
                        }, new BaseFragmentDialog.OnActionListener() {
                            @Override
                            public void onClick(Dialog dialog, View view) {

                            }
                        });
                    }
                }
            }).rationale(new Rationale<List<String>>() {
                @Override
                public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                    // Continues the permission request at once, without showing a rationale.
                    executor.execute();
                }
            }).start();
        }
    }

    /**
     * Builds a chooser whose main option is the gallery pick and whose extra option is the camera,
     * which writes to a new timestamped file under AppDirUtils.getCameraPath(). On Android N and
     * above the camera gets a FileProvider content URI with read permission granted, because file
     * URIs cannot be shared across apps there. Below N it gets a URI parsed from the bare path.
     */
    private void startImageChooser() {
        Intent galleryIntent = new Intent();
        galleryIntent.setAction(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");

        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);

        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        String path = AppDirUtils.getCameraPath();

        imageFile = new File(path, System.currentTimeMillis() + ".jpg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile throws IllegalArgumentException when no provider matches this
            // authority or the file lies outside its configured paths.
            String authority = "com.peltavan.loan.h5";
            imageUri = androidx.core.content.FileProvider.getUriForFile(getContext().getApplicationContext(), authority, imageFile);
        } else {
            imageUri = Uri.parse(imageFile.getPath());
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);


        //把摄像的意图和相册的意图关连在一起, 后面是标题
        Intent chooser = Intent.createChooser(galleryIntent, "选择图片");

        chooser.putExtra(Intent.EXTRA_INTENT, galleryIntent);

        // Initial intents appear beside the gallery targets, giving the user one list for both
        // sources.
        chooser.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                new Intent[]{
                        cameraIntent
                }
        );
        chooser.putExtra(Intent.EXTRA_TITLE, "选择图片");
        // The result comes back to onActivityResult under REQUEST_CODE_CHOOSE_FILE.
        startActivityForResult(chooser, REQUEST_CODE_CHOOSE_FILE);
    }

    /**
     * Variant used by the multi-file path. It creates the output file up front and uses
     * packageName + ".fileProvider" as the authority. imageUri stays a plain path URI, while the
     * camera receives a content URI on N+ or a file URI below N.
     */
    private void startImageChooserWithFile() {
        Intent galleryIntent = new Intent();
        galleryIntent.setAction(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");

        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);

        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        String path = AppDirUtils.getCameraPath();
        imageFile = new File(path, System.currentTimeMillis() + ".jpg");
        if (!imageFile.exists()) {
            try {
                // A creation failure is only printed; the chooser still starts.
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = getContext().getApplicationContext().getPackageName() + ".fileProvider";
            Uri photoUri = androidx.core.content.FileProvider.getUriForFile(getContext().getApplicationContext(), authority, imageFile);
            imageUri = Uri.parse(imageFile.getPath());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            imageUri = Uri.parse(imageFile.getPath());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        }

        //把摄像的意图和相册的意图关连在一起, 后面是标题
        Intent chooser = Intent.createChooser(galleryIntent, "选择图片");

        chooser.putExtra(Intent.EXTRA_INTENT, galleryIntent);

        chooser.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                new Intent[]{
                        cameraIntent
                }
        );
        chooser.putExtra(Intent.EXTRA_TITLE, "选择图片");
        // The result comes back under REQUEST_CODE_TAKE_PHOTO.
        startActivityForResult(chooser, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * Answers whichever WebView callbacks are pending and nulls them so none is answered twice:
     * the multi-file callback gets null and the single one gets Uri.EMPTY. It does nothing when
     * neither is pending.
     */
    public void cancelFileChooser() {
        if (filePathsCallback != null) {
            filePathsCallback.onReceiveValue(null);
            filePathsCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(Uri.EMPTY);
            filePathCallback = null;
        }

    }

    /**
     * Calls the wrapper's goBack() and returns its boolean; returns false before webView is set.
     */
    public boolean canGoBack() {
        if (webView != null) {
            return webView.goBack();
        }
        return false;
    }

    /**
     * With more than one history entry the current page is reloaded; with one or no entry the
     * original url is loaded again, so a list of size 1 leads to loadUrl(url).
     */
    public void goBack() {
        if (webView != null && webView.getWebView() != null) {
            WebBackForwardList webBackForwardList = webView.getWebView().copyBackForwardList();
            if (webBackForwardList != null && webBackForwardList.getSize() > 1) {
                webView.reload();
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Routing order: result codes 101 and 102 take precedence over any request code, then comes
     * the contact request, and everything else, including cancelled file picks, goes to
     * handleFileResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code 101 returns to the page, 102 stops loading
        if (resultCode == 101) {
            goBack();
            return;
        } else if (resultCode == 102) {
            webView.stopLoading();
            return;
        } else if (requestCode == REQUEST_CODE_PICK_CONTACT) {
            // A cancelled pick also lands here with a null intent; the resulting exception is
            // caught inside handleContactResult.
            handleContactResult(data);
            return;
        }
        handleFileResult(requestCode, resultCode, data);
    }

    /**
     * Closes the loading dialog that doPay shows before leaving for the payment screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getLoadingDialog().dismiss();
    }

    /**
     * Asks for confirmation before dialling phoneNum. Touching outside cancels, and the dial
     * button dismisses the dialog before calling IntentUtils.callPhone.
     */
    private void showCallPhoneDialog(final String phoneNum) {
        final CommonDialog callDialog = new CommonDialog();
        callDialog.setTitle("是否拨打").setContent(phoneNum).setCancelableOutside(true)
                .setNegativeButton("取消", new BaseFragmentDialog.OnActionListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        callDialog.dismissDialog();
                    }
                })
                .setPositiveButton("拨打", new BaseFragmentDialog.OnActionListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        callDialog.dismissDialog();
                        IntentUtils.callPhone(getActivity(), phoneNum);
                    }
                })
                .apply();
        callDialog.showDialog(getChildFragmentManager());
    }

    /**
     * For RESULT_OK the URI source is tried in order: the intent's single data URI, then its
     * ClipData items, then the camera file turned into a content URI. Any other result code
     * cancels both pending callbacks. An OK result with an unknown request code is ignored.
     */
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_FILE) {
                // No pending callback means the page already got its answer, so nothing is sent.
                if (filePathCallback == null) {
                    return;
                }
                Uri uri = data == null ? null : data.getData();
                if (uri != null) {
                    filePathCallback.onReceiveValue(uri);
                    filePathCallback = null;
                    return;
                }
                ClipData clip = data == null ? null : data.getClipData();
                if (clip != null && clip.getItemCount() > 0) {
                    Uri[] uris = new Uri[clip.getItemCount()];
                    for (int ii = 0; ii < clip.getItemCount(); ii++) {
                        uris[ii] = clip.getItemAt(ii).getUri();
                    }
                    // The single-file callback takes one Uri, so only the first of several clip
                    // items is delivered; for example, three picked images yield uris[0].
                    filePathCallback.onReceiveValue(uris[0]);
                    filePathCallback = null;
                    return;
                }

                try {
                    // Reached when the intent carried no data; if getUriForFile fails, the page is
                    // answered with Uri.EMPTY instead.
                    String authority = BaseApplication.getContext().getPackageName() + ".fileProvider";
                    Uri photoUri = androidx.core.content.FileProvider.getUriForFile(getContext().getApplicationContext(), authority, imageFile);

                    filePathCallback.onReceiveValue(photoUri);
                    filePathCallback = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    filePathCallback.onReceiveValue(Uri.EMPTY);
                    filePathCallback = null;
                }
                return;
            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                if (filePathsCallback == null) {
                    return;
                }
                Uri uri = data == null ? null : data.getData();
                if (uri != null) {
                    // The multi-file callback always receives an array, so a lone URI is wrapped
                    // as a one-element array.
                    filePathsCallback.onReceiveValue(new Uri[]{uri});
                    filePathsCallback = null;
                    return;
                }
                ClipData clip = data == null ? null : data.getClipData();
                if (clip != null && clip.getItemCount() > 0) {
                    Uri[] uris = new Uri[clip.getItemCount()];
                    for (int ii = 0; ii < clip.getItemCount(); ii++) {
                        uris[ii] = clip.getItemAt(ii).getUri();
                    }
                    // All clip items are passed on; for example, three picks give an array of
                    // length three.
                    filePathsCallback.onReceiveValue(uris);
                    filePathsCallback = null;
                    return;
                }

                try {
                    String authority = BaseApplication.getContext().getPackageName() + ".fileProvider";
                    Uri photoUri = androidx.core.content.FileProvider.getUriForFile(getContext().getApplicationContext(), authority, imageFile);
                    filePathsCallback.onReceiveValue(new Uri[]{photoUri});
                    filePathsCallback = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null value tells the WebView that the choice was cancelled.
                    filePathsCallback.onReceiveValue(null);
                    filePathsCallback = null;
                }
                return;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            cancelFileChooser();
        } else {
            cancelFileChooser();
        }
    }

    private void handleContactResult(Intent data) {
        try {
            ContentResolver contentResolver = getActivity().getContentResolver();
            Uri contactData = data.getData();
            // Reads the picked contact row; only its display name and _ID columns are used,
            // through the Phone column constants that share those names.
            @SuppressWarnings("deprecation")
            Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);
            // moveToFirst runs before the count check; an empty cursor leads to the permission
            // toast.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                String contactName = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                if (contactName != null) {
                    contactName = contactName.trim();
                }
                String contactId = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                // Phone rows of this contact, matched on CONTACT_ID.
                Cursor phones = contentResolver
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ?", new String[]{String.valueOf(contactId)}, null);
                String contactNumber = "";
                // Each number is normalised, and the loop stops at the first one that fits the
                // mobile pattern. If none fits, the last row's normalised number remains, or ""
                // when there are no rows.
                while (phones != null && !phones.isClosed() && phones.moveToNext()) {
                    contactNumber = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // 处理 +86 数字
                    if (contactNumber != null) {
                        contactNumber = contactNumber.trim();
                        // The "86" test runs before the "+86" test, and "+86…" does not start with
                        // "86", so each form is stripped by its own test. For example, "+86
                        // 138-0013-8000" becomes " 138-0013-8000", then "13800138000" once spaces
                        // and dashes are removed.
                        if (contactNumber.startsWith("86")) {
                            contactNumber = contactNumber.substring(2, contactNumber.length());
                        }
                        if (contactNumber.startsWith("+86")) {
                            contactNumber = contactNumber.substring(3, contactNumber.length());
                        }

                        //去除空格
                        contactNumber = contactNumber.replaceAll(" ", "");
                        //去除"-"
                        contactNumber = contactNumber.replaceAll("-", "");

                        // Eleven digits: 1, then a digit from 3 to 9, then nine more digits.
                        if (Pattern.matches("^(1[3-9])\\d{9}$", contactNumber)) {
                            break;
                        }
                    }
                }

                // 处理+86数字
                if (contactNumber == null) {
                    // A null number, from a phone row without a value, gets the same toast as an
                    // invalid one.
                    showToast("联系人联系方式必须为手机号，请重新选择");
                    return;
                }
                // The same normalisation runs again on the chosen number; it leaves an already
                // matched number unchanged, so one final pattern check covers both the matched and
                // the fallback case.
                if (contactNumber.startsWith("86")) {
                    contactNumber = contactNumber.substring(2, contactNumber.length());
                }
                if (contactNumber.startsWith("+86")) {
                    contactNumber = contactNumber.substring(3, contactNumber.length());
                }

                //去除空格
                contactNumber = contactNumber.replaceAll(" ", "");
                //去除"-"
                contactNumber = contactNumber.replaceAll("-", "");

                // A fallback number that is not a mobile number, including "", stops here with a
                // toast and no reply to the page.
                if (!Pattern.matches("^(1[3-9])\\d{9}$", contactNumber)) {
                    showToast("联系人联系方式必须为手机号，请重新选择");
                    return;
                }
                Logger.debug(TAG, "选择联系人成功");
                if (contactCallback != null) {
                    // Replies with code "0", the trimmed name and the normalised number, for
                    // example 13800138000.
                    contactCallback.onCallBack(JsonUtils.toJson(new JsResponseEntity("0", "success", new JsContactEntity(contactName, contactNumber))));
                }

                // Closes the phone cursor once the reply has been sent.
                if (phones != null && !phones.isClosed()) {
                    phones.close();
                }
            } else {
                showToast("无法选择联系人，请开启通讯录权限");
            }
        } catch (Exception e) {
            // Any failure, such as a null intent or a missing column, is printed and the page gets
            // no reply.
            e.printStackTrace();
        }
    }

    /**
     * Two-button dialog: each button dismisses the dialog first and then calls its listener when
     * one is given, so either listener may be null.
     */
    private void showSettingsDialog(String message, BaseFragmentDialog.OnActionListener confirmListener, final BaseFragmentDialog.OnActionListener cancelListener) {
        BaseFragmentDialog dialog = new BaseFragmentDialog();
        dialog.builder()
                .setMessage(message)
                .setNegativeButton("取消", new BaseFragmentDialog.OnActionListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, view);
                        }
                    }
                })
                .setPositiveButton("设置", new BaseFragmentDialog.OnActionListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        if (confirmListener != null) {
                            confirmListener.onClick(dialog, view);
                        }
                    }
                })
                .apply();
        dialog.showDialog(getChildFragmentManager());
    }

    /**
     * May be called before or after initView, since the title callback reads this field on each
     * title.
     */
    public void setTitleListener(H5WebView.OnReceiveTitleListener titleListener) {
        this.titleListener = titleListener;
    }

}
