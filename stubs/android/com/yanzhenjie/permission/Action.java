// Stand-in for AndPermission 2.x (com.yanzhenjie.permission.Action), written from this app's callers.
package com.yanzhenjie.permission;

/**
 * The answer of a request: the permissions (runtime) or the file (install) it was about.
 */
public interface Action<T> {

    void onAction(T data);
}
