/*
 * Holds the custom permission name used by the permission request bridge.
 */
package com.peltavan.loanbox;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义权限，供权限请求桥接使用
         */
        public static final String bridge = "com.pinjama.mu.android.andpermission.bridge";
    }
}
