/*
 * Derives server URLs from one host. HOST comes from a system property with a built-in default.
 * The base, API and H5 URLs prefix HOST with https, and the help, privacy and protocol pages
 * append their paths to H5_URL. The other page URLs are fixed strings.
 */
package com.peltavan.loan.base.lib;

/**
 * Server Url Config
 */
public final class HttpUrl {
    private HttpUrl(){}

    /**
     * Static fields initialize in textual order, so HOST must precede the fields built from it, or
     * they would read null.
     */
    public static final String HOST = buildHostUrl();
    public static final String BASE_URL = buildBaseUrl();
    public static final String API_URL = buildApiUrl();
    public static final String H5_URL = buildH5Url();

    /**获取IP地址*/
    public static String getAmapIpUrl() {
        return buildAmapIpUrl("YOUR_AMAP_KEY");
    }

    private static String buildH5Url() {
        return "https://" + HOST;
    }

    public static String buildAmapIpUrl(String key) {
        // A null key throws NullPointerException from concat.
        return "https://restapi.amap.com/v3/ip?key=".concat(key);
    }

    public static String getHelpUrl() {
        return H5_URL + "help/qa?scene=android";
    }

    public static String getPrivacyUrl() {
        return H5_URL + "help/privacy?scene=android";
    }

    public static String getServiceProtocolUrl() {
        return H5_URL + "help/protocol?scene=android";
    }

    public static String getProductPageUrl() {
        return "https://h5.loanapp.example/static/loanapp.html";
    }

    public static String getPartnerH5Url() {
        return "http://partner-h5.lender.example/#/";
    }

    public static String getPartnerHomeUrl() {
        return "http://h5.partner-site.example/";
    }

    private static String buildApiUrl() {
        return BASE_URL + "api/";
    }

    private static String buildBaseUrl() {
        return "https://" + HOST;
    }

    /**
     * The system property "loanbox.host" (e.g. "127.0.0.1:8080/") points the app at another server.
     */
    private static String buildHostUrl() {
        // Read once at class load; the host must end with a slash, since paths are appended
        // directly after it.
        return System.getProperty("loanbox.host", "h5.loanapp.example/");
    }
}
