/*
 * Robolectric tests drive the app's shell: the first-run wizard, registration with a local
 * PlatformServer stub, the main tab bar and pager, the per-tab tutorial overlays and the
 * configuration menu rows. setUp points the app's server URL at a freshly started stub, clears
 * SignalsApplication.mHelper, pauses the choreographer and calls AppStart.wifi(). Because frames
 * are paused, the helpers tap, swipe, dismiss and row step the main looper in fixed amounts and
 * draw the window, while background waits for the serial AsyncTask queue before idling the looper
 * so that posted results land. Tests assert on shared preferences, the stub's registered apps, the
 * DaoSession tables and the intents, services and broadcasts the shadows record.
 */
package com.veldato.signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.espian.showcaseview.ShowcaseView;
import com.veldato.signals.activities.BackgroundActivity;
import com.veldato.signals.activities.CyclePeriodActivity;
import com.veldato.signals.activities.MainWizardActivity;
import com.veldato.signals.database.greendao.Antenna;
import com.veldato.signals.database.greendao.Appdatalist;
import com.veldato.signals.database.greendao.Applatestdataregister;
import com.veldato.signals.database.greendao.DaoSession;
import com.veldato.signals.database.greendao.Signalhistory;
import com.veldato.signals.database.greendao.Sms;
import com.veldato.signals.database.greendao.Speedtesthistory;
import com.veldato.signals.database.greendao.Wifi;
import com.veldato.signals.services.DataCounterService;
import com.veldato.signals.services.ObserversLauncherService;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.statics.UrlFields;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import platformstub.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The five tutorial flag keys. tutorialsSeen sets every one to true so that no overlay locks
     * paging, and menuSeeTutorialAgain expects every one back at false.
     */
    static final String[] TUTORIALS = {PreferencesFields.KEY_BENCHMARK_TUTORIAL, PreferencesFields.KEY_SIGNAL_TUTORIAL,
            PreferencesFields.KEY_SPEEDTEST_TUTORIAL, PreferencesFields.KEY_PLOT_TUTORIAL,
            PreferencesFields.KEY_CONFIGURATION_TUTORIAL};

    SignalsApplication app;
    SharedPreferences prefs;
    PlatformServer server;
    /**
     * Holds the controller of the last MainActivity that main() built, so that menuBackground can
     * pause and resume that same instance.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (SignalsApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = new PlatformServer();
        server.start();
        // Set after start so that getUrl reports the address the stub actually bound. Every
        // request the app sends in a test then reaches this stub unless the test overrides the
        // URL.
        UrlFields.KEY_URL_SERVER = server.getUrl();
        // A static field, so it is cleared here to keep a helper left by an earlier test from
        // carrying over.
        SignalsApplication.mHelper = null;
        // With frames paused, layout, scrolling and animations only advance when a helper idles
        // the main looper, which keeps each step's timing under the test's control.
        ShadowChoreographer.setPaused(true);
        AppStart.wifi();
    }

    @After
    public void tearDown() {
        // Stops the stub so that the next test's setUp can start a fresh one with an empty app
        // list.
        server.stop();
    }

    /** Terms dialog names the app; Continue configures, takes the baseline, registers and opens MainActivity. */
    @Test
    public void wizard() throws Exception {
        // setup() runs create, start and resume, so the wizard's views are inflated and clickable.
        MainWizardActivity wizard = Robolectric.buildActivity(MainWizardActivity.class).setup().get();
        wizard.findViewById(R.id.conditions_text).performClick();
        // getLatestDialog returns the most recently shown dialog, which here is the one the
        // conditions text opened.
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertTrue(shadowOf(terms).getMessage().toString().contains(wizard.getString(R.string.app_name)));

        wizard.findViewById(R.id.continue_button).performClick();
        // Continue starts AsyncTasks, so the preferences and the stub are only checked after they
        // finish.
        background();
        assertTrue(prefs.getBoolean(PreferencesFields.KEY_CONFIGURED, false));
        assertEquals("wifi", prefs.getString(PreferencesFields.KEY_LAST_TYPE_DATA, null));
        assertEquals(1, server.apps.size());
        // The default of true means a missing key also fails; the flag has to be stored as false,
        // which marks registration as done.
        assertFalse(prefs.getBoolean(PreferencesFields.KEY_PLATFORM_REGISTER, true));
        // getNextStartedActivity removes the recorded intent, so each started activity can be
        // checked only once.
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }

    /** A process start retries registration while the server has not answered 201, and stops after it. */
    @Test
    public void registrationRetriedUntilCreated() throws Exception {
        // Marking the app configured makes onCreate take the path of an already set-up install,
        // the one that retries registration.
        prefs.edit().putBoolean(PreferencesFields.KEY_CONFIGURED, true).commit();
        // Requests go to a path of the stub that the test expects not to answer 201, so the first
        // attempt leaves the pending flag set.
        UrlFields.KEY_URL_SERVER = server.getUrl() + "/down";
        // Calling onCreate again on the same application object stands in for a new process start.
        app.onCreate();
        background();
        assertTrue(prefs.getBoolean(PreferencesFields.KEY_PLATFORM_REGISTER, true));

        UrlFields.KEY_URL_SERVER = server.getUrl();
        app.onCreate();
        background();
        assertFalse(prefs.getBoolean(PreferencesFields.KEY_PLATFORM_REGISTER, true));
        // A third start after the 201 must send nothing, so the stub still holds exactly one app.
        app.onCreate();
        background();
        assertEquals(1, server.apps.size());
    }

    /** Tabs change by tap and swipe with the selected one painted; services and the antenna request go out once. */
    @Test
    public void mainScreen() throws Exception {
        // Without the flags the benchmark overlay would lock paging and the tap and swipe below
        // would be ignored.
        tutorialsSeen();
        MainActivity main = main();
        background();
        // The shadow hands out started services in start order, so ObserversLauncherService must
        // be started before DataCounterService.
        assertEquals(ObserversLauncherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(DataCounterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, antennaRequests());
        assertEquals(1, session().loadAll(Antenna.class).size());

        tap(main, 3);
        assertEquals(3, page(main));
        for (int i = 0; i < 5; i++) {
            // Only the selected tab, index 3, is painted upper_background_light; the other four
            // keep the dark action-bar color.
            int color = i == 3 ? R.color.upper_background_light : R.color.theme_dark_action_bar_background;
            assertEquals(main.getResources().getColor(color), ((ColorDrawable) tabs(main).getChildAt(i).getBackground()).getColor());
        }
        // A right-to-left swipe from page 3 moves to page 4, the last tab.
        swipe(main);
        assertEquals(4, page(main));

        // The activity manager now reports both services as running, so a second launch is
        // expected to start neither.
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setServices(
                Arrays.asList(running(ObserversLauncherService.class), running(DataCounterService.class)));
        main();
        background();
        assertNull(shadowOf(app).getNextStartedService());
        // Broadcasts accumulate over the whole test, so a count still at 1 means the second launch
        // sent no antenna request.
        assertEquals(1, antennaRequests());
    }

    /** First reach of a tab shows its overlay with paging and its views locked; the last dismissal unlocks. */
    @Test
    public void tutorialLocksPagingUntilDismissed() throws Exception {
        MainActivity main = main();
        // No flags were set before launch, so the benchmark flag being true shows the flag is
        // written as soon as the overlay appears on page 0.
        assertTrue(prefs.getBoolean(PreferencesFields.KEY_BENCHMARK_TUTORIAL, false));
        assertFalse(main.findViewById(R.id.bt_start_benchmark).isEnabled());
        // Both a tap and a swipe are tried while the overlay is up, and neither may leave page 0.
        tap(main, 1);
        swipe(main);
        assertEquals(0, page(main));
        // The cap of ten rounds keeps the test from looping forever if an overlay never goes away;
        // each round first checks that paging is still locked.
        for (int shown = 0; shown < 10 && overlay(main) != null; shown++) {
            assertFalse(main.isSwipeEnabled());
            dismiss(main);
        }
        assertNull(overlay(main));
        assertTrue(main.isSwipeEnabled());
        assertTrue(main.findViewById(R.id.bt_start_benchmark).isEnabled());
        // Once the last overlay is gone, the same swipe moves from page 0 to page 1.
        swipe(main);
        assertEquals(1, page(main));
    }

    /** Each tab's tutorial shows once: not on the second visit, nor after a restart. */
    @Test
    public void tutorialShownOnce() throws Exception {
        // The benchmark tutorial is marked as seen so that launch shows no overlay on page 0 and
        // tab 4's overlay is the first one.
        prefs.edit().putBoolean(PreferencesFields.KEY_BENCHMARK_TUTORIAL, true).commit();
        MainActivity main = main();
        tap(main, 4);
        assertTrue(prefs.getBoolean(PreferencesFields.KEY_CONFIGURATION_TUTORIAL, false));
        ListView rows = (ListView) main.findViewById(R.id.listview_configurations);
        // The first menu row stays disabled while the configuration overlay covers it, and is
        // enabled again after one dismissal.
        assertFalse(rows.getChildAt(0).isEnabled());
        dismiss(main);
        assertTrue(rows.getChildAt(0).isEnabled());
        tap(main, 3);
        // Tab 3 may show several overlays in a row, so they are dismissed until none is left.
        while (overlay(main) != null)
            dismiss(main);
        tap(main, 4);
        assertNull(overlay(main));
        // A freshly built MainActivity must also come up without an overlay, since the flags
        // persist in preferences.
        assertNull(overlay(main()));
    }

    /** Backgrounds: the chosen image is stored by name and becomes the background of MainActivity and FAQ. */
    @Test
    public void menuBackground() throws Exception {
        tutorialsSeen();
        MainActivity main = main();
        tap(main, 4);
        // Row 0 starts BackgroundActivity, and start builds it from the recorded intent.
        BackgroundActivity picker = (BackgroundActivity) start(row(main, 0));
        // One tap on next moves from the first image to the second, so the check stores
        // "background2".
        picker.findViewById(R.id.iv_next).performClick();
        picker.findViewById(R.id.iv_check).performClick();
        assertEquals("background2", prefs.getString(PreferencesFields.KEY_BACKGROUND, null));
        assertTrue(picker.isFinishing());

        // Pausing and resuming the same MainActivity makes it read the stored background again in
        // onResume.
        controller.pause().resume();
        // getCreatedFromResId tells which drawable resource the container's background was loaded
        // from.
        assertEquals(R.drawable.background2, shadowOf(main.findViewById(R.id.container).getBackground()).getCreatedFromResId());
        Activity faq = start(row(main, 1));
        assertEquals(R.drawable.background2, shadowOf(faq.findViewById(R.id.container).getBackground()).getCreatedFromResId());
    }

    /** FAQ lists every question and a tap opens its answer; Cycle period opens its screen. */
    @Test
    public void menuFaqAndCyclePeriod() throws Exception {
        tutorialsSeen();
        MainActivity main = main();
        tap(main, 4);
        Activity faq = start(row(main, 1));
        String[] questions = faq.getResources().getStringArray(R.array.faq_questions);
        String[] answers = faq.getResources().getStringArray(R.array.faq_answers);
        ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.exp_lw_faq);
        // One group per question, so the adapter and the string array must have the same length.
        assertEquals(questions.length, list.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < questions.length; i++) {
            // Flat positions shift as groups open: if group 0 is expanded with one child, group 1
            // sits at flat position 2, not 1. getFlatListPosition accounts for this.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
            assertTrue(list.isGroupExpanded(i));
            assertEquals(questions[i], list.getExpandableListAdapter().getGroup(i));
            assertEquals(answers[i], list.getExpandableListAdapter().getChild(i, 0));
        }
        // Only the target class of the started intent is checked; the cycle-period screen itself
        // is not built.
        assertEquals(CyclePeriodActivity.class.getName(), row(main, 4).getComponent().getClassName());
    }

    /** See tutorial again, confirmed, clears the five flags and restarts MainActivity. */
    @Test
    public void menuSeeTutorialAgain() throws Exception {
        tutorialsSeen();
        MainActivity main = main();
        tap(main, 4);
        // Row 2 starts no activity and only opens a confirmation dialog, so row returns null.
        assertNull(row(main, 2));
        confirm();
        for (String key : TUTORIALS)
            assertFalse(prefs.getBoolean(key, true));
        // Restarting means finishing this instance and starting a new MainActivity.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Reset app data, confirmed, empties the named tables, takes a new baseline and says so. */
    @Test
    public void menuResetAppData() throws Exception {
        tutorialsSeen();
        MainActivity main = main();
        tap(main, 4);
        // One row per table that the reset is expected to empty.
        Object[] rows = {new Antenna(), new Signalhistory(), new Speedtesthistory(), new Wifi(), new Appdatalist(),
                new Applatestdataregister(), new Sms()};
        for (Object row : rows)
            session().insert(row);
        // The key is removed first, so "wifi" appearing again shows that the reset took a new
        // baseline rather than keeping the old value.
        prefs.edit().remove(PreferencesFields.KEY_LAST_TYPE_DATA).commit();
        // Row 3 also only opens a confirmation dialog before anything is deleted.
        assertNull(row(main, 3));
        confirm();
        for (Object row : rows)
            assertEquals(0, session().loadAll(row.getClass()).size());
        assertEquals("wifi", prefs.getString(PreferencesFields.KEY_LAST_TYPE_DATA, null));
        assertEquals(main.getString(R.string.configuration_reset_app_data_done), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Uses commit so that the flags are on disk before the next activity reads them.
     */
    void tutorialsSeen() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : TUTORIALS)
            editor.putBoolean(key, true);
        editor.commit();
    }

    DaoSession session() {
        return app.getDaoSession();
    }

    /**
     * Builds the entry the shadow ActivityManager reports for a running service; only its
     * component, naming the service class, is filled in.
     */
    static ActivityManager.RunningServiceInfo running(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
        return info;
    }

    /** Started as the wizard and the splash start it. */
    MainActivity main() {
        // The explicit class in the intent matches how the wizard and the splash start it; the
        // controller is kept for later lifecycle calls.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().setClass(app, MainActivity.class)).setup();
        settle(controller.get());
        return controller.get();
    }

    /**
     * Counts every broadcast sent so far in the test with action ANTENNA_ACTION, not only those
     * since the last call.
     */
    int antennaRequests() {
        int sent = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("ANTENNA_ACTION".equals(intent.getAction()))
                sent++;
        return sent;
    }

    static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, and the activity is built with that same
        // intent so that its extras reach it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity);
        return activity;
    }

    /** Lets the app's AsyncTasks finish (they run one after another), then their results land. */
    static void background() throws InterruptedException {
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this latch counts down
        // only after every task queued before it has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails the test if the queue has not drained within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // onPostExecute runs on the main looper, so it is idled to let those results reach views
        // and preferences.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs a second of frames, drawing the window each frame as the device does (scrolls settle in draw). */
    static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1 for a
        // window that has not been laid out yet.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        // 50 rounds of 20 ms give one second of frames, with a draw after each round.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    /**
     * The strip's first child holds one view per tab, in tab order, so child i is the tab at
     * position i.
     */
    static ViewGroup tabs(Activity main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
    }

    static void tap(Activity main, int tab) {
        tabs(main).getChildAt(tab).performClick();
        // Settling after the click lets the pager finish scrolling, so page() then reads the new
        // item.
        settle(main);
    }

    static int page(Activity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** A right-to-left finger swipe over the pager. */
    static void swipe(Activity main) {
        View pager = main.findViewById(R.id.viewpager);
        long t = SystemClock.uptimeMillis();
        // The gesture runs along the pager's vertical middle.
        float y = pager.getHeight() / 2f;
        int w = pager.getWidth();
        // For a width of 1000 the finger goes down at x 900, moves in eight 10 ms steps of 100 to
        // x 100 and lifts there at 90 ms.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        settle(main);
    }

    /**
     * Looks only at the direct children of the content frame and returns the first ShowcaseView
     * found, or null when none is showing.
     */
    static ShowcaseView overlay(Activity main) {
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof ShowcaseView)
                return (ShowcaseView) content.getChildAt(i);
        return null;
    }

    static void dismiss(Activity main) {
        // Settling after the click lets the next tutorial step, if any, be added before the caller
        // looks again.
        overlay(main).performClick();
        settle(main);
    }

    /** Taps menu row i and returns the activity it started, if any. */
    static Intent row(MainActivity main, int i) {
        ((ListView) main.findViewById(R.id.listview_configurations)).getChildAt(i).performClick();
        settle(main);
        // Returns null when the row only opened a dialog, which the See tutorial again and Reset
        // app data tests rely on.
        return shadowOf(main).getNextStartedActivity();
    }

    static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Presses the positive button of the most recently shown dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button's handler, such as the toast or the restart, run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

}
