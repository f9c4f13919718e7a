package com.elroza.andlib.x.interfaces;

/**
 * MODE_DARK (3) and MODE_TRANSLUCENT (5) both carry the MODE_LIGHT bit, so testing bit 1 matches
 * all three non-default modes.
 */
public interface StatusBarFlags {

    /**
     * 默认的情况
     */
    int MODE_DEFAULT = 0;

    /**
     * 浅色模式
     * <p>
     * 状态栏显示的文字颜色为浅色，比如【白色】，状态栏背景一般就是深色
     */
    int MODE_LIGHT = 1;

    /**
     * 深色模式
     * <p>
     * 状态栏显示的文字颜色为深色，比如【黑色】，状态栏背景一般就是浅色
     */
    int MODE_DARK = 1 << 1 | MODE_LIGHT;

    /**
     * Translucent 模式
     */
    int MODE_TRANSLUCENT = 1 << 2 | MODE_LIGHT;
}
