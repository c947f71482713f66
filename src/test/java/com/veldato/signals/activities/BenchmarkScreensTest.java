/*
 * Drives the Benchmark tab and the screens it opens under Robolectric, checking scores, advice,
 * faces, the plot, history paging, per-network advice and Play Games sign-in against rows stored
 * beforehand. Each test stores benchmark rows through insert, then builds MainActivity with tab
 * and clicks a control. It passes the next started intent to start, which builds the target screen
 * with that same intent. setUp runs before each test and resets the state the screens share: real
 * view animations, the tutorial preference and the static helper. Across the tests the tab
 * reflects the row with the latest date.
 */
package com.veldato.signals.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.veldato.signals.MainActivity;
import com.veldato.signals.R;
import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Benchmark;
import com.veldato.signals.database.repository.BenchmarkRepository;
import com.veldato.signals.statics.PreferencesFields;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

/** The Benchmark tab and the screens it opens: details, history, information and Play Games. */
@RunWith(RobolectricTestRunner.class)
public class BenchmarkScreensTest {

    /**
     * Bytes in one megabyte, 2^20. Downloads are stored in bytes and read back in megabytes, so 11
     * * MB plots as 11.0.
     */
    static final long MB = 1048576;

    SignalsApplication app;
    BenchmarkRepository repository;

    @Before
    public void setUp() {
        // Animations run for real instead of ending at once, so tab advances three seconds of
        // looper time before any view is read.
        ShadowView.setUseRealViewAnimations(true);
        app = (SignalsApplication) RuntimeEnvironment.getApplication();
        repository = new BenchmarkRepository(app);
        // commit writes the flag synchronously, so it is in place before any activity in the test
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(PreferencesFields.KEY_BENCHMARK_TUTORIAL, true).commit();
        // A static field can keep a value from an earlier test in the same run, so each test
        // starts from a null helper.
        SignalsApplication.mHelper = null;
    }

    /** The tab shows the last score, its bar and advice; Details shows each score with its face and the download plot. */
    @Test
    public void tabShowsLastScoreAndDetails() throws Exception {
        // Total is 1000 + 1000 + 1000 + 1000 + 1000 + 5000 = 10000, where the fifth 1000 is the
        // fixed term added by insert.
        insert(1000, 1000, 1000, 1000, 5000, 20 * MB, "EDGE", 1);
        // This row also totals 10000 (3000 + 1500.5 + 900 + 1801 + 1000 + 1798.5) and has the
        // later date, so the tab shows it. Its 11 MB download is speed 1100, exactly the sad edge,
        // so the advice is normal_test.
        insert(3000, 1500.5, 900, 1801, 1798.5, 11 * MB, "WIFI", 2);
        MainActivity main = tab();

        assertEquals("10000", ((TextView) main.findViewById(R.id.tv_final_score)).getText().toString());
        SeekBar bar = main.findViewById(R.id.sb_results);
        // The bar's range and position are pinned to these exact products for the newest row.
        assertEquals(2200 * 1000, bar.getMax());
        assertEquals(1100 * 950, bar.getProgress());
        assertEquals(app.getString(R.string.normal_test), ((TextView) main.findViewById(R.id.tv_consejo)).getText().toString());
        main.findViewById(R.id.bt_back_benchmark).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_start_benchmark).getVisibility());

        main.findViewById(R.id.bt_details).performClick();
        // The tab opens Details with a vertical animation extra, while the history list opens it
        // with horizontal.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("vertical", intent.getStringExtra("animation"));
        Activity details = start(intent);
        assertEquals(app.getString(R.string.benchmark_title_wifi), text(details, R.id.tv_benchmark_title));
        assertEquals("3000", text(details, R.id.tv_hardware_score));
        // Each face checks the newest row's value: cpu 1500.5 and signal 1798.5 give normal, ram
        // 900 gives sad and internal storage 1801 gives happy. The speed-test face reads the 700
        // that insert fixes.
        assertFace(R.drawable.ic_face_normal, details, R.id.iv_hardware_face);
        assertFace(R.drawable.ic_face_normal, details, R.id.iv_cpu_face);
        assertFace(R.drawable.ic_face_sad, details, R.id.iv_ram_face);
        assertFace(R.drawable.ic_face_happy, details, R.id.iv_intern_face);
        assertFace(R.drawable.ic_face_normal, details, R.id.iv_signal_face);
        assertFace(R.drawable.ic_face_normal, details, R.id.iv_speedtest_face);

        // Series are found by title, so the order in which the plot adds them does not matter.
        XYSeries download = null, threshold = null;
        for (XYSeries series : ((XYPlot) details.findViewById(R.id.xyplot)).getSeriesSet()) {
            if (series.getTitle().equals(app.getString(R.string.download))) download = series;
            if (series.getTitle().equals(app.getString(R.string.threshold))) threshold = series;
        }
        // Two rows exist but only the Wi-Fi one is plotted. Its x of 10 matches the total 10000
        // over 1000, and its y is the 11 MB download.
        assertEquals(1, download.size());
        assertEquals(10, download.getX(0).intValue());
        assertEquals(11.0, download.getY(0).doubleValue(), 0);
        // Only the threshold curve's point count and its first value, to four decimals, are
        // pinned.
        assertEquals(25, threshold.size());
        assertEquals(4.4076, threshold.getY(0).doubleValue(), 0.0001);

        // Turned, Details is built again: the screen it replaces is not finished.
        ActivityController<BenchmarkDetailsActivity> turned = Robolectric.buildActivity(BenchmarkDetailsActivity.class, intent).setup();
        // The first instance is held before the change, so the check reads the one that the
        // rotation replaces.
        Activity first = turned.get();
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.configurationChange(landscape);
        assertFalse(first.isFinishing());
    }

    /** The advice band: Wi-Fi at total 10000 is sad below speed 1100 and happy from 1650; EDGE's curve puts 400 in normal. */
    @Test
    public void tabAdviceFollowsTheNetworkCurve() throws Exception {
        // Total is 3000 + 2000 + 1000 + 1000 + 1000 + 2000 = 10000. 11523851 bytes is just under
        // 11 MB, which is speed 1099, one below the sad edge of 1100.
        insert(3000, 2000, 1000, 1000, 2000, 11523851, "WIFI", 1);
        // Each tab call builds a new MainActivity, which reads the newest row; here that is the
        // row dated 1.
        assertEquals(app.getString(R.string.sad_test), text(tab(), R.id.tv_consejo));
        // 17301504 bytes is exactly 16.5 MB, or speed 1650, the happy edge, so that bound is
        // inclusive.
        insert(3000, 2000, 1000, 1000, 2000, 17301504, "WIFI", 2);
        assertEquals(app.getString(R.string.happy_test), text(tab(), R.id.tv_consejo));
        // For the same total, EDGE at 4 MB (speed 400) is normal, because each network has its own
        // curve.
        insert(3000, 2000, 1000, 1000, 2000, 4 * MB, "EDGE", 3);
        assertEquals(app.getString(R.string.normal_test), text(tab(), R.id.tv_consejo));
    }

    /** History lists Wi-Fi rows newest first, 20 then 20 more as it scrolls; the spinner shows mobile ones; a row opens details. */
    @Test
    public void historySplitsWifiAndMobileAndPages() throws Exception {
        // Stores 25 Wi-Fi rows dated 1 to 25: more than one page of 20 but fewer than two.
        for (int i = 1; i <= 25; i++) {
            insert(1000, 1000, 1000, 1000, 2000, MB, "WIFI", i);
        }
        // Two mobile rows with later dates, which stay out of the Wi-Fi list.
        insert(1000, 1000, 1000, 1000, 2000, MB, "EDGE", 30);
        insert(1000, 1000, 1000, 1000, 2000, MB, "LTE", 31);
        MainActivity main = tab();
        main.findViewById(R.id.bt_history).performClick();
        Activity history = start(shadowOf(main).getNextStartedActivity());

        ListView list = history.findViewById(R.id.listview_benchmark_historial);
        // The count is 20 rows plus one entry that is not a row. The clicks below only fit that
        // entry sitting at position 0, so position n is the n-th newest row.
        assertEquals(21, list.getCount());
        // Selecting position 20, the last loaded row, loads the next page once the looper runs.
        // Only five rows remain, so 25 rows plus the extra entry make 26.
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(26, list.getCount());

        // Position 25 is the 25th newest Wi-Fi row, which is the one dated 1.
        list.performItemClick(null, 25, 0);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(1L, (long) ((Benchmark) intent.getParcelableExtra("benchmark")).getDate());
        assertEquals("horizontal", intent.getStringExtra("animation"));

        ((Spinner) history.findViewById(R.id.spinner_benchmark_historial)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner choice 1 lists the EDGE and LTE rows together; with the extra entry that makes
        // 3.
        assertEquals(3, list.getCount());
        // Position 1 is the newest mobile row, LTE dated 31, which comes ahead of EDGE dated 30.
        list.performItemClick(null, 1, 0);
        Benchmark mobile = shadowOf(history).getNextStartedActivity().getParcelableExtra("benchmark");
        assertEquals("LTE", mobile.getNetwork());
    }

    /** Information advises on each score under 90% of the mean of the same network's stored benchmarks and times page loads at the last download speed. */
    @Test
    public void informationAdvisesBelowNinetyPercentOfMean() throws Exception {
        // An EDGE row with huge scores. If the means mixed networks, every Wi-Fi score would fall
        // below 90% and all lines would show, so the hidden lines prove that only Wi-Fi rows are
        // averaged.
        insert(100000, 100000, 100000, 100000, 100000, 100 * MB, "EDGE", 1);
        // The Wi-Fi means are hardware (1101 + 899) / 2 = 1000, cpu 1000, ram 1100, signal 3000
        // and download 20 MB. The newest row, dated 3, is held to 90% of each.
        insert(1101, 1100, 1100, 1100, 3000, 30 * MB, "WIFI", 2);
        insert(899, 900, 1100, 1100, 3000, 10 * MB, "WIFI", 3);
        MainActivity main = tab();
        main.findViewById(R.id.ll_more_information).performClick();
        Activity information = start(shadowOf(main).getNextStartedActivity());

        // Hardware 899 is below 900, 90% of 1000, so its advice shows.
        assertEquals(View.VISIBLE, information.findViewById(R.id.tv_hardware_opinion).getVisibility());
        assertEquals(app.getString(R.string.hardware_opinion), text(information, R.id.tv_hardware_opinion));
        // Cpu 900 equals 90% of its mean and is hidden, so the comparison is strictly below.
        assertEquals(View.GONE, information.findViewById(R.id.ll_cpu).getVisibility());
        assertEquals(View.GONE, information.findViewById(R.id.ll_ram).getVisibility());
        assertEquals(View.GONE, information.findViewById(R.id.ll_signal).getVisibility());
        // The newest download, 10 MB, is also under 18 MB, which is 90% of the 20 MB mean, and the
        // speed-test advice shows.
        assertEquals(View.VISIBLE, information.findViewById(R.id.ll_speedtest).getVisibility());
        assertTrue(text(information, R.id.tv_speedtest_opinion).startsWith(app.getString(R.string.speedtest_opinion1)));
        // Page-load times from the last download, 10 Mb/s: 16 Mb takes 1.6 s, 2.3 Mb under a second.
        assertEquals(app.getString(R.string.facebook_opinion) + " 1.6s", text(information, R.id.tv_facebook_opinion));
        assertEquals(app.getString(R.string.whatsapp_opinion) + " < 1s", text(information, R.id.tv_whatsapp_opinion));
    }

    /** The Google Play button signs in; signed in it opens the Play Games screen: leaderboards, achievements, sign out. */
    @Test
    public void googlePlaySignsInOpensGamesAndSignsOut() throws Exception {
        MainActivity main = tab();
        main.findViewById(R.id.ll_google_play).performClick();
        // Sign-in completes on the main looper, so the looper is run before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SignalsApplication.isSignedIn());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(PreferencesFields.KEY_GOOGLE_PLAY_SIGNED, false));

        // Once signed in, the same button opens the Play Games screen instead of signing in.
        main.findViewById(R.id.ll_google_play).performClick();
        Activity games = start(shadowOf(main).getNextStartedActivity());
        games.findViewById(R.id.bt_leaderboards).performClick();
        // Both buttons start an activity for a result; only the intent action is checked.
        ShadowActivity.IntentForResult leaderboards = shadowOf(games).getNextStartedActivityForResult();
        assertEquals("com.veldato.signals.stub.SHOW_LEADERBOARDS", leaderboards.intent.getAction());
        games.findViewById(R.id.bt_achievements).performClick();
        assertEquals("com.veldato.signals.stub.SHOW_ACHIEVEMENTS", shadowOf(games).getNextStartedActivityForResult().intent.getAction());

        // Sign-out clears both the live state and the stored preference, then finishes the screen.
        games.findViewById(R.id.bt_sign_out).performClick();
        assertFalse(SignalsApplication.isSignedIn());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(PreferencesFields.KEY_GOOGLE_PLAY_SIGNED, true));
        assertTrue(games.isFinishing());
    }

    /**
     * Stores one row and derives its total as the five given scores plus a fixed 1000 for external
     * storage. Speed test is fixed at 700 and the next long at MB. The constructor takes internal
     * storage before ram, unlike this method's parameters.
     */
    private void insert(double hardware, double cpu, double ram, double intern, double signal, long download, String network, long date) {
        double total = hardware + cpu + ram + intern + 1000 + signal;
        repository.insert(new Benchmark(null, hardware, cpu, intern, 1000.0, ram, total, signal, 700.0, download, MB, 30, network, date));
    }

    private MainActivity tab() {
        // setup runs create, start and resume. The three seconds of looper time then let delayed
        // work and real animations finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return main;
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must name its component. The class comes from that component, and the screen
        // is built with the same intent so its extras arrive.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work that the screen posted during setup before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertFace(int face, Activity activity, int id) {
        // Robolectric records the resource a drawable was made from, so each face is compared by
        // resource id.
        assertEquals(face, shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId());
    }
}
