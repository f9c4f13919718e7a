/*
 * Drives an in-app upgrade. A caller gives the single shared instance an AppUpgradeInfo and
 * optional button texts, then calls checkUpgrade, which compares the two version strings and shows
 * a CommonDialog if the new one is higher. Pressing upgrade either opens the URL in a browser or
 * downloads the APK with OkHttp. The APK is streamed to a file while throttled progress is posted
 * through platform.execute into the same dialog, and the install is then requested through
 * AndPermission. The dialog, apkFile and upgradeInfo fields are shared between the dialog handlers
 * and the download callbacks, so setUpgradeInfo must come before checkUpgrade.
 */
package com.peltavan.loan.base.lib.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elroza.andlib.x.BaseApplication;
import com.elroza.andlib.x.api.platform.Platform;
import com.elroza.andlib.x.log.Logger;
import com.elroza.andlib.x.utils.ActManager;
import com.elroza.andlib.x.utils.AppDirUtils;
import com.elroza.andlib.x.utils.Toaster;
import com.elroza.andlib.x.widgets.BaseFragmentDialog;
import com.peltavan.loan.base.lib.utis.IntentUtils;
import com.peltavan.loan.base.lib.widgets.CommonDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 快速接入App版本更新服务
 */

public final class AppUpgradeManager {

    /**
     * Runs the runnables that touch the dialog or the progress listener, so those updates are
     * handed off rather than run directly on the OkHttp or stream-reading thread.
     */
    public static final Platform platform = Platform.get();


    /**
     * Created lazily by getInstance; every caller shares its upgradeInfo, button texts and dialog.
     */
    private static AppUpgradeManager instance;

    /**
     * When set, checkVersion shows noUpgradeTip as a toast if there is nothing newer; when clear,
     * a no-update result is silent.
     */
    private boolean hasUpdate;
    private boolean enabled = true;//默认为true
    /**
     * Button labels; null means showUpgradeDialog fills in a default label, and that default then
     * stays in the field for later dialogs.
     */
    private String upgradeButtonText;
    private String forceButtonText;
    private String cancelButtonText;
    /**
     * Source of the versions, URL, flags and dialog texts; checkUpgrade does nothing while it is
     * null.
     */
    AppUpgradeInfo upgradeInfo;


    public void setUpgradeButtonText(String upgradeButtonText) {
        this.upgradeButtonText = upgradeButtonText;
    }

    public void setForceButtonText(String forceButtonText) {
        this.forceButtonText = forceButtonText;
    }

    private AppUpgradeManager() {
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from creating two managers.
     */
    public static AppUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (AppUpgradeManager.class) {
                if (instance == null) {
                    instance = new AppUpgradeManager();
                }
            }
        }
        return instance;
    }

    public boolean getHasUpdate() {
        return hasUpdate;
    }

    /**
     * Entry point after setUpgradeInfo; a null info returns without any dialog or toast.
     */
    public void checkUpgrade() {
        if (upgradeInfo == null) {
            return;
        }
        checkVersion();
    }

    /**
     * Called from the dialog buttons, which leave the dialog open so download progress can be
     * written into it. If apkInnerUpgrade and webBrowserUpgrade are both false, pressing the
     * button does nothing.
     */
    private void startUpgrade() {
        if (upgradeInfo.apkInnerUpgrade()) {//app 内部更新
            downloadApk();
        } else {//app 外部更新
            if (upgradeInfo.webBrowserUpgrade()) {
                IntentUtils.openBrowser(ActManager.getTopActivity(), upgradeInfo.appUpgradeUrl());
            }
        }
    }



    /**
     * 检测版本是否更新
     */
    private void checkVersion() {
        // An empty current version ends the check silently, even when hasUpdate is set.
        String oldVersion = upgradeInfo.oldVersion();//旧版本
        String newVersion = upgradeInfo.newVersion();
        if (oldVersion == null || oldVersion.length() == 0) {//旧版本为空
            return;
        }
        /**************************************检测新版本中**********************************/
        if (newVersion == null || newVersion.length() == 0) {//最新版本号为空
            // A missing new version counts as no update; the toast appears only with hasUpdate
            // set.
            if (getHasUpdate()) {
                Toaster.showShortToast(upgradeInfo.noUpgradeTip());
            }
            return;
        }
        /**************************************检测新版本中**********************************/
        //比较版本: 去掉点后按整数比较, 两个版本号的长度必须一致
        String oldDigits = oldVersion.replaceAll("\\.", "");
        String newDigits = newVersion.replaceAll("\\.", "");
        // Example: 1.3.6 and 1.4.6 become 136 and 146, and 136 < 146 opens the dialog. Equal
        // lengths matter because 1.10.0 against 1.9.9 gives 1100 against 199. Anything other than
        // digits left after removing the dots makes parseInt throw NumberFormatException.
        int oldNumber = Integer.parseInt(oldDigits);
        int newNumber = Integer.parseInt(newDigits);
        // Only a strictly higher new number opens the dialog; an equal or lower one takes the
        // no-update path.
        if (oldNumber < newNumber) {//更新
            showUpgradeDialog(upgradeInfo.forceUpgrade());
        } else {//不更新
            if (getHasUpdate()) {
                Toaster.showShortToast(upgradeInfo.noUpgradeTip());
            }
        }
    }


    /**
     * Set by the download callback once the file is written, and read later by the install button
     * handler; null until a download succeeds.
     */
    File apkFile;

    /**
     * 下载APK
     */
    private void downloadApk() {
        // Downloads from the same appUpgradeUrl that the browser path would open.
        downloadFromUrl(upgradeInfo.appUpgradeUrl());
    }

    /**
     * 从指定地址下载APK, 并在对话框中显示下载进度
     *
     * @param url 下载地址
     */
    final void downloadFromUrl(String url) {
        // Each call builds a new task and a new OkHttp client, so a retry starts a fresh request
        // from the first byte.
        DownloadTask task = new DownloadTask();
        task.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(float total, float current) {
                // Progress is written into the upgrade dialog only while it is showing, and
                // updates are dropped once it is dismissed. Example: 512 of 2048 bytes shows the
                // downloading tip followed by 25.00%.
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    String downloadingContentTip = upgradeInfo.downloadingContentTip();
                    if (downloadingContentTip == null) {
                        downloadingContentTip = "升级中,请稍等...";
                    }
                    dialog.setContent(downloadingContentTip
                            + String.format("%.2f", current / total * 100.0F) + "%");
                    dialog.apply();
                }
            }
        });
        // Saves into the app download directory as the top activity's package name plus
        // -upgrade.apk, so each download replaces the previous file.
        task.startDownload(url, AppDirUtils.getDownloadPath(),
                ActManager.getTopActivity().getPackageName().concat("-upgrade.apk"));
    }


    CommonDialog dialog;

    /**
     * 显示App更新的Dialog
     *
     * @param forceUpdate 是否强制更新
     */
    private void showUpgradeDialog(boolean forceUpdate) {
        // Returns while an earlier dialog is still added, so repeated checkUpgrade calls do not
        // stack dialogs.
        if (dialog != null && dialog.isAdded()) {//已在显示
            return;
        }
        // A new CommonDialog is built for each showing and replaces the field that the progress,
        // failure and success handlers write into.
        dialog = new CommonDialog();
        String upgradeContent = upgradeInfo.upgradeContent();
        if (upgradeContent == null) {
            upgradeContent = "";
        }
        dialog.setContent(upgradeContent);
        dialog.setContentVisible(true);
        // Forced upgrade: back press and outside touch cannot close the dialog, and its only
        // button starts the upgrade.
        if (forceUpdate) {
            dialog.setCancelable(false);
            dialog.setCancelableOutside(false);
            dialog.setTitleVisible(false);
            dialog.setSingleButtonVisible(true);
            if (forceButtonText == null) {
                forceButtonText = "立即升级";
            }
            dialog.setSingleButton(forceButtonText, new BaseFragmentDialog.OnActionListener() {
                @Override
                public void onClick(Dialog dialog, View item) {
                    startUpgrade();
                }
            });
        } else {
            // Optional upgrade: two buttons, where the negative one dismisses through the outer
            // dialog field rather than through the Dialog passed to the listener.
            dialog.setCancelable(true);
            dialog.setTitleVisible(false);
            dialog.setDoubleButtonVisible(true);
            if (upgradeButtonText == null) {
                upgradeButtonText = "升级";
            }
            dialog.setPositiveButton(upgradeButtonText, new BaseFragmentDialog.OnActionListener() {
                @Override
                public void onClick(Dialog dialog, View item) {
                    startUpgrade();
                }
            });
            if (cancelButtonText == null) {
                cancelButtonText = "取消";
            }
            dialog.setNegativeButton(cancelButtonText, new BaseFragmentDialog.OnActionListener() {
                @Override
                public void onClick(Dialog dialog, View item) {
                    AppUpgradeManager.this.dialog.dismissDialog();
                }
            });
        }
        // Requires the top activity to be a FragmentActivity; any other activity makes this cast
        // throw ClassCastException.
        dialog.showDialog(((FragmentActivity) ActManager.getTopActivity()).getSupportFragmentManager());
    }

    public void setUpgradeInfo(AppUpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    private void installApk(File apkFile) {
        if (apkFile == null) {
            return;
        }
        // Starts the install request for the downloaded file through AndPermission, using the
        // application context.
        AndPermission.with(BaseApplication.getContext())
                .install()
                .file(apkFile)
                .onGranted(new Action<File>() {
                    @Override
                    public void onAction(File data) {
                    }
                })
                .onDenied(new Action<File>() {
                    @Override
                    public void onAction(File data) {
                    }
                })
                .rationale(new Rationale<File>() {
                    // The rationale callback continues at once, so no explanation is shown before
                    // the install step.
                    @Override
                    public void showRationale(Context context, File data, RequestExecutor executor) {
                        // 这是回调，在回调这里让执行就行了。
                        executor.execute();
                    }
                })
                .start();

    }


    private void onApkReady(File apk) {

    }

    /**
     * Holds one download: the listener is set first, then startDownload enqueues an asynchronous
     * GET whose result arrives on OkHttp's callback thread.
     */
    class DownloadTask {
        ProgressListener progressListener;

        public void setProgressListener(ProgressListener listener) {
            this.progressListener = listener;
        }

        public void startDownload(final String url, final String fileDirPath, final String fileName) {
            Logger.debug("AppUpgrade", url);
            // 35-second connect, read and write timeouts; a timeout reaches onFailure like any
            // other I/O error.
            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(35, TimeUnit.SECONDS)
                    .readTimeout(35, TimeUnit.SECONDS)
                    .writeTimeout(35, TimeUnit.SECONDS)
                    .build();
            Call call = okHttpClient.newCall(new Request.Builder().url(url).get().build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, IOException e) {
                    // Every failure reaches this handler, including an HTTP error or an exception
                    // thrown inside onResponse, and the handler switches the dialog into a retry
                    // state.
                    Logger.debug("AppUpgrade", "下载失败: " + e.getMessage());
                    //错误处理  可以选择重试

                    platform.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Changes only a dialog that is still showing; if the user
                                    // dismissed it, a failure leaves only the log line.
                                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                                        String onFailedTip = upgradeInfo.onFailedTip();
                                        if (onFailedTip == null) {
                                            onFailedTip = "下载失败,是否重新下载?";
                                        }
                                        dialog.setContent(onFailedTip);
                                        if (upgradeInfo.forceUpgrade()) {
                                            String onRetryTip = upgradeInfo.onRetryTip();
                                            if (onRetryTip == null) {
                                                onRetryTip = "重新下载";
                                            }
                                            // Retry restarts downloadFromUrl with the same URL and
                                            // then replaces the button with an inert downloading
                                            // label, so further taps do nothing until the next
                                            // result rewrites the button.
                                            dialog.setSingleButton(onRetryTip, new BaseFragmentDialog.OnActionListener() {
                                                @Override
                                                public void onClick(Dialog dialog, View item) {
                                                    downloadFromUrl(url);
                                                    String downloadingContentTip = upgradeInfo.downloadingContentTip();
                                                    if (downloadingContentTip == null) {
                                                        downloadingContentTip = "升级中,请稍等...";
                                                    }
                                                    AppUpgradeManager.this.dialog.setContent(downloadingContentTip);
                                                    String onDownloadingTip = upgradeInfo.onDownloadingTip();
                                                    if (onDownloadingTip == null) {
                                                        onDownloadingTip = "升级中";
                                                    }
                                                    AppUpgradeManager.this.dialog.setSingleButton(onDownloadingTip, new BaseFragmentDialog.OnActionListener() {
                                                        @Override
                                                        public void onClick(Dialog dialog, View item) {

                                                        }
                                                    });
                                                }
                                            });
                                            // apply is called after the setters so the dialog
                                            // already on screen picks up the new text and button.
                                            dialog.apply();
                                        } else {
                                            String onRetryTip = upgradeInfo.onRetryTip();
                                            if (onRetryTip == null) {
                                                onRetryTip = "重新下载";
                                            }
                                            // Optional upgrade keeps the two-button layout and
                                            // reuses the positive button for retry.
                                            dialog.setPositiveButton(onRetryTip, new BaseFragmentDialog.OnActionListener() {
                                                @Override
                                                public void onClick(Dialog dialog, View item) {
                                                    downloadFromUrl(url);
                                                    String downloadingContentTip = upgradeInfo.downloadingContentTip();
                                                    if (downloadingContentTip == null) {
                                                        downloadingContentTip = "升级中,请稍等...";
                                                    }
                                                    AppUpgradeManager.this.dialog.setContent(downloadingContentTip);
                                                    String onDownloadingTip = upgradeInfo.onDownloadingTip();
                                                    if (onDownloadingTip == null) {
                                                        onDownloadingTip = "升级中";
                                                    }
                                                    AppUpgradeManager.this.dialog.setPositiveButton(onDownloadingTip, new BaseFragmentDialog.OnActionListener() {
                                                        @Override
                                                        public void onClick(Dialog dialog, View item) {

                                                        }
                                                    });
                                                }
                                            });
                                            dialog.apply();
                                        }
                                    }
                                }
                            }
                    );
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    FileResponseReaderModel readerModel = null;
                    try {
                        // A non-2xx response closes the body and throws, so the catch below turns
                        // it into the same retry state as a network failure.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("HTTP " + response.code());
                        }
                        readerModel = new FileResponseReaderModel(fileDirPath, fileName);
                        // Passes the reader's progress calls on to this task's listener; the
                        // reader already posts them through platform.execute.
                        readerModel.setProgressListener(new ReaderProgressListener() {
                            @Override
                            public void onProgress(float total, float current) {
                                if (progressListener != null) {
                                    progressListener.onProgress(total, current);
                                }
                            }
                        });
                        // Blocks this callback thread until the whole body is on disk, then stores
                        // the file in the shared field that the install button reads.
                        apkFile = readerModel.saveResponse(response);
                        Logger.debug("AppUpgrade", "下载成功");
                        platform.execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The install request starts immediately, and the dialog
                                        // also offers an install button to start it again.
                                        onApkReady(apkFile);
                                        installApk(apkFile);
                                        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                                            String onSuccessTip = upgradeInfo.onSuccessTip();
                                            if (onSuccessTip == null) {
                                                onSuccessTip = "下载成功,是否立即安装?";
                                            }
                                            dialog.setContent(onSuccessTip);
                                            String onInstallTip = upgradeInfo.onInstallTip();
                                            if (onInstallTip == null) {
                                                onInstallTip = "立即安装";
                                            }
                                            // A forced upgrade uses the single button and an
                                            // optional one uses the positive button, matching the
                                            // layout chosen in showUpgradeDialog.
                                            if (upgradeInfo.forceUpgrade()) {

                                                dialog.setSingleButton(onInstallTip, new BaseFragmentDialog.OnActionListener() {
                                                    @Override
                                                    public void onClick(Dialog dialog, View item) {
                                                        installApk(apkFile);
                                                    }
                                                });
                                            } else {

                                                dialog.setPositiveButton(onInstallTip, new BaseFragmentDialog.OnActionListener() {
                                                    @Override
                                                    public void onClick(Dialog dialog, View item) {
                                                        installApk(apkFile);
                                                    }
                                                });
                                            }
                                            dialog.apply();


                                        }
                                    }
                                }
                        );
                    } catch (Exception e) {
                        // Exceptions that are not IOExceptions are wrapped so that onFailure can
                        // take them.
                        onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                    }
                }
            });
        }
    }

    private CompositeDisposable disposables;

    /**
     * Supplied by the caller. Every text method except noUpgradeTip may return null, and the
     * manager then uses its built-in default text.
     */
    public interface AppUpgradeInfo {
        /**
         * 返回app版本号 例如 1.3.6
         * 长度必须和newVersion方法返回值一致
         */
        String oldVersion();

        /**
         * 返回app最新版本号 例如 1.4.6
         * 长度必须和oldVersion方法返回值一致
         */
        String newVersion();

        /**
         * 应用的下载地址
         */
        String appUpgradeUrl();

        /**
         * 是否apk内部更新
         */
        boolean apkInnerUpgrade();

        /**
         * 是否浏览器更新
         */
        boolean webBrowserUpgrade();


        /**
         * 是否强制更新
         */
        boolean forceUpgrade();

        /**
         * Body text of the upgrade dialog; null shows empty content.
         */
        String upgradeContent();

        String downloadingContentTip();

        String noUpgradeTip();

        String onSuccessTip();

        String onFailedTip();

        String onInstallTip();

        String onRetryTip();

        String onDownloadingTip();


    }

    public interface AppVersionsCallback {
        void onVersionInfo(String title, boolean forceUpgrade, String message, String url);

        void onVersionLoaded(String oldVersionName, String versionName);

        void onComplete();
    }

    /**
     * Receives byte counts as floats, which downloadFromUrl turns into a percentage.
     */
    public interface ProgressListener {
        void onProgress(float total, float current);
    }


    public interface ReaderProgressListener {
        void onProgress(float total, float current);
    }


    /**
     * Writes a response body to directoryPath/fileName and reports progress no more often than
     * updateIntervalMillis allows.
     */
    public final class FileResponseReaderModel {

        private String directoryPath;
        private String fileName;
        /**
         * Minimum time between progress reports: 500 ms by default, while zero or less reports
         * after every chunk read.
         */
        private long updateIntervalMillis = 500;

        public void setUpdateIntervalMillis(long updateIntervalMillis) {
            this.updateIntervalMillis = updateIntervalMillis;
        }

        private ReaderProgressListener progressListener;

        public FileResponseReaderModel(String directoryPath, String fileName) {
            this.directoryPath = directoryPath;
            this.fileName = fileName;
        }

        public void setProgressListener(ReaderProgressListener progressListener) {
            this.progressListener = progressListener;
        }


        private File saveResponseToFile(Response response) throws IOException {
            FileOutputStream fos = null;
            InputStream is = null;
            // Reads 2048 bytes at a time; each read adds to the running sum that is reported as
            // current.
            byte[] buf = new byte[2048];
            try {
                is = response.body().byteStream();
                // contentLength is the total passed with every progress report.
                final long total = response.body().contentLength();
                final File dir = new File(directoryPath);
                // Missing directories are created, and any existing file of the same name is
                // deleted before writing.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                if (file.exists()) {
                    file.delete();
                }
                fos = new FileOutputStream(file);
                long sum = 0;
                int len;
                final long[] lastTick = {System.currentTimeMillis()};
                long updateInterval = this.updateIntervalMillis;
                while ((len = is.read(buf)) != -1) {
                    final long current = sum += len;
                    fos.write(buf, 0, len);
                    if (progressListener != null) {
                        // With the default 500 ms, a fast download of many chunks posts at most
                        // about two reports a second; the timestamp moves only when a report is
                        // posted.
                        if (updateInterval <= 0) {
                            platform.execute(new Runnable() {
                                @Override
                                public void run() {
                                    progressListener.onProgress(total, current);
                                }
                            });
                        } else if (System.currentTimeMillis() - lastTick[0] >= updateInterval) {
                            lastTick[0] = System.currentTimeMillis();
                            platform.execute(new Runnable() {
                                @Override
                                public void run() {
                                    progressListener.onProgress(total, current);
                                }
                            });
                        }
                    }
                }
                // A final total/total report after the loop makes the dialog end at 100.00% even
                // when the last chunks fell inside the throttle window.
                platform.execute(new Runnable() {
                    @Override
                    public void run() {
                        progressListener.onProgress(total, total);
                    }
                });
                fos.flush();
                return file;
            } finally {
                try {
                    // The body and both streams are closed whether writing succeeded or threw, and
                    // errors while closing are swallowed so the original exception is the one that
                    // propagates.
                    response.body().close();
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        public File saveResponse(Response response) throws Exception {
            return saveResponseToFile(response);
        }


    }

}
