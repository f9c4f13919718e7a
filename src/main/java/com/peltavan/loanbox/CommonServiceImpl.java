/*
 * Hands build-time identifiers and the interceptor's secret to other modules through the
 * CommonService interface, registered under the path in its @Route annotation. The values are
 * constants, so the results are the same whether or not init has been called.
 */
package com.peltavan.loanbox;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.peltavan.loan.base.lib.services.CommonService;

@Route(path = "/common/service/main")
public class CommonServiceImpl implements CommonService {

    private Context context;

    @Override
    public String getSourceCode() {
        return BuildConfig.SOURCE_CODE_VALUE;
    }

    @Override
    public String getAppIdentify() {
        return BuildConfig.APP_KEY;
    }

    @Override
    public String getSecret() {
        return HttpHeaderInterceptor.Constants.SECRET;
    }

    @Override
    public String getChannel() {
        return BuildConfig.CHANNEL;
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
