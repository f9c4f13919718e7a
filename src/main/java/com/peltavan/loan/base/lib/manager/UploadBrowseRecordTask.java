/*
 * Reports a browse record for one platform number to the server and logs the outcome. The request
 * map carries the platform number plus a fixed channel value, and goes through one shared
 * UploadTaskModel that all calls reuse. The caller gets no result back: both success and failure
 * only write a debug log line.
 */
package com.peltavan.loan.base.lib.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.elroza.andlib.x.log.Logger;
import com.peltavan.loan.base.lib.model.UploadTaskModel;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public final class UploadBrowseRecordTask {

    /**
     * Created once when the class loads and shared by every upload call.
     */
    private static final UploadTaskModel uploadTaskModel=new UploadTaskModel();

    @SuppressLint("CheckResult")
    public static void upload(String platformNo){
        // A null or empty platform number sends nothing.
        if (TextUtils.isEmpty(platformNo)) {
            return;
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("platformNo", platformNo);
        // 渠道号
        maps.put("channel", "1");
        // The returned Disposable is dropped, hence the CheckResult suppression, so a request in
        // flight cannot be cancelled from here; there is no retry.
        uploadTaskModel.upload(maps)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.debug("task", "upload record Success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.debug("task", "upload record failed");
                    }
                });

    }

}
