package com.peltavan.loan.base.lib.services;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * App-wide values the modules read through ARouter ("/common/service/main"); the app implements it.
 */
public interface CommonService extends IProvider {

    String getSourceCode();

    String getAppIdentify();

    String getSecret();

    /**
     * The distribution channel, sent with the upgrade check.
     */
    String getChannel();
}
