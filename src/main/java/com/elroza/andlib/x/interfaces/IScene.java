package com.elroza.andlib.x.interfaces;

import android.app.Activity;
import android.os.Bundle;

/**
 * 场景，比如用来进行 Activity 之间的转换
 */
public interface IScene {
    /**
     * 开启一个 Activity
     */
    public void startActivity(Class<? extends Activity> activity);

    /**
     * 开启一个带 Bundle 的 Activity
     */
    public void startActivity(Class<? extends Activity> activity, Bundle bundle);

    /**
     * 开启一个需要返回的 Activity
     */
    public void startActivityForResult(Class<? extends Activity> activity, Bundle bundle, Integer requestCode);

    /**
     * 替换当前 Activity
     */

    public void replaceActivity(Class<? extends Activity> activity);

    /**
     * 替换当前 Activity
     */

    public void replaceActivity(Class<? extends Activity> activity, Bundle bundle);

    /**
     * 替换当前 Activity（需要返回结果）
     */

    public void replaceActivityForResult(Class<? extends Activity> activity, Bundle bundle, Integer requestCode);
}
