/*
 * Defines, as public static strings, the names the app uses to store and look up values, most of
 * them shared-preference keys. They are grouped into clusters: first-run and traffic-stats flags,
 * signal-strength info, tutorial-seen flags, billing settings, usage thresholds, Wi-Fi readings,
 * account and registration data, and call and cell state. The string value is what is actually
 * stored, so renaming a field is safe but changing its value orphans data that was saved under the
 * old key.
 */
package com.veldato.signals.statics;

public class PreferencesFields {
	
	public static String KEY_FIRST_JOIN = "first_join";
	public static String KEY_TRAFFICSTATS_AVAIBLE = "traffic_stats_avaible";
    public static String KEY_LAST_TYPE_DATA= "last_type_data";
    public static String KEY_DBM_NETWORK_INFO_RECEIVER= "dbm_network_info_receiver";
    public static String KEY_UPDATED_DBM_NETWORK_INFO_RECEIVER= "updated_dbm_network_info_receiver";

    public static String KEY_BACKGROUND= "key_background";

    /**
     * Despite the KEY_ prefix, the value is a database file name rather than a preference key.
     */
    public static String KEY_DATABASE= "signals.db";
    public static String KEY_CONFIGURED= "configured";
    public static String KEY_ENABLE_APP_DATA= "enable_app_data";

    /**
     * One flag key per tutorial screen.
     */
    public static String KEY_BENCHMARK_TUTORIAL = "benchmark_tutorial";
    public static String KEY_SIGNAL_TUTORIAL = "signal_tutorial";
    public static String KEY_SPEEDTEST_TUTORIAL = "speedtest_tutorial";
    public static String KEY_PLOT_TUTORIAL = "plot_tutorial";
    public static String KEY_CONFIGURATION_TUTORIAL = "configuration_tutorial";

    public static String KEY_SCREEN = "key_screen_status";
    public static String KEY_DBM_NETWORK_INFO_DATE  = "key_dbm_info_date";

    /**
     * Read with getLong in DataCounterService as epoch milliseconds marking the end of the billing
     * cycle; a missing value reads as 0.
     */
    public static String KEY_BILLING_DATE  = "key_billing_date";
    public static String KEY_BILLING_DAY  = "key_billing_day";

    /**
     * Threshold keys for calls, SMS and data, in that order.
     */
    public static String KEY_CALL_UMBRAL  = "call_umbral";
    public static String KEY_SMS_UMBRAL  = "sms_umbral";
    public static String KEY_DATA_UMBRAL  = "data_umbral";

    public static String KEY_GOOGLE_PLAY_SIGNED = "key_google_play_signed";

    public static String KEY_SSID = "ssid";
    public static String KEY_WIFI_DBM = "wifi_dbm";
    public static String KEY_WIFI_SPEED = "wifi_speed";


    public static String KEY_EMAIL = "email";
    public static String KEY_REQUEST_LOGIN = "request_login";
    /**
     * Salt and password keys are stored alongside the email under separate keys.
     */
    public static String KEY_SALT = "salt";
    public static String KEY_PASSWORD = "password";
    public static String KEY_COUNTRY_ISO = "country_iso";
    public static String KEY_OPERATOR = "operator";
    public static String KEY_FEE = "fee";
    public static String KEY_DIGEST = "digest";
    public static String KEY_PLATFORM_REGISTER = "platform_register";
    public static String KEY_REGISTRATION_ID = "registration_id";

    public static String KEY_CALL_STATE = "call_state";
    public static String KEY_CID = "key_cid";
    public static String KEY_LAC = "key_lac";
    /**
     * The stored key string "key_scanning_calling" differs from the field name, so search by value
     * when tracing stored data.
     */
    public static String KEY_SCANNING_ROAMING = "key_scanning_calling";
    public static String KEY_CALLING = "key_calling";

}
