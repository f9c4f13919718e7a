// Stand-in for AndPermission 2.x (com.yanzhenjie.permission.RequestExecutor), written from this app's callers.
package com.yanzhenjie.permission;

/**
 * Handed to a {@link Rationale}: execute() goes on with the request, cancel() ends it as denied.
 */
public interface RequestExecutor {

    void execute();

    void cancel();
}
