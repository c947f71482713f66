/*
 * Holds the app's outbound web addresses as public static strings: full store and social-page
 * URLs, a server base URL, and API path segments. Every path segment starts with a slash and has
 * no trailing slash.
 */
package com.veldato.signals.statics;

public class UrlFields {

    /**
     * Ends in an id= query parameter, so an app identifier must be appended to complete it.
     */
    public static String KEY_URL_GOOGLE_PLUS      = "https://play.google.com/store/apps/details?id=";
    public static String KEY_URL_FACEBOOK        = "https://www.facebook.com/ExampleCompany";
    public static String KEY_URL_TWITTER          = "https://twitter.com/examplecompany";
    /**
     * Not a URL: a dot-prefixed suffix for building another identifier.
     */
    public static String KEY_URL_PREMIUM          = ".premium";

    public static String KEY_URL_SERVER = "https://server.example/app_dev.php";

    /**
     * Singular and plural segments are paired for the same resources.
     */
    public static String KEY_URL_API = "/api";
    public static String KEY_URL_SALTS = "/salts";
    public static String KEY_URL_APP = "/app";
    public static String KEY_URL_APPS = "/apps";
    public static String KEY_URL_REGISTER = "/register";
    public static String KEY_URL_REGISTERS = "/registers";
    public static String KEY_URL_LOGIN = "/login";
    public static String KEY_URL_LOGINS = "/logins";
    public static String KEY_URL_PUSHTOKEN = "/pushtoken";
    public static String KEY_URL_PUSHTOKENS = "/pushtokens";
    public static String KEY_URL_UNSECURED = "/unsecured";


    public static String KEY_URL_CAMPAIGNS = "/campaigns";

    public static String KEY_URL_BENCHMARKS = "/benchmarks";

}
