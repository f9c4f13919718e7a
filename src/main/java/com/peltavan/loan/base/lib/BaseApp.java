/*
 * Abstract application base; onCreate just calls BaseApplication's onCreate.
 */
package com.peltavan.loan.base.lib;

import com.elroza.andlib.x.BaseApplication;

public abstract class BaseApp extends BaseApplication
{
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
