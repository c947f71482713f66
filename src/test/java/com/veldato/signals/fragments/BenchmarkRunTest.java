/*
 * Drives whole benchmark runs of MainActivity under Robolectric and checks three results: the
 * stored Benchmark row, the score on screen, and what reaches the in-memory Games stub. setUp
 * fixes the preferences and clears the static GameHelper and the Games score map and achievement
 * set, which would otherwise carry over between tests. It also fakes 20 running processes and a
 * memory state for the app to read. run() builds the activity, finishes the page load by hand, and
 * presses Start and the dialog's Yes. It then feeds the speed-test result through the JavaScript
 * bridge and polls until the Back button shows. signIn() replays a sign-in so tests can check what
 * is submitted for a given stored count.
 */
package com.veldato.signals.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.games.Games;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Whole benchmark runs from the Benchmark tab; the test plays the speed-test page through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class BenchmarkRunTest {

    SignalsApplication app;
    /**
     * Set by each run() to the activity it built; the first test reads the Benchmark tab's views
     * from it after Back.
     */
    MainActivity activity;
    /**
     * Its count() starts at zero in each test, as the first test's assertion of exactly one row
     * relies on.
     */
    BenchmarkRepository repository;
    /**
     * Set only by pausedRunGoesOnAndIsStored before run(); makes run() pause and resume the
     * activity after the test starts but before the result is sent.
     */
    boolean pauseMidRun;

    @Before
    public void setUp() {
        // Animations then run on the main looper's clock instead of ending at once, which is why
        // the score checks first idle the looper for seconds.
        ShadowView.setUseRealViewAnimations(true);
        app = (SignalsApplication) RuntimeEnvironment.getApplication();
        repository = new BenchmarkRepository(app);
        // commit() writes synchronously, so the values are in place before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(PreferencesFields.KEY_BENCHMARK_TUTORIAL, true)
                .putInt(PreferencesFields.KEY_DBM_NETWORK_INFO_RECEIVER, 80).commit();
        // mHelper and the Games collections are static and outlive a test, so they are reset here;
        // signIn() later uses the helper the new activity sets up.
        SignalsApplication.mHelper = null;
        Games.Leaderboards.scores.clear();
        Games.Achievements.unlocked.clear();

        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Twenty fake processes, process0 to process19, with pids 1000 to 1019.
        for (int i = 0; i < 20; i++) {
            processes.add(new ActivityManager.RunningAppProcessInfo("process" + i, 1000 + i, null));
        }
        shadowOf(activityManager).setProcesses(processes);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 1500 MB free of 3800 MB, in bytes: 1500 × 1048576 = 1572864000.
        memoryInfo.availMem = 1500L * 1048576;
        memoryInfo.totalMem = 3800L * 1048576;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
    }

    /** Signed in: Start, Yes on mobile data, the steps and the page's result give one stored row, shown and submitted. */
    @Test
    public void runStoresShowsAndSubmitsOneBenchmark() throws Exception {
        // Signed in before run(), so the result is submitted as soon as it is stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(PreferencesFields.KEY_GOOGLE_PLAY_SIGNED, true).commit();
        BenchmarkWorkingFragment working = run();

        assertEquals(1, repository.count());
        Benchmark stored = repository.find_last();
        // Robolectric's default active network is connected mobile of subtype EDGE, so that name
        // is stored.
        assertEquals("EDGE", stored.getNetwork());
        assertTrue(Math.abs(System.currentTimeMillis() - stored.getDate()) < 120000);
        assertEquals(2120.0, stored.getSignal(), 0);
        // The page sent download "10" and upload "2"; they are stored times 1048576 (10485760 and
        // 2097152), and latency 30 is stored as sent.
        assertEquals(1500.0, stored.getSpeedtest(), 0);
        assertEquals(10L * 1048576, (long) stored.getDownload());
        assertEquals(2L * 1048576, (long) stored.getUpload());
        assertEquals(30, (int) stored.getLatency());
        assertTrue(stored.getHardware() > 0 && stored.getCpu() > 0 && stored.getRam() > 0 && stored.getInternstorage() > 0);
        // The total must be the plain sum of the six parts; 0.001 allows for floating-point
        // rounding.
        assertEquals(stored.getHardware() + stored.getCpu() + stored.getRam() + stored.getInternstorage()
                + stored.getExternstorage() + stored.getSignal(), stored.getTotal(), 0.001);

        // Rounded as the score text must read: a total of 3620.4 would give "3620".
        String total = String.valueOf(Math.round(stored.getTotal()));
        // Two seconds on the looper clock let the animated score reach its final text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(total, working.tv_score.getText().toString());

        // The best-score board gets the total truncated by longValue(); the best-speed board gets
        // 1000 for this run.
        assertEquals(stored.getTotal().longValue(), (long) Games.Leaderboards.scores.get(app.getString(R.string.leaderboard_best_punctuation)));
        assertEquals(1000L, (long) Games.Leaderboards.scores.get(app.getString(R.string.leaderboard_best_speed)));
        assertTrue(Games.Achievements.unlocked.contains(app.getString(R.string.achievement_do_first_benchmark)));
        // One stored row unlocks the first-benchmark achievement but not the five-tests one.
        assertFalse(Games.Achievements.unlocked.contains(app.getString(R.string.achievement_do_5_tests)));

        // Back returns to the Benchmark tab, which, once its animations have run, shows the same
        // rounded total and the Details button.
        working.bt_back_benchmark.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView finalScore = activity.findViewById(R.id.tv_final_score);
        assertEquals(total, finalScore.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_details).getVisibility());
    }

    /** Signing in after a run submits it (working screen, then the tab after Back): achievements by stored count 4, 5, 9, 10. */
    @Test
    public void achievementsFollowTheCount() throws Exception {
        // Three filler rows plus the run make four; the run happens signed out, so nothing is
        // unlocked yet.
        for (int i = 0; i < 3; i++) {
            insert(1000L + i);
        }
        BenchmarkWorkingFragment working = run();
        assertTrue(Games.Achievements.unlocked.isEmpty());

        // Signing in with four rows unlocks the first-benchmark and
        // duplicate_your_first_punctuation achievements, but not five-tests.
        signIn();
        assertEquals(4, repository.count());
        assertTrue(Games.Achievements.unlocked.contains(app.getString(R.string.achievement_do_first_benchmark)));
        assertTrue(Games.Achievements.unlocked.contains(app.getString(R.string.achievement_duplicate_your_first_punctuation)));
        assertFalse(Games.Achievements.unlocked.contains(app.getString(R.string.achievement_do_5_tests)));
        // A fifth row; signIn clears the set first, so the next check sees only what this sign-in
        // unlocks.
        insert(2000L);
        signIn();
        assertTrue(Games.Achievements.unlocked.contains(app.getString(R.string.achievement_do_5_tests)));
        assertFalse(Games.Achievements.unlocked.contains(app.getString(R.string.achievement_do_10_tests)));

        // From here the Benchmark tab, not the working screen, handles the sign-in; four more rows
        // make nine, still short of ten.
        working.bt_back_benchmark.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            insert(3000L + i);
        }
        signIn();
        assertTrue(Games.Achievements.unlocked.contains(app.getString(R.string.achievement_do_5_tests)));
        assertFalse(Games.Achievements.unlocked.contains(app.getString(R.string.achievement_do_10_tests)));
        // The tenth row unlocks ten-tests.
        insert(4000L);
        signIn();
        assertTrue(Games.Achievements.unlocked.contains(app.getString(R.string.achievement_do_10_tests)));
    }

    /** No network when the run ends, or a mobile subtype past the listed ones: stored as "Unknown Network" and, signed in, submitted as a mobile speed. */
    @Test
    public void runOnAnUnlistedNetworkIsStoredAsUnknown() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network when the run ends; this first run is signed out.
        shadowOf(cm).setActiveNetworkInfo(null);
        run();
        assertEquals("Unknown Network", repository.find_last().getNetwork());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(PreferencesFields.KEY_GOOGLE_PLAY_SIGNED, true).commit();
        // NR is a mobile subtype the app does not list, so it too is stored as "Unknown Network".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true, NetworkInfo.State.CONNECTED));
        // A second activity in the same test; the repository keeps the first row, hence a count of
        // 2.
        run();
        assertEquals(2, repository.count());
        assertEquals("Unknown Network", repository.find_last().getNetwork());
        assertEquals(1000L, (long) Games.Leaderboards.scores.get(app.getString(R.string.leaderboard_best_speed)));
    }

    /** A run paused half-way (screen off, another app) and resumed goes on to the end and is stored. */
    @Test
    public void pausedRunGoesOnAndIsStored() throws Exception {
        pauseMidRun = true;
        run();
        assertEquals(1, repository.count());
    }

    /**
     * Adds a filler row with the given date; the arguments follow the Benchmark constructor's
     * order, with a null id.
     */
    private void insert(long date) {
        repository.insert(new Benchmark(null, 1.0, 1.0, 1.0, 1.0, 1.0, 100.0, 1.0, 1.0, 1L, 1L, 1, "EDGE", date));
    }

    /**
     * Clears the unlock set, then signs out and back in through the app, so its sign-in handling
     * submits again for the current stored count; idle() runs anything posted to the looper.
     */
    private void signIn() {
        Games.Achievements.unlocked.clear();
        SignalsApplication.mHelper.signOut();
        SignalsApplication.beginUserInitiatedSignIn();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BenchmarkWorkingFragment run() throws Exception {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView browser = activity.findViewById(R.id.webview);
        ShadowWebView webView = shadowOf(browser);
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand; only after it
        // is the start panel expected to be visible.
        webView.getWebViewClient().onPageFinished(browser, webView.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_start_benchmark).getVisibility());

        activity.findViewById(R.id.bt_start_benchmark).performClick();
        // Start shows a confirm dialog on the mobile network; its positive button confirms the
        // run.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming makes the page start its test through a javascript: URL.
        assertEquals("javascript:startTest()", webView.getLastLoadedUrl());
        if (pauseMidRun) {
            // pause().resume() mimics the screen going off, or another app coming up, mid-run.
            controller.pause().resume();
        }

        // The fragment is registered as the page's "Android" bridge object; the test calls it as
        // the page would, with the values as JSON strings.
        BenchmarkWorkingFragment working = (BenchmarkWorkingFragment) webView.getJavascriptInterface("Android");
        working.sendSpeedtestResult("{\"download\":\"10\",\"upload\":\"2\",\"latency\":\"30\"}");
        // Polls in real time, up to 60 s, idling the main looper each turn, so that work done off
        // the main thread can finish before Back shows.
        long deadline = System.currentTimeMillis() + 60000;
        while (working.bt_back_benchmark.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the run if Back did not appear before the deadline.
        assertEquals(View.VISIBLE, working.bt_back_benchmark.getVisibility());
        return working;
    }
}
