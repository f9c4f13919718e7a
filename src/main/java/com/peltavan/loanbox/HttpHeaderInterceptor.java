/*
 * Adds a fixed set of client and device headers to each outgoing OkHttp request and signs it.
 * intercept copies the request and sets headers from Constants. It then gathers client type,
 * timestamp, version, any form fields and a logged-in user's token into one map, sorts it and
 * signs it with SIGN_KEY through HttpSign. The result goes out as the sign header. Most device and
 * app values in Constants are computed once when that class initialises; only the IMEI and network
 * type are looked up on every request.
 */
package com.peltavan.loanbox;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.elroza.andlib.x.BaseApplication;
import com.elroza.andlib.x.api.sign.HttpSign;
import com.elroza.andlib.x.log.Logger;
import com.elroza.andlib.x.utils.AppUtils;
import com.elroza.andlib.x.utils.DevicesUtils;
import com.elroza.andlib.x.utils.NetworkUtils;
import com.peltavan.loan.base.lib.manager.UserManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Http请求头拦截器
 */
public class HttpHeaderInterceptor implements Interceptor {

    private String getDeviceId() {
        return DevicesUtils.getDeviceId(BaseApplication.getContext());
    }


    /**
     * One timestamp string feeds both the timeStamp header and the signature map, so the signed
     * value always equals the value sent in the header.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {

        // 原始请求实例
        Request originalRequest = chain.request();

        // 构建请求TimeStamp
        String timeStamp = "" + System.currentTimeMillis();

        // 构建请求
        // 在请求中添加全局Header信息
        Request.Builder builder = originalRequest.newBuilder();
        // header() replaces any value of the same name already on the original request, so these
        // global values override headers set by the caller.
        builder.header(Constants.ACCEPT, "*/*");
        // 设置请求内容类型默认值
        builder.header(Constants.CONTENT_TYPE, Constants.MediaType.FORM_URLENCODED);
        // 设置IMEI号
        builder.header(Constants.IMEI, Constants.getImei());
        // 设置客户端类型
        builder.header(Constants.CLIENT_TYPE, Constants.CLIENT_TYPE_ANDROID);
        // 设置应用版本号
        builder.header(Constants.CLIENT_VERSION, Constants.APP_VERSION);
        // 构建请求TimeStamp
        builder.header(Constants.TIME_STAMP, timeStamp);
        // 设置设备操作系统版本
        builder.header(Constants.DEVICE_SYSTEM, Constants.DEVICE_OS_VERSION);
        // 设置设备品牌
        builder.header(Constants.DEVICE_BRAND, Constants.DEVICE_BRAND_NAME);
        // 设置网络类型
        builder.header(Constants.NET_TYPE, Constants.getNetType());
        // 设置屏幕宽高像素
        builder.header(Constants.SCREEN_PIXELS, Constants.SCREEN_SIZE);
        // 设置来源代码
        builder.header(Constants.SOURCE_CODE, Constants.SOURCE_CODE_VALUE);
        // 设置应用标识名
        builder.header(Constants.APP_IDENTIFY, Constants.APP_NAME_VALUE);

        // Keeps the original method and body on the rebuilt request, so only headers change.
        builder.method(originalRequest.method(), originalRequest.body());

        //签名参数集合
        Map<String, Object> params = new HashMap<>();
        // Of the headers, only clientType, timeStamp and clientVersion are signed; imei, netType,
        // screenPixels and the others are sent but not covered by the sign.
        params.put(Constants.CLIENT_TYPE, Constants.CLIENT_TYPE_ANDROID);
        params.put(Constants.TIME_STAMP, timeStamp);
        params.put(Constants.CLIENT_VERSION, Constants.APP_VERSION);
        //post请求添加请求体参数
        if (originalRequest.body() instanceof okhttp3.FormBody) {
            // Only url-encoded form bodies add fields; JSON, multipart or a null body add nothing,
            // since instanceof is false for null. A form field named clientType overwrites the
            // value put above, because HashMap keeps the last put per key.
            FormBody originalBody = (FormBody) originalRequest.body();
            if (originalBody != null && originalBody.size() > 0) {
                for (int i = 0; i < originalBody.size(); i++) {
                    params.put(originalBody.name(i), originalBody.value(i));
                }
            }
        }
        //加入登录用户的token
        if (UserManager.isLoggedIn()) {
            String token = UserManager.getToken();
            builder.header(Constants.TOKEN, token);
            params.put(Constants.TOKEN, token);
            Logger.error("TOKEN", "app_token: ***");
        }

        //生成签名
        Logger.error("OkHttp", "签名参数: " + params.keySet());
        // HashMap iteration order is unspecified, so the parameters pass through HttpSign.sort
        // before being signed.
        Map<String, Object> sortParams = HttpSign.sort(params);
        Logger.error("OkHttp", "签名参数排序后: " + sortParams.keySet());
        String sign = HttpSign.sign(sortParams, Constants.SIGN_KEY);
        Logger.error("OkHttp", "签名结果: " + sign);
        builder.header(Constants.SIGN, sign);

        // Hands the signed request to the next link in the chain; any IOException from it reaches
        // the caller unchanged.
        return chain.proceed(builder.build());
    }

    /**
     * Header names and values shared by the interceptor. Several static fields call
     * BaseApplication.getContext during class initialisation, so the application context must
     * already exist when Constants is first touched.
     */
    public static final class Constants {

        /**
         * HTTP请求的默认的Header的key
         */
        public static final String ACCEPT = "accept";
        public static final String CONTENT_TYPE = "Content-Type";
        public static final String CONNECTION = "connection";
        public static final String USER_AGENT = "user-agent";
        public static final String CHARSET = "charset";
        /**
         * 签名
         */
        public static final String SIGN = "sign";
        /**
         * 设备序列号
         */
        public static final String IMEI = "imei";
        /**
         * 时间戳
         */
        public static final String TIME_STAMP = "timeStamp";
        /**
         * 登录凭证
         */
        public static final String TOKEN = "token";
        /**
         * 客户端类型
         */
        public static final String CLIENT_TYPE = "clientType";
        /**
         * 客户端版本号
         */
        public static final String CLIENT_VERSION = "clientVersion";
        /**
         * 设备操作系统版本
         */
        public static final String DEVICE_SYSTEM = "deviceSystem";
        /**
         * 网络类型
         */
        public static final String NET_TYPE = "netType";
        /**
         * 分辨率像素大小
         */
        public static final String SCREEN_PIXELS = "screenPixels";
        /**
         * 设备品牌
         */
        public static final String DEVICE_BRAND = "deviceBrand";
        /**
         * 来源代码
         */
        public static final String SOURCE_CODE = "sourceCode";
        /**
         * 应用包名
         */
        public static final String APP_PACKAGE = "appPackage";
        /**
         * App header name
         */
        public static final String APP_IDENTIFY = "appIdentify";
        /**
         * 签名加密的固定key
         */
        public static final String SIGN_KEY = "YOUR_SIGN_KEY";
        /**
         * Filled from getSecret when Constants initialises; CommonServiceImpl.getSecret returns
         * this field to other modules.
         */
        public static final String SECRET = getSecret();
        /**
         * 客户端类型:Android
         */
        public static final String CLIENT_TYPE_ANDROID = "2";
        /**
         * 来源代码的默认值
         */
        public static final String SOURCE_CODE_VALUE = "100";

        /**
         * App name
         */
        public static final String APP_NAME_VALUE = "pinjamanmu";
        /**
         * App version
         */
        public static final String APP_VERSION = AppUtils.getVersionName(BaseApplication.getContext());
        /**
         * Os System Version
         */
        public static final String DEVICE_OS_VERSION = getOsVersion();
        /**
         * Brand name
         */
        public static final String DEVICE_BRAND_NAME = getDeviceBrand();
        /**
         * Screen pixels
         */
        public static final String SCREEN_SIZE = getScreenPixels();
        /**
         * 获取当前应用包名
         */
        public static final String PACKAGE_NAME = BaseApplication.getContext().getPackageName();

        /**
         * MediaType，内容类型
         **/
        public static class MediaType {
            /**
             * JSON类型
             */
            public static final String JSON = "application/json; charset=utf-8";
            /**
             * 普通文本类型
             **/
            public static final String TEXT_PLAIN = "text/plain; charset=utf-8";
            /**
             * UTF-8字节流类型
             **/
            public static final String OCTET_STREAM = "application/octet-stream";
            /**
             * HTML 页面类型
             **/
            public static final String HTML = "text/html";
            /**
             * application/x-www-form-urlencoded Content-Type:
             * application/x-www-form-urlencoded：在发送前编码所有字符（默认，这里的“空格”为 +
             * 有别于其他的 空格 或 %20 ）
             */
            public static final String FORM_URLENCODED = "application/x-www-form-urlencoded ";
            /**
             * 表单上传附带文件类型时也用到的类型 multipart/form-data：不对字符编码，在使用包含文件上传控件的表单时，必须使用该值。
             */
            public static final String MULTIPART_FORM_DATA = "multipart/form-data ";
        }

        /**
         * Resolved on each call instead of being cached in a field like the device values below.
         */
        public static String getImei() {
            return getDeviceId();
        }

        /**
         * Read per request, so a change of network shows up in the next request's header.
         */
        public static String getNetType() {
            return getNetworkName();
        }

        /**
         * 获取设备唯一识别号
         */
        private static String getDeviceId() {
            return DevicesUtils.getDeviceId(BaseApplication.getContext());
        }

        /**
         * 获取当前设备品牌厂商名称
         */
        private static String getDeviceBrand() {
            return Build.BRAND;
        }

        /**
         * 获取当前网络状态名称
         */
        private static String getNetworkName() {
            return NetworkUtils.getNetworkType(BaseApplication.getContext()).getName();
        }

        /**
         * 获取当前操作系统版本号
         */
        private static String getOsVersion() {
            // Build.VERSION.RELEASE is the user-visible version string, such as "13", not the SDK
            // level integer.
            return Build.VERSION.RELEASE;
        }

        /**
         * 获取当前分辨率大小
         */
        private static String getScreenPixels() {
            // Width then height joined by a comma: widthPixels 1080 and heightPixels 2340 give
            // "1080,2340". The value is taken once when Constants initialises and does not follow
            // later rotation.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            if (null != metrics) {
                return String.valueOf(metrics.widthPixels).concat(",")
                        .concat(String.valueOf(metrics.heightPixels));
            }
            // Fallback when the system returns no metrics object.
            return "0,0";
        }

        /***
         * 获取签名秘钥文本
         */
        private static String getSecret() {
            return "YOUR_SECRET";
        }

        private static String getDebugSignKey() {
            return "YOUR_DEBUG_SIGN_KEY";
        }
    }
}
