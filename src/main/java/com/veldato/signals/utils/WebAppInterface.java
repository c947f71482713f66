/*
 * Bridge between a speed-test web page and the native screen, exposing two methods to the page's
 * JavaScript. startTest records whether Wi-Fi or mobile data is connected and switches the view to
 * the testing panel. saveTestResult reads that stored connection type, parses the page's JSON
 * result and stores it as a Speedtesthistory row, adding network name, antenna or Wi-Fi id, last
 * known location and roaming flag. It then shows the speeds on the UI thread and rates web, video
 * and VoIP quality with face icons. The page is expected to call startTest before saveTestResult,
 * because the second method relies on the conexion field set by the first.
 */
package com.veldato.signals.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.veldato.signals.R;
import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Speedtesthistory;
import com.veldato.signals.database.repository.AntennaRepository;
import com.veldato.signals.database.repository.SpeedtesthistoryRepository;
import com.veldato.signals.database.repository.WifiRepository;
import com.veldato.signals.resources.Log;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.circle_view.CircleView;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Inicia la prueba SpeedTest, y cuando termina, guarda los datos en la BBDD.
*/
public class WebAppInterface {

    static final String TAG = "WebAppInterface";
    /**
     * View references are looked up again with findViewById on every UI update and kept in fields,
     * so they always point at the views of the current layout.
     */
    LinearLayout ll_buttons,ll_web, ll_video, ll_voip;
    FrameLayout st_container, fl_testing;
    ImageView st_details, st_history, iv_face_web, iv_face_video, iv_face_voip;
    View view;
    /**
     * Holds "wifi", "mobile" or null, set by startTest from conexion(). saveTestResult uses it as
     * the stored type, to choose between Wi-Fi and antenna lookup, and to pick the type icon.
     */
    String conexion;
    Context context;
    Activity activity;
    /**
     * Set to true on the UI thread once the results panel has been shown.
     */
    boolean tested = false;
    /**
     * These fields keep the raw strings of the last parsed result and are overwritten by each
     * saveTestResult call.
     */
    String download;
    String upload;
    String latency;
    String jitter;
    String testServer;
    String ip;
    String hostname;
    JSONArray tests;

    /**
     * Instantiate the interface and set the context
     */
    public WebAppInterface(Context context, View view, Activity activity) {
        this.context = context;
        this.view = view;
        this.activity = activity;
        Log.i("WebAppInterface WEB APP INTERFACE CREATED");
    }

    /**
     * Called from the page's JavaScript with the result as a JSON string. The finish broadcast is
     * sent before parsing, so receivers are notified even when a JSONException later stops the
     * save and only a log line is written.
     */
    @JavascriptInterface
    public void saveTestResult(String cadena) {
        Log.i("WebAppInterface CADENA: " + cadena);
        try {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("ACTION_SPEED_TEST_FINISH");
            context.sendBroadcast(broadcastIntent);

            SpeedtesthistoryRepository speedtesthistoryRepository = new SpeedtesthistoryRepository(context);
            Speedtesthistory speedtesthistory = new Speedtesthistory();

            // Each getString below throws JSONException if its key is missing, which skips the
            // insert and the UI update.
            JSONObject json = new JSONObject(cadena);
            speedtesthistory.setDate((new Date()).getTime());

            download = json.getString("download");
            // The page reports speeds in Mbps and the record stores them multiplied by 1024 *
            // 1024, with the fraction cut off by the cast. Example: "12.5" becomes 12.5 * 1048576
            // = 13107200.
            float bd = Float.parseFloat(download) * 1024 * 1024;
            speedtesthistory.setDownload((long) bd);

            upload = json.getString("upload");
            float bu = Float.parseFloat(upload) * 1024 * 1024;
            speedtesthistory.setUpload((long) bu);

            latency = json.getString("latency");
            // Latency and jitter are parsed as whole numbers, so the page must send integer text
            // such as "23".
            speedtesthistory.setLatency(Integer.parseInt(latency));

            jitter = json.getString("jitter");
            speedtesthistory.setJitter(Integer.parseInt(jitter));

            testServer = json.getString("testserver");
            speedtesthistory.setTestserver(testServer);

            ip = json.getString("ip");
            speedtesthistory.setIptest(ip);

            hostname = json.getString("hostname");
            speedtesthistory.setHostname(hostname);

            // The per-sample download array is stored as its JSON text rather than as separate
            // rows.
            tests = json.getJSONArray("downloadTests");
            speedtesthistory.setTests(tests.toString());

            speedtesthistory.setType(conexion);

            String network;

            // On Wi-Fi the network name is the SSID and the id comes from WifiRepository.
            // Otherwise the name is the mobile subtype label and the id is the current antenna.
            if (conexion.equals("wifi")) {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                network = wifiInfo.getSSID();
                WifiRepository wifiRepository = new WifiRepository(context);
                speedtesthistory.setIdantenna(wifiRepository.getCurrentWifi());
            } else {
                network = obtainMobileMetworkName();
                AntennaRepository antennaRepository = new AntennaRepository(context);
                speedtesthistory.setIdantenna(antennaRepository.getCurrentAntenna());
            }
            speedtesthistory.setNetwork(network);

            // Only the last known fix of the network provider is used, and no new fix is
            // requested. When the manager is missing, the provider is off or there is no fix,
            // latitude and longitude are stored as 0.0 and accuracy as 0.
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            float accuracy = 0;
            LatLng miPosicion = null;
            // getting network provider status
            boolean isNetworkEnabled = locationManager != null
                    && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (locationManager != null) {
                if (isNetworkEnabled) {
                    // First get location from Network Provider
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        accuracy = location.getAccuracy();
                        miPosicion = new LatLng(location.getLatitude(), location.getLongitude());
                    }
                }
            }
            if (miPosicion != null) {
                speedtesthistory.setLatitud(miPosicion.latitude);
                speedtesthistory.setLongitud(miPosicion.longitude);
            } else {
                speedtesthistory.setLatitud(0.0);
                speedtesthistory.setLongitud(0.0);
            }

            // The roaming flag needs the current connection type. With no active network it falls
            // back to the last type saved in preferences, and an empty default there never matches
            // "mobile".
            final SharedPreferences M_PREFERENCES = PreferenceManager.getDefaultSharedPreferences(context);

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            String nameConnection;
            if (activeNetworkInfo == null) {
                nameConnection = M_PREFERENCES.getString(PreferencesFields.KEY_LAST_TYPE_DATA,"");
            }else{
                nameConnection = activeNetworkInfo.getTypeName();
            }
            // Lowercasing with Locale.ROOT lets "MOBILE" match "mobile" on any device locale.
            nameConnection = nameConnection.toLowerCase(Locale.ROOT);
            // Roaming is stored as true only when the connection is mobile and SignalsApplication
            // reports roaming, so roaming while on Wi-Fi is stored as false.
            boolean roaming = SignalsApplication.isRoaming(context);
            if(nameConnection.equals("mobile") && roaming){
                speedtesthistory.setRoaming(true);
            }else{
                speedtesthistory.setRoaming(false);
            }

            speedtesthistory.setAccuracy(accuracy);

            // The row is inserted before the UI update, and the values shown below are read back
            // from this stored record.
            speedtesthistoryRepository.insert(speedtesthistory);

            Log.i("Datos del test guardados");

            // The stored byte counts are divided back to Mbps for display and the face ratings.
            // Example: 13107200 / 1048576 = 12.5.
            final int latency = speedtesthistory.getLatency().intValue();
            final float totalUpload = speedtesthistory.getUpload().longValue();
            final float totalDownload = speedtesthistory.getDownload().longValue();
            final float downloadMbps = totalDownload / (1024f * 1024f), uploadMbps = totalUpload / (1024f * 1024f);

            // WebView calls JavascriptInterface methods on a background thread, so every view
            // change is posted to the main thread.
            activity.runOnUiThread(new Runnable() {//Corremos en el hilo principal
                @Override
                public void run() {
                    ImageView iv_type = (ImageView) view.findViewById(R.id.iv_type);

                    TextView tvDownload = (TextView) view.findViewById(R.id.st_download);
                    // String.format uses the default locale, so 12.5 shows as "12.50 Mbps" or, in
                    // some locales, with a comma.
                    tvDownload.setText(String.format("%.2f", totalDownload / (1024.0f * 1024.0f)) + " Mbps");
                    TextView tvUpload = (TextView) view.findViewById(R.id.st_upload);
                    tvUpload.setText(String.format("%.2f", totalUpload / (1024.0f * 1024.0f)) + " Mbps");
                    TextView tvLatency = (TextView) view.findViewById(R.id.st_latency);
                    tvLatency.setText(latency + " ms");

                    if (conexion.equals("wifi")) {
                        iv_type.setImageResource(R.drawable.ic_signal_wifi_3_bar_white);
                    } else {
                        iv_type.setImageResource(R.drawable.ic_datos);
                    }

                    st_container = (FrameLayout) view.findViewById(R.id.st_container);
                    st_container.setVisibility(View.VISIBLE);

                    CircleView view_circulo = (CircleView) view.findViewById(R.id.view_llamadas);
                    view_circulo.setBackGroundPaint();
                    CircleView view_circulo1 = (CircleView) view.findViewById(R.id.view_sms);
                    view_circulo1.setBackGroundPaint();
                    CircleView view_circulo2 = (CircleView) view.findViewById(R.id.view_datos);
                    view_circulo2.setBackGroundPaint();
                    CircleView view_circulo3 = (CircleView) view.findViewById(R.id.view_type);
                    view_circulo3.setBackGroundPaint();

                    // Hides the testing panel that startTest showed, then reveals the detail,
                    // history and per-use rating views.
                    fl_testing = (FrameLayout) view.findViewById(R.id.fl_testing);
                    fl_testing.setVisibility(View.GONE);

                    tested = true;

                    st_details = (ImageView) view.findViewById(R.id.st_details);
                    st_details.setVisibility(View.VISIBLE);

                    st_history = (ImageView) view.findViewById(R.id.st_history);
                    st_history.setVisibility(View.VISIBLE);

                    ll_buttons = (LinearLayout) view.findViewById(R.id.ll_buttons);
                    ll_buttons.setVisibility(View.VISIBLE);

                    ll_web = (LinearLayout) view.findViewById(R.id.ll_web);
                    ll_web.setVisibility(View.VISIBLE);

                    ll_video = (LinearLayout) view.findViewById(R.id.ll_video);
                    ll_video.setVisibility(View.VISIBLE);

                    ll_voip = (LinearLayout) view.findViewById(R.id.ll_voip);
                    ll_voip.setVisibility(View.VISIBLE);

                    // Each threshold below is strict. For example, 2 Mbps down at 50 ms gives web
                    // a normal face, not a happy one.
                    iv_face_web = (ImageView) view.findViewById(R.id.iv_face_web);
                    iv_face_video = (ImageView) view.findViewById(R.id.iv_face_video);
                    iv_face_voip = (ImageView) view.findViewById(R.id.iv_face_voip);

                    // The face thresholds are in Mbps, as shown on screen. Each check goes from
                    // best to worst: happy, then normal, else sad.
                    if (speedtesthistory.getLatency()<100 && downloadMbps>2){
                        iv_face_web.setImageResource(R.drawable.ic_face_happy);
                    }else {
                        if (speedtesthistory.getLatency()<150 && downloadMbps>1){
                            iv_face_web.setImageResource(R.drawable.ic_face_normal);
                        }else {
                            iv_face_web.setImageResource(R.drawable.ic_face_sad);
                        }
                    }

                    // The video rating depends on download speed only: above 3 is happy, above 1
                    // is normal, anything else is sad.
                    if (downloadMbps>3){
                        iv_face_video.setImageResource(R.drawable.ic_face_happy);
                    }else{
                        if (downloadMbps>1){
                            iv_face_video.setImageResource(R.drawable.ic_face_normal);
                        }else{
                            iv_face_video.setImageResource(R.drawable.ic_face_sad);
                        }
                    }

                    // Example: 120 ms latency, 5 Mbps down and 0.8 Mbps up gives web normal (120
                    // is not under 100, but it is under 150 and 5 > 1). Video is happy (5 > 3).
                    // VoIP misses happy on latency and gets normal (120 < 150, 5 > 1.5, 0.8 >
                    // 0.5).
                    if (speedtesthistory.getLatency()<100 && downloadMbps>3 && uploadMbps>1){
                        iv_face_voip.setImageResource(R.drawable.ic_face_happy);
                    }else{
                        if (speedtesthistory.getLatency()<150 && downloadMbps>1.5 && uploadMbps>0.5){
                            iv_face_voip.setImageResource(R.drawable.ic_face_normal);
                        }else {
                            iv_face_voip.setImageResource(R.drawable.ic_face_sad);
                        }
                    }
                }
            });

        } catch (JSONException e) {
            Log.i("error al generar json");
        }
    }

    /**
     * Returns a label for the radio technology of the active network, found through the activity's
     * ConnectivityManager. It returns "Unknown Network" when there is no active network, when the
     * active network is not mobile, or when the subtype is not one of the cases listed.
     */
    private String obtainMobileMetworkName() {
        Log.i("WebAppInterface obtainMobileMetworkName");
        String strNetworkType = "Unknown Network";
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which keeps
        // "Unknown Network".
        int nType = nInfo != null ? nInfo.getType() : -1;
        int nSubType = nInfo != null ? nInfo.getSubtype() : 0;
        // The switch is only reached for TYPE_MOBILE. The -1 fallback used when there is no
        // network never equals it, so that case keeps the default label.
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            switch (nSubType) {
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    strNetworkType = "Unknown Network";
                    break;

                // 2G
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    strNetworkType = "GPRS";
                    break;

                case TelephonyManager.NETWORK_TYPE_EDGE:
                    strNetworkType = "EDGE";
                    break;

                case TelephonyManager.NETWORK_TYPE_CDMA:
                    strNetworkType = "CDMA";
                    break;

                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    strNetworkType = "1xRTT";
                    break;

                case TelephonyManager.NETWORK_TYPE_IDEN:
                    strNetworkType = "IDEN";
                    break;

                // 3G
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    strNetworkType = "UMTS";
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    strNetworkType = "EVDO_0";
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    strNetworkType = "EVDO_A";
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    strNetworkType = "EVDO_B";
                    break;

                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    strNetworkType = "HSDPA";
                    break;

                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    strNetworkType = "HSUPA";
                    break;

                case TelephonyManager.NETWORK_TYPE_HSPA:
                    strNetworkType = "HSPA";
                    break;

                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    strNetworkType = "HSPAP";
                    break;

                // 4G
                case TelephonyManager.NETWORK_TYPE_LTE:
                    strNetworkType = "LTE";
                    break;

                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    strNetworkType = "EHRPD";
                    break;
            }
        }
        return strNetworkType;
    }

    /**
     * The page calls this at the start of a run. The connection type is captured here, before any
     * traffic, and saveTestResult later stores it with the result.
     */
    @JavascriptInterface
    public void startTest() {
        Log.i("WebAppInterface obtainMobileMetworkName");
        conexion = conexion();
        // On the main thread, hides the previous results and the description and shows the testing
        // panel.
        activity.runOnUiThread(new Runnable() {//Corremos en el hilo principal
            @Override
            public void run() {
                Log.i("SpeedTest: testStart");
                st_container = (FrameLayout) view.findViewById(R.id.st_container);
                st_container.setVisibility(View.GONE);
                LinearLayout description = (LinearLayout) view.findViewById(R.id.st_description);
                description.setVisibility(View.GONE);
                fl_testing = (FrameLayout) view.findViewById(R.id.fl_testing);
                fl_testing.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Wi-Fi is checked first, so "wifi" is returned when both Wi-Fi and mobile are connected. Null
     * is returned when neither is connected.
     */
    protected String conexion() {
        String conexion;
        if (isWifiConnected()) {
            conexion = "wifi";
        } else if (isMobileConnected()) {
            conexion = "mobile";
        } else {
            conexion = null;
        }
        return conexion;
    }

    /**
     * Reports whether the Wi-Fi network, looked up by type, is connected. It returns false when
     * the manager or that network's info is null.
     */
    protected Boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return networkInfo != null && networkInfo.isConnected() ? true : false;
        } else {
            return false;
        }
    }

    /**
     * Same check as isWifiConnected, applied to the mobile network type.
     */
    protected Boolean isMobileConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return networkInfo != null && networkInfo.isConnected() ? true : false;
        } else {
            return false;
        }
    }
}
