/*
 * Builds the form maps for the login flow and sends them through LoginApi, which init creates with
 * createService. Each method composes the BaseResp result with handleResponse and applySchedulers,
 * so presenters see the unwrapped payload. login goes to the register endpoint and adds a
 * sourceCode taken from the CommonService found through ARouter.
 */
package com.peltavan.loan.common.model;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elroza.andlib.x.mvp.model.BaseModel;
import com.peltavan.loan.base.lib.entity.UserInfo;
import com.peltavan.loan.base.lib.services.CommonService;
import com.peltavan.loan.common.api.LoginApi;
import com.peltavan.loan.common.contract.LoginContract;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class LoginModel extends BaseModel implements LoginContract.Model {

    /**
     * Null until init runs; every fetch method dereferences it, so init must come first.
     */
    private LoginApi loginApi;

    @Override
    public Observable<String> fetchImageCode(String cellphone) {
        // Sized for its single cellphone entry.
        Map<String, String> param = new HashMap<>(1);
        param.put("cellphone", cellphone);
        return loginApi.getImageCode(param)
                .compose(handleResponse())
                .compose(applySchedulers());
    }

    @Override
    public void init() {
        loginApi = createService(LoginApi.class);
    }

    @Override
    public Observable<Boolean> sendSmsCode(String cellphone, String type, String imgCode) {
        Map<String, String> param = new HashMap<>();
        param.put("type", type);
        param.put("cellphone", cellphone);
        // TextUtils.isEmpty treats null and "" alike, so imgCode is sent only when a non-empty
        // code is given; a first request without one sends just type and cellphone.
        if (!TextUtils.isEmpty(imgCode)) {
            param.put("imgCode", imgCode);
        }
        return loginApi.getSmsCode(param)
                .compose(handleResponse())
                .compose(applySchedulers());
    }

    @Override
    public Observable<UserInfo> login(String cellphone, String code) {
        Map<String, String> param = new HashMap<>();
        param.put("cellphone", cellphone);
        param.put("code", code);
        // Looks up the CommonService registered at /common/service/main on every login and casts
        // it; its source code goes into the form next to cellphone and code.
        CommonService service = (CommonService) ARouter.getInstance().build("/common/service/main").navigation();
        param.put("sourceCode", service.getSourceCode());
        return loginApi.register(param).compose(handleResponse()).compose(applySchedulers());
    }

}
