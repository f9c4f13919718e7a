/*
 * Holds app-wide static settings: the object-storage endpoint, bucket and credentials, certificate
 * file names, and the preference file and key names for the stored user profile.
 */
package com.peltavan.loan.base.lib.constants;

public final class Constant {

    public static final String ossEndpoint = "http://oss-ap-southeast-1.aliyuncs.com";
    //oss上传文件时需要提交的文件存放路径
    public static final String ossDirectory = "";
    public static final String ossCallbackUrl = "";

    //秘钥
    public static final String accessKeyId = "YOUR_ACCESS_KEY_ID";
    public static final String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    //oss存储空间
    public static final String ossBucketName = "mlgo-image";

    /**
     * clientType and sessionToken are not final, so they act as shared state that any code may
     * reassign at runtime.
     */
    public static String clientType = "2";

    //应用指定的证书名称
    public static final String kotakCertFile = "kotak.cer";
    public static final String alphaCertFile = "alpha.cer";
    public static final String etaCertFile = "eta.cer";
    public static final String betaCertFile = "beta.cer";
    public static final String pinjamanmuCertFile = "pinjamanmu.cer";

    public static final String userProfilePrefsName = "Sp:Name:User:Profile";
    public static final String avatarUrlKey = "SP:Key:User:Avatar:Url";
    public static final String nicknameKey = "SP:Key:User:Nickname";

    public static String sessionToken = "";
}
