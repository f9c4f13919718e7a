// Stand-in for AndPermission 2.x (com.yanzhenjie.permission.Rationale), written from this app's callers.
package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Asked before a request that needs an explanation; it must call {@link RequestExecutor#execute()} to go
 * on with the request or {@link RequestExecutor#cancel()} to drop it.
 */
public interface Rationale<T> {

    void showRationale(Context context, T data, RequestExecutor executor);
}
