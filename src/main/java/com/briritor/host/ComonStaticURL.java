package com.briritor.host;

/**
 * Addresses of the web pages and services the modules use, all under one base address.
 */
public class ComonStaticURL {
    /**
     * Every getter reads this at call time, so a change affects addresses built afterwards, not
     * ones already handed out.
     */
    private static String baseUrl = "https://www.briritor.com/";

    /** Points every address at another server, e.g. a local one. */
    public static void setBaseUrl(String url) {
        // A base without a trailing slash gets one, so the paths below join with exactly one
        // slash.
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getFaqUrl() {
        return baseUrl + "x9/faq.html";
    }

    public static String getGuideBookUrl() {
        return baseUrl + "gh2/teacher/index.html";
    }

    /** The statistics server, which takes the uploaded usage records. */
    public static String getStatisticsUrl() {
        return baseUrl + "statistics/";
    }

    /** The account server's step that e-mails a password-reset code. */
    public static String getSendCodeUrl() {
        return baseUrl + "account/password/sendcode";
    }

    public static String getVerifyCodeUrl() {
        return baseUrl + "account/password/verifycode";
    }

    public static String getResetPasswordUrl() {
        return baseUrl + "account/password/reset";
    }
}
