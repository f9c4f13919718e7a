package com.peltavan.loan.base.lib.permissions.checker;

/**
 * A probe that tries what a permission allows: true only when it really works.
 */
public interface PermissionTest {

    boolean hasPermission() throws Throwable;
}
