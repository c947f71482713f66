/*
 * Tests the speed-test tab: a WebView page whose JavaScript bridge, registered as "Android", is
 * called directly, the Speedtesthistory row each result stores, the tab's text and face icons, the
 * details screen's download plot and the history list filtered by a spinner. Network state comes
 * from AppStart.network and from shadow system services set before the tab opens. The static
 * helpers are also used by SignalJobsTest: settle advances the paused main looper, openTab builds
 * MainActivity and taps a tab, start launches the activity the previous one asked for after a
 * parcel round trip, and ys reads a plot series by title.
 */
package com.veldato.signals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.veldato.signals.activities.SpeedtestActivity;
import com.veldato.signals.database.greendao.Antenna;
import com.veldato.signals.database.greendao.Speedtesthistory;
import com.veldato.signals.database.greendao.Wifi;
import com.veldato.signals.database.repository.AntennaRepository;
import com.veldato.signals.database.repository.SpeedtesthistoryRepository;
import com.veldato.signals.database.repository.WifiRepository;
import com.veldato.signals.utils.WebAppInterface;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedtestJobsTest {

    /**
     * The result in the form the page passes to saveTestResult, with speeds in Mbps and times in
     * ms as strings; 12.5 Mbps is stored as 12.5 × 1048576 = 13107200 bytes/s and 0.4 as 419430.
     */
    static final String RESULT = "{download:'12.5',upload:'0.4',latency:'35',jitter:'4',testserver:'local',"
            + "ip:'127.0.0.1',hostname:'localhost',downloadTests:[{test:'11.9'},{test:'12.7'},{test:'13.1'}]}";

    Application app;
    SpeedtesthistoryRepository tests;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tests = new SpeedtesthistoryRepository(app);
        ShadowChoreographer.setPaused(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("speedtest_tutorial", true)
                .putBoolean("plot_tutorial", true).putBoolean("benchmark_tutorial", true).commit();
    }

    /** Lets the clock run so that frames, layouts, posted clicks and what they post in turn happen. */
    static void settle() {
        // Three steps of 500 ms, so that work posted by posted work also runs.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** MainActivity, then a tap on the tab at position. */
    static MainActivity openTab(int position) {
        // Built without an explicit intent, unlike ShellTest.main.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(position).performClick();
        settle();
        return main;
    }

    /** Starts the activity that from asked for, its extras parcelled as between processes. */
    static Activity start(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        // A round trip through a Parcel makes the extras pass through their Parcelable code, so a
        // Speedtesthistory extra has to survive writing and reading.
        intent.writeToParcel(parcel, 0);
        // The read has to start from position 0, where the write began.
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        Activity next;
        try {
            next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test as an assertion error instead of a checked
            // exception.
            throw new AssertionError(e);
        }
        settle();
        return next;
    }

    /** The page of the pager that holds the speed test (the benchmark page reuses some ids). */
    static View tab(MainActivity main) {
        // The pager's children are searched in order, and the first one holding R.id.webView is
        // the speed-test page, so lookups by shared ids hit its views and not the benchmark
        // page's.
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewpager);
        for (int i = 0; ; i++)
            if (pager.getChildAt(i).findViewById(R.id.webView) != null) return pager.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int face(View v, int id) {
        // Gives the resource id the ImageView's drawable was created from, so icons are compared
        // by resource.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static List<Number> ys(Activity a, int plot, String title) {
        List<Number> ys = new ArrayList<Number>();
        // All series with the given title are joined in the plot's series order.
        for (XYSeries s : ((XYPlot) a.findViewById(plot)).getSeriesSet())
            if (s.getTitle().equals(title))
                for (int i = 0; i < s.size(); i++) ys.add(s.getY(i));
        return ys;
    }

    static Speedtesthistory row(long date, String type, boolean roaming) {
        // A stored test in bytes/s whose values match RESULT, except that its middle sample is
        // "0"; only the date, type and roaming vary.
        return new Speedtesthistory(null, date, 13107200L, 419430L, 35, 4, "local", "127.0.0.1", "localhost", type,
                "LTE", 0L, "[{\"test\":\"11.9\"},{\"test\":\"0\"},{\"test\":\"13.1\"}]", 40.4, -3.7, roaming, 0f);
    }

    /** The page's calls, played on the tab's bridge after Start; the wheel shows until the result arrives. */
    static WebAppInterface runPage(MainActivity main) {
        WebView web = (WebView) main.findViewById(R.id.webView);
        // The bridge object the WebView registered under the name "Android", called here as the
        // page's script would call it.
        WebAppInterface page = (WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        page.startTest();
        settle();
        // While the test runs, the wheel (fl_testing) shows and the result container is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_testing).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.st_container).getVisibility());
        page.saveTestResult(RESULT);
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.fl_testing).getVisibility());
        return page;
    }

    /** On mobile data Start asks first (No leaves the tab as it was); the result is stored in bytes/s with the network, antenna, place and roaming, and shown in Mbps with its faces. */
    @Test
    public void speedTestOnMobileData() {
        AppStart.network(ConnectivityManager.TYPE_MOBILE, "MOBILE", TelephonyManager.NETWORK_TYPE_LTE);
        // Roaming is reported, so the stored row is expected to carry it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.4);
        fix.setLongitude(-3.7);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled as well as holding a last known fix for the app to read
        // this location.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // insert returns the new row id, which the stored test must reference.
        long antenna = new AntennaRepository(app).insert(new Antenna(null, "", "", 214, 7, 1, 2, 3, true, -1, -1, -80, 1L));

        MainActivity main = openTab(2);
        WebView web = (WebView) main.findViewById(R.id.webView);
        assertEquals("https://speed.example/TestVelocidad/index.html", shadowOf(web).getLastLoadedUrl());
        View start = main.findViewById(R.id.bt_start_test);
        // Start stays invisible until the page reports that it has finished loading.
        assertEquals(View.INVISIBLE, start.getVisibility());
        // The page is never really loaded, so the client's onPageFinished is called by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.speedtest_alert_title), shadowOf(dialog).getTitle().toString());
        // Pressing No must leave the buttons showing and load nothing new into the WebView.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(View.VISIBLE, tab(main).findViewById(R.id.ll_buttons).getVisibility());
        assertEquals("https://speed.example/TestVelocidad/index.html", shadowOf(web).getLastLoadedUrl());
        start.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming makes the WebView run the page's start function.
        assertEquals("javascript:btnStartClick()", shadowOf(web).getLastLoadedUrl());
        runPage(main);

        Speedtesthistory saved = tests.find_last();
        assertEquals(1, tests.count());
        assertEquals(13107200L, (long) saved.getDownload());
        assertEquals(419430L, (long) saved.getUpload());
        assertEquals(35, (int) saved.getLatency());
        assertEquals(4, (int) saved.getJitter());
        assertEquals("mobile", saved.getType());
        assertEquals("LTE", saved.getNetwork());
        assertEquals(antenna, (long) saved.getIdantenna());
        assertEquals(40.4, saved.getLatitud(), 0);
        assertEquals(-3.7, saved.getLongitud(), 0);
        assertTrue(saved.getRoaming());
        // The samples are stored as JSON with double quotes, though RESULT uses single quotes.
        assertEquals("[{\"test\":\"11.9\"},{\"test\":\"12.7\"},{\"test\":\"13.1\"}]", saved.getTests());
        // Shown with two decimals, from the stored bytes/s.
        assertEquals("12.50 Mbps", text(tab(main), R.id.st_download));
        assertEquals("0.40 Mbps", text(tab(main), R.id.st_upload));
        assertEquals("35 ms", text(tab(main), R.id.st_latency));
        assertEquals(R.drawable.ic_face_happy, face(tab(main), R.id.iv_face_web));
        assertEquals(R.drawable.ic_face_happy, face(tab(main), R.id.iv_face_video));
        assertEquals(R.drawable.ic_face_sad, face(tab(main), R.id.iv_face_voip));
        assertEquals(View.VISIBLE, main.findViewById(R.id.st_details).getVisibility());

        // The network drops before the next result arrives: it is stored all the same.
        WebAppInterface page = (WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // No settle between these calls: the result is stored at once, so the count is checked
        // straight away.
        page.startTest();
        // With no active network the stored network name is "Unknown Network".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.saveTestResult(RESULT);
        assertEquals(2, tests.count());
        assertEquals("Unknown Network", tests.find_last().getNetwork());
    }

    /** On Wi-Fi Start runs at once; the test is linked to the stored Wi-Fi seen last and never counts as roaming. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speedTestOnWifi() {
        AppStart.network(ConnectivityManager.TYPE_WIFI, "WIFI", 0);
        // Roaming is reported here too, to show that a Wi-Fi test ignores it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        WifiRepository wifis = new WifiRepository(app);
        wifis.insert(new Wifi(null, "old", 2412, "b0", "54", -60, "m", 1000L));
        // The newer of the two stored Wi-Fi rows carries the connected SSID, and its id is the one
        // expected on the test.
        long home = wifis.insert(new Wifi(null, "home", 2412, "b1", "54", -50, "m", 2000L));

        MainActivity main = openTab(2);
        main.findViewById(R.id.bt_start_test).performClick();
        // On Wi-Fi no confirmation dialog is shown and the page starts straight away.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("javascript:btnStartClick()", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        runPage(main);

        Speedtesthistory saved = tests.find_last();
        assertEquals("wifi", saved.getType());
        // The network is stored as the SSID with its surrounding quotes.
        assertEquals("\"home\"", saved.getNetwork());
        // For a Wi-Fi test the idantenna field holds the Wi-Fi row's id.
        assertEquals(home, (long) saved.getIdantenna());
        assertFalse(saved.getRoaming());
        assertEquals(R.drawable.ic_signal_wifi_3_bar_white, face(tab(main), R.id.iv_type));
        // Drawn white, so it shows on the blue circle: a lit bar's pixel.
        ImageView type = (ImageView) tab(main).findViewById(R.id.iv_type);
        assertEquals(Color.WHITE, ((BitmapDrawable) type.getDrawable()).getBitmap().getPixel(8, 38));
    }

    /** The tab shows the last stored test; its details button opens every field and the samples against the network's expected speed. */
    @Test
    public void detailsFromTheTab() {
        // A fixed local time so that the details date reads "06 May 07:08".
        long date = new DateTime(2024, 5, 6, 7, 8).getMillis();
        tests.insert(row(date - 60000, "wifi", false));
        // The newer row is the mobile one, so the tab shows it with the ic_datos type icon.
        tests.insert(row(date, "mobile", false));
        MainActivity main = openTab(2);
        assertEquals("12.50 Mbps", text(tab(main), R.id.st_download));
        assertEquals(R.drawable.ic_datos, face(tab(main), R.id.iv_type));
        assertEquals(R.drawable.ic_face_happy, face(tab(main), R.id.iv_face_web));
        assertEquals(R.drawable.ic_face_sad, face(tab(main), R.id.iv_face_voip));

        main.findViewById(R.id.st_details).performClick();
        Activity details = start(main);
        View shown = details.getWindow().getDecorView();
        assertEquals("06 May 07:08", text(shown, R.id.st_date));
        assertEquals("mobile", text(shown, R.id.st_type));
        assertEquals("LTE", text(shown, R.id.st_network));
        assertEquals("12.50 Mbps", text(shown, R.id.st_download));
        assertEquals("0.40 Mbps", text(shown, R.id.st_upload));
        assertEquals("35 ms", text(shown, R.id.st_latency));
        assertEquals("local", text(shown, R.id.st_testserver));
        assertEquals("127.0.0.1", text(shown, R.id.st_ip));
        assertEquals("localhost", text(shown, R.id.st_hostname));
        assertEquals("4 ms", text(shown, R.id.st_jitter));
        // Opened from the tab, the screen shows st_close1; opened from the history, it shows
        // st_close2.
        assertEquals(View.VISIBLE, details.findViewById(R.id.st_close1).getVisibility());
        // For a mobile test the "0" sample is kept as 0.0.
        assertEquals("[11.9, 0.0, 13.1]", ys(details, R.id.download_plot, "Download").toString());
        // The threshold line repeats the network's expected speed once per sample, here 10.0 for
        // LTE.
        assertEquals("[10.0, 10.0, 10.0]", ys(details, R.id.download_plot, "Threshold").toString());

        // A slow network's line is in Mbps too: GPRS expects 102,400 bytes/s, 0.098 Mbps.
        Speedtesthistory gprs = row(date, "mobile", false);
        gprs.setNetwork("GPRS");
        // Built directly with the two extras the screen reads, skipping the tab.
        Activity slow = Robolectric.buildActivity(SpeedtestActivity.class, new Intent(app, SpeedtestActivity.class)
                .putExtra("speedtesthistory", gprs).putExtra("animation", "vertical")).setup().get();
        // 102400 / 1048576 = 0.09765625 Mbps.
        assertEquals(0.09765625, ys(slow, R.id.download_plot, "Threshold").get(0).doubleValue(), 0);

        // A Wi-Fi test with a failed sample shows the others.
        Speedtesthistory failed = row(date, "wifi", false);
        // For Wi-Fi the "undefined" sample is dropped and only 11.9 remains.
        failed.setTests("[{\"test\":\"11.9\"},{\"test\":\"undefined\"}]");
        Activity wifi = Robolectric.buildActivity(SpeedtestActivity.class, new Intent(app, SpeedtestActivity.class)
                .putExtra("speedtesthistory", failed).putExtra("animation", "vertical")).setup().get();
        assertEquals("[11.9]", ys(wifi, R.id.download_plot, "Download").toString());
    }

    /** The history's spinner lists Wi-Fi, mobile or mobile roaming tests, newest first; a row opens its details (Wi-Fi: failed samples left out, threshold from wifi_speed). */
    @Test
    public void historyBySpinner() {
        // For Wi-Fi the threshold line comes from this preference, here 7.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("wifi_speed", 7).commit();
        // Wi-Fi at 1000 and 3000, mobile at 2000, mobile roaming at 4000 and 5000; counts and
        // newest below follow from this per choice.
        tests.insert(row(1000, "wifi", false));
        tests.insert(row(3000, "wifi", false));
        tests.insert(row(2000, "mobile", false));
        tests.insert(row(4000, "mobile", true));
        tests.insert(row(5000, "mobile", true));
        MainActivity main = openTab(2);
        main.findViewById(R.id.st_history).performClick();
        Activity history = start(main);
        ListView list = (ListView) history.findViewById(R.id.listview_speedtest_historial);
        Spinner spinner = (Spinner) history.findViewById(R.id.spinner_speedtest_historial);
        int[] counts = {2, 1, 2};
        long[] newest = {3000, 2000, 5000};
        for (int choice = 0; choice < 3; choice++) {
            spinner.setSelection(choice);
            settle();
            // Each list has one item more than its rows, and the newest row sits at position 1.
            assertEquals(counts[choice] + 1, list.getAdapter().getCount());
            list.performItemClick(list.getChildAt(1), 1, 0);
            // peek leaves the intent recorded so that start can still take it.
            Intent open = shadowOf(history).peekNextStartedActivity();
            assertEquals(newest[choice], (long) ((Speedtesthistory) open.getParcelableExtra("speedtesthistory")).getDate());
            Activity details = start(history);
            assertEquals(View.VISIBLE, details.findViewById(R.id.st_close2).getVisibility());
            if (choice == 0) {
                // For Wi-Fi the "0" sample from row() is left out, unlike on the mobile details
                // screen.
                assertEquals("[11.9, 13.1]", ys(details, R.id.download_plot, "Download").toString());
                assertEquals("[7.0, 7.0]", ys(details, R.id.download_plot, "Threshold").toString());
            }
        }
    }
}
