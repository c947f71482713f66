/*
 * Tests the signal tab's bar plot of stored signal readings by day, week and month, its date
 * arrows, how loads behave when held back, and the antenna and Wi-Fi list screen with its paging.
 * Rows go straight into the database through the repositories before the tab opens. Helpers from
 * SpeedtestJobsTest open tabs, settle the looper, start requested activities and read plot series
 * by title. Plot data loads in AsyncTasks, so waitForDate polls until the date label matches and
 * the thread pool has no active task before any series is read. setUp pauses frames and marks
 * three tutorials as seen so that no overlay swallows taps.
 */
package com.veldato.signals;

import static com.veldato.signals.SpeedtestJobsTest.settle;
import static com.veldato.signals.SpeedtestJobsTest.start;
import static com.veldato.signals.SpeedtestJobsTest.ys;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldato.signals.activities.AntennaWifiActivity;
import com.veldato.signals.database.greendao.Antenna;
import com.veldato.signals.database.greendao.Signalhistory;
import com.veldato.signals.database.greendao.Wifi;
import com.veldato.signals.database.repository.AntennaRepository;
import com.veldato.signals.database.repository.SignalhistoryRepository;
import com.veldato.signals.database.repository.WifiRepository;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class SignalJobsTest {

    /**
     * Midnight of the current day in the default time zone, taken once when the class loads; every
     * reading is placed by an offset from it.
     */
    static final DateTime TODAY = new DateTime().withTimeAtStartOfDay();

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        // The tutorial keys are given as literal strings; with these set, opening the tabs shows
        // no overlay.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("speedtest_tutorial", true)
                .putBoolean("plot_tutorial", true).putBoolean("benchmark_tutorial", true).commit();
    }

    void reading(DateTime at, int dbm) {
        // Only the time and the dBm vary; every other constructor argument is the same for every
        // reading.
        new SignalhistoryRepository(app).insert(new Signalhistory(null, 214, 7, 1, 2, 3, dbm, 0.0, 0.0, false, 0f, at.toDate()));
    }

    void antennas(int n) {
        // Antenna i gets 100 + i, i, a dBm of -70 - i and a time of 1000 * i, so higher i is
        // newer; antenna 3 is shown as "3/103" with -73.
        for (int i = 1; i <= n; i++)
            new AntennaRepository(app).insert(new Antenna(null, "", "", 214, 7, 100 + i, i, 3, false, -1, -1, -70 - i, 1000L * i));
    }

    /** Waits (the plot loads in an AsyncTask) until the date label reads label and no load is still running. */
    static void waitForDate(Activity main, String label) throws InterruptedException {
        TextView date = (TextView) main.findViewById(R.id.tv_fecha);
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 10000;
        // Both conditions are needed, because the label can already read the target date (for
        // example when the arrows return to today) while the new load is still running.
        while ((!label.equals(date.getText().toString()) || loads.getActiveCount() > 0) && System.currentTimeMillis() < deadline) {
            // Sleeping gives the pool thread time to work, and idling then delivers the finished
            // load's result on the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Reached either on a match or after ten seconds; on a timeout this assert reports the
        // label that was actually shown.
        assertEquals(label, date.getText().toString());
    }

    static int y(Activity main, String title, int slot) {
        // intValue truncates, so a bar value of 92.5 reads as 92.
        return ys(main, R.id.myBarPlot, title).get(slot).intValue();
    }

    static String cell(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter, so it also reads positions that are not laid
        // out on screen, such as 45 in antennaPaging.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Today's readings as weak/good bars by hour (pairwise running mean, weak from 92); the arrows go to yesterday and back. */
    @Test
    public void signalTab() throws Exception {
        // Hour 1 holds -80, -90 and -100: the pairwise running mean gives (-80 + -90) / 2 = -85,
        // then (-85 + -100) / 2 = -92.5, read as a weak bar of 92.
        reading(TODAY.plusMinutes(70), -80);
        reading(TODAY.plusMinutes(80), -90);
        reading(TODAY.plusMinutes(90), -100);
        // Hour 3 holds only -91, a good bar of 91; hour 5 holds -92, which is already weak because
        // weak starts at 92.
        reading(TODAY.plusHours(3), -91);
        reading(TODAY.plusHours(5), -92);
        // 19 hours before midnight is 05:00 yesterday, so this reading shows only after going back
        // one day, as a good bar of 70 in slot 5.
        reading(TODAY.minusHours(19), -70);
        MainActivity main = SpeedtestJobsTest.openTab(3);
        waitForDate(main, TODAY.toString("dd MMM yyyy"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.myBarPlot).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pb_loading_plot).getVisibility());
        // A day has 24 slots, one per hour.
        assertEquals(24, ys(main, R.id.myBarPlot, "Weak").size());
        assertEquals(92, y(main, "Weak", 1));
        assertEquals(0, y(main, "Good", 1));
        assertEquals(91, y(main, "Good", 3));
        assertEquals(0, y(main, "Weak", 3));
        assertEquals(92, y(main, "Weak", 5));
        // Hour 0 has no readings, so both of its bars are zero.
        assertEquals(0, y(main, "Weak", 0) + y(main, "Good", 0));
        assertEquals(92, y(main, "Threshold", 23));
        // The next arrow is hidden on today, since no later day can be shown.
        assertEquals(View.GONE, main.findViewById(R.id.iv_next).getVisibility());

        main.findViewById(R.id.iv_previous).performClick();
        waitForDate(main, TODAY.minusDays(1).toString("dd MMM yyyy"));
        assertEquals(70, y(main, "Good", 5));
        assertEquals(0, y(main, "Weak", 1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_next).getVisibility());
        main.findViewById(R.id.iv_next).performClick();
        waitForDate(main, TODAY.toString("dd MMM yyyy"));
        assertEquals(View.GONE, main.findViewById(R.id.iv_next).getVisibility());
    }

    /** While the tab's first load is held back the arrows wait for it; leaving the app before it ends loads again on return. */
    @Test
    public void firstLoadHeldBackThenLeftAndResumed() throws Exception {
        reading(TODAY.plusHours(3), -91);
        List<Runnable> loads = new ArrayList<Runnable>();
        // Every AsyncTask's runnable is put in the list instead of being run, so the tab's loads
        // stay pending until the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(3).performClick();
        settle();
        // The previous arrow is pressed while the first load is still pending; the date later
        // still reads today, so the click did not move the plot.
        main.findViewById(R.id.iv_previous).performClick();
        // Leaving and returning with the load still pending is expected to queue another load.
        controller.pause().resume();
        // A copy is iterated because running a load can add more runnables to the list.
        for (Runnable load : new ArrayList<Runnable>(loads)) load.run();
        settle();
        assertEquals(TODAY.toString("dd MMM yyyy"), ((TextView) main.findViewById(R.id.tv_fecha)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.myBarPlot).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pb_loading_plot).getVisibility());
    }

    /** Week slots are weekdays from Monday, month slots the days of the month, both within the period shown. */
    @Test
    public void weekAndMonthSlots() throws Exception {
        // In Joda-Time, day of week 1 is Monday.
        DateTime monday = TODAY.withDayOfWeek(1);
        DateTime first = TODAY.withDayOfMonth(1);
        DateTime last = TODAY.dayOfMonth().withMaximumValue();
        // One reading in the first hour of Monday, one in the last hour of Sunday and one a minute
        // before the week starts, which must be left out.
        reading(monday.plusHours(1), -95);
        reading(monday.plusDays(6).plusHours(23), -85);
        reading(monday.minusMinutes(1), -99);
        MainActivity main = SpeedtestJobsTest.openTab(3);
        waitForDate(main, TODAY.toString("dd MMM yyyy"));
        Spinner range = (Spinner) main.findViewById(R.id.spinner_dates_range);

        // Spinner index 1 selects the week view, whose label reads "start - end".
        range.setSelection(1);
        waitForDate(main, monday.toString("dd MMM yyyy") + " - " + monday.plusDays(6).toString("dd MMM yyyy"));
        assertEquals(7, ys(main, R.id.myBarPlot, "Good").size());
        // Slot 0 holds only the Monday reading, -95, which is weak; had the -99 been counted, the
        // value would differ.
        assertEquals(95, y(main, "Weak", 0));
        assertEquals(85, y(main, "Good", 6));

        // Cleared so that the month check sees only the three readings below.
        new SignalhistoryRepository(app).deleteAll();
        reading(first.plusHours(12), -100);
        // On the last day at 23:00, the month's final slot.
        reading(last.plusHours(23), -60);
        reading(first.minusMinutes(1), -99);
        // Spinner index 2 selects the month view, whose label is month and year only.
        range.setSelection(2);
        waitForDate(main, first.toString("MMM yyyy"));
        List<Number> good = ys(main, R.id.myBarPlot, "Good");
        // The month has one slot per day, so the last slot is at index day count - 1.
        assertEquals(last.getDayOfMonth(), good.size());
        assertEquals(100, y(main, "Weak", 0));
        assertEquals(60, good.get(last.getDayOfMonth() - 1).intValue());
    }

    /** From the signal tab: the antennas, newest first, a row opens its details; the spinner's Wi-Fi list, a row opens its details. */
    @Test
    public void antennasAndWifis() {
        antennas(3);
        new WifiRepository(app).insert(new Wifi(null, "home", 2412, "b1", "54", -65, "m", 2000L));
        MainActivity main = SpeedtestJobsTest.openTab(3);
        main.findViewById(R.id.st_antennas_wifis).performClick();
        // start(main) builds the activity that the click above asked for.
        Activity list = start(main);
        ListView antennas = (ListView) list.findViewById(R.id.listview_antennas);
        // Three antennas give four items: the adapter has one more than the rows, and the newest
        // antenna sits at position 1.
        assertEquals(4, antennas.getAdapter().getCount());
        assertEquals("3/103", cell(antennas, 1, R.id.tv_cid_lac));
        antennas.getChildAt(1).findViewById(R.id.ll_item_antenna).performClick();
        Activity antenna = start(list);
        // Antenna 3 has a dBm of -73, shown with its sign on the antenna screen.
        assertEquals("3", ((TextView) antenna.findViewById(R.id.tv_cid)).getText().toString());
        assertEquals("-73", ((TextView) antenna.findViewById(R.id.tv_dbm)).getText().toString());

        ((Spinner) list.findViewById(R.id.spinner_antenna_wifi)).setSelection(1);
        // Settling lets the selection's handler swap the antenna list for the Wi-Fi list.
        settle();
        ListView wifis = (ListView) list.findViewById(R.id.listview_wifis);
        assertEquals(View.GONE, antennas.getVisibility());
        // One stored Wi-Fi gives two items, again one more than the rows.
        assertEquals(2, wifis.getAdapter().getCount());
        wifis.getChildAt(1).findViewById(R.id.ll_item_wifi).performClick();
        Activity wifi = start(list);
        assertEquals("home", ((TextView) wifi.findViewById(R.id.tv_ssid)).getText().toString());
        // The stored -65 is shown as "65 dBm", without the sign.
        assertEquals("65 dBm", ((TextView) wifi.findViewById(R.id.tv_dbm)).getText().toString());
    }

    /** The antenna list loads 20 at a time, a page more each time the list is scrolled to its end, and stops at the last. */
    @Test
    public void antennaPaging() {
        antennas(45);
        // Opened directly with its own intent rather than from the signal tab.
        Activity screen = Robolectric.buildActivity(AntennaWifiActivity.class, new Intent(app, AntennaWifiActivity.class)).setup().get();
        settle();
        ListView list = (ListView) screen.findViewById(R.id.listview_antennas);
        // With 45 antennas and pages of 20 the counts are rows + 1: 21, 41, then 46; the repeated
        // 46 shows that scrolling to the end after the last page loads nothing more.
        int[] counts = {21, 41, 46, 46};
        for (int count : counts) {
            assertEquals(count, list.getAdapter().getCount());
            // Selecting the last item stands in for scrolling the list to its end.
            list.setSelection(count - 1);
            settle();
        }
        // Newest first: position 1 is antenna 45, position 25 is antenna 45 - 24 = 21 and position
        // 45 is antenna 1.
        assertEquals("45/145", cell(list, 1, R.id.tv_cid_lac));
        assertEquals("21/121", cell(list, 25, R.id.tv_cid_lac));
        assertEquals("1/101", cell(list, 45, R.id.tv_cid_lac));
    }
}
