// Stand-in for AndPermission 2.x (the install request: file/rationale/onGranted/onDenied/start), written from
// this app's callers (the upgrade flow's installApk).
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands an APK file to the system installer (ACTION_VIEW with the package-archive type, in a new task,
 * read access granted). From Android 7 the file goes as a content uri of the app's own FileProvider (the
 * first provider declared in the manifest that is a FileProvider and covers the file), else as a file
 * uri. When the app may not install packages yet (Android 8+), the rationale is asked first: execute()
 * starts the installer, which then leads the user to the "install unknown apps" switch, cancel() reports
 * onDenied. onGranted gets the file once the installer has been started.
 */
public class InstallRequest {

    private final Context context;
    private File file;
    private Rationale<File> rationale;
    private Action<File> grantedAction;
    private Action<File> deniedAction;

    InstallRequest(Context context) {
        this.context = context;
    }

    public InstallRequest file(File file) {
        this.file = file;
        return this;
    }

    public InstallRequest rationale(Rationale<File> rationale) {
        this.rationale = rationale;
        return this;
    }

    public InstallRequest onGranted(Action<File> granted) {
        this.grantedAction = granted;
        return this;
    }

    public InstallRequest onDenied(Action<File> denied) {
        this.deniedAction = denied;
        return this;
    }

    public void start() {
        boolean allowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || context.getPackageManager().canRequestPackageInstalls();
        if (allowed || rationale == null) {
            install();
            return;
        }
        rationale.showRationale(context, file, new RequestExecutor() {
            @Override
            public void execute() {
                install();
            }

            @Override
            public void cancel() {
                if (deniedAction != null) {
                    deniedAction.onAction(file);
                }
            }
        });
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriOf(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        if (grantedAction != null) {
            grantedAction.onAction(file);
        }
    }

    private Uri uriOf(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
                if (info.providers != null) {
                    for (ProviderInfo provider : info.providers) {
                        try {
                            Class<?> type = Class.forName(provider.name, false, context.getClassLoader());
                            if (FileProvider.class.isAssignableFrom(type)) {
                                return FileProvider.getUriForFile(context, provider.authority.split(";")[0], file);
                            }
                        } catch (ClassNotFoundException | IllegalArgumentException notThisOne) {
                            // not a FileProvider of this app, or the file lies outside its paths
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                // this package is always installed
            }
        }
        return Uri.fromFile(file);
    }
}
