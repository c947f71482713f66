/*
 * Drives the app's consumption features end to end under Robolectric. The call log, SMS, MMS and
 * contacts stores are filled through the content resolver so the app's own receivers, observers
 * and services record them, or rows are written straight into the repositories. The screens are
 * then built and read through their adapters and views. Every test runs with Joda time held at
 * NOW, so each billing date and cycle start is worked out from 10 March 2024 at noon unless a test
 * moves the clock. Work the app does off the main thread is awaited by waitFor, which polls in
 * real time while draining the main looper. The helpers share the application and the default
 * SharedPreferences with the tests, so the order of pref writes, inserts and idles decides what
 * the app sees.
 */
package com.veldato.signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldato.signals.activities.AppConsumptionActivity;
import com.veldato.signals.activities.CallsActivity;
import com.veldato.signals.activities.CyclePeriodActivity;
import com.veldato.signals.activities.SmsActivity;
import com.veldato.signals.database.greendao.Appdatalist;
import com.veldato.signals.database.greendao.Call;
import com.veldato.signals.database.greendao.Sms;
import com.veldato.signals.database.repository.AppdatalistRepository;
import com.veldato.signals.database.repository.CallRepository;
import com.veldato.signals.database.repository.SmsRepository;
import com.veldato.signals.listeners.PhoneDataListener;
import com.veldato.signals.receivers.DataCounterReceiver;
import com.veldato.signals.services.DataCounterService;
import com.veldato.signals.services.ObserversLauncherService;
import com.veldato.signals.statics.PreferencesFields;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ConsumptionTest {

    /**
     * Every cycle here is measured from this instant: a billing date of 15 March 2024 is still
     * ahead of it, so that cycle runs from 15 February, while billing days 5 and 10 have already
     * passed and roll on to April.
     */
    static final DateTime NOW = new DateTime(2024, 3, 10, 12, 0);

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Joda's clock is global to the JVM; holding it here makes the code under test see NOW
        // through DateTime, and it stays held until tearDown.
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Called anew for every test, before anything is inserted through the content resolver.
        PhoneStores.register();
    }

    @After
    public void tearDown() {
        // Without this the held clock, including the June and April dates some tests set, would
        // carry over into later test classes in the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** PHONE_STATE: the cycle's answered outgoing calls are stored with the contact's name; CallsActivity lists them newest first, 20 a page. */
    @Test
    public void callsAreRecordedFromTheCallLogAndListed() throws Exception {
        // Billing day 15 with its date on 15 March puts the cycle start at 15 February, the value
        // of start below.
        prefs.edit().putLong(PreferencesFields.KEY_BILLING_DATE, new DateTime(2024, 3, 15, 0, 0).getMillis())
                .putInt(PreferencesFields.KEY_BILLING_DAY, 15).commit();
        contact(1, "Ana", "600111222");
        DateTime start = new DateTime(2024, 2, 15, 0, 0);
        for (int i = 0; i < 20; i++) {
            // The number carries a space and a dash yet must be listed as Ana's, so it is matched
            // to the contact with its formatting removed; 20 calls of 61 s, one an hour from one
            // hour after the cycle start.
            call("600 111-222", start.plusHours(i + 1), 61, CallLog.Calls.OUTGOING_TYPE);
        }
        // None of these four may be stored: incoming, missed, outgoing but 0 seconds long, and
        // outgoing one minute before the cycle start; the broadcast must leave exactly the 20
        // calls above.
        call("600111222", NOW.minusHours(3), 30, CallLog.Calls.INCOMING_TYPE);
        call("600111222", NOW.minusHours(2), 0, CallLog.Calls.MISSED_TYPE);
        call("600111222", NOW.minusHours(2), 0, CallLog.Calls.OUTGOING_TYPE);
        call("600111222", start.minusMinutes(1), 60, CallLog.Calls.OUTGOING_TYPE);

        // The phone-state broadcast makes the app read the call log; idle runs its receiver on the
        // main looper.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        // Inserted after the broadcast with no new broadcast, so reaching 21 shows the call log is
        // still watched. 3725 s is 1 h 2 min 5 s, listed as 01:02:05; no contact has this number,
        // so it is listed as 600999888 (600999888).
        call("(600) 999-888", NOW.minusHours(1), 3725, CallLog.Calls.OUTGOING_TYPE);
        final CallRepository calls = new CallRepository(app);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return calls.count() == 21;
            }
        });
        // The extra wait and idle let any late change notice run; the count must still be 21, so
        // the 21st call is not stored twice.
        Thread.sleep(300);
        idle();
        assertEquals(21, calls.count());

        CallsActivity activity = Robolectric.buildActivity(CallsActivity.class,
                new Intent(app, CallsActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.listview_calls);
        // Only the first page of 20 rows is loaded, newest first: the 600999888 call at NOW minus
        // one hour, then Ana's calls.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("600999888 (600999888)", text(list, 0, R.id.tv_num_call));
        assertEquals("01:02:05", text(list, 0, R.id.tv_duration_call));
        assertEquals("Ana (600111222)", text(list, 1, R.id.tv_num_call));
        // Selecting the last row and laying the list out reaches its end, which loads the next
        // page and brings the adapter to all 21 calls.
        list.setSelection(19);
        list.layout(0, 0, 480, 800);
        assertEquals(21, list.getAdapter().getCount());
    }

    /** The consumption tab in MainActivity: the cycle's minutes, messages and mobile data against a threshold, the cap at 100% and the automatic step; one info card; taps open the three screens. */
    @Test
    public void consumptionTabShowsTheCycleAgainstTheThresholds() {
        // A call threshold of 10 minutes against 5 minutes used gives 50%; an SMS threshold of 2
        // against 3 messages gives 150%, the case capped at 100%. No data threshold is set here.
        prefs.edit().putBoolean(PreferencesFields.KEY_SIGNAL_TUTORIAL, true)
                .putBoolean(PreferencesFields.KEY_BENCHMARK_TUTORIAL, true)
                .putLong(PreferencesFields.KEY_BILLING_DATE, new DateTime(2024, 3, 15, 0, 0).getMillis())
                .putInt(PreferencesFields.KEY_CALL_UMBRAL, 10).putInt(PreferencesFields.KEY_SMS_UMBRAL, 2).commit();
        // Inside the cycle from 15 February: 180 s + 120 s = 300 s, shown as 5 Min. The 14
        // February call is a day before the cycle start and is left out.
        storedCall(NOW.minusDays(1), 180);
        storedCall(NOW.minusDays(2), 120);
        storedCall(new DateTime(2024, 2, 14, 12, 0), 600);
        for (int i = 0; i < 3; i++) {
            // Three messages one, two and three hours before NOW, each with its own id, so all
            // three count: 3 Sms.
            storedSms(i, NOW.minusHours(i + 1), false);
        }
        // Mobile data is home plus roaming: 20 MB + 10 MB = 30 MB; other.app's 5 MB of Wi-Fi is
        // not part of it.
        storedApp("com.veldato.signals", 20 * MB, 10 * MB, 0);
        storedApp("other.app", 0, 0, 5 * MB);

        MainActivity main = consumptionTab();
        assertEquals("5 Min", ((TextView) main.findViewById(R.id.tv_llamadas)).getText().toString());
        assertEquals("3 Sms", ((TextView) main.findViewById(R.id.tv_sms)).getText().toString());
        assertEquals("30 MB", ((TextView) main.findViewById(R.id.tv_datos)).getText().toString());
        // The SMS circle, capped at 100%, gets the largest of the three heights.
        assertEquals(95, main.findViewById(R.id.rl_llamadas).getLayoutParams().height);
        assertEquals(114, main.findViewById(R.id.rl_sms).getLayoutParams().height);
        assertEquals(98, main.findViewById(R.id.rl_datos).getLayoutParams().height);
        // Exactly one of the three info cards may be visible.
        int cards = 0;
        for (int id : new int[]{R.id.ll_last_call, R.id.ll_last_sms, R.id.ll_best_app_consumption}) {
            cards += main.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, cards);

        int[] circles = {R.id.rl_llamadas, R.id.rl_sms, R.id.rl_datos};
        Class<?>[] screens = {CallsActivity.class, SmsActivity.class, AppConsumptionActivity.class};
        // Each tap starts one activity and getNextStartedActivity takes it off the queue, so the
        // circles must open these screens in this order, one per tap.
        for (int i = 0; i < 3; i++) {
            main.findViewById(circles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** MainActivity turned to the consumption tab. */
    MainActivity consumptionTab() {
        // With the choreographer paused, frames run only as the main looper's clock moves, so the
        // 100 ms idles bound how much animation runs and the tab's endless card loop cannot keep
        // the looper busy.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Lets the first frames lay out the pager before it is turned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Gives the page change a frame to settle before the tab's views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** Mobile data of 2 GB or more is summed whole and shown with its decimals. */
    @Test
    public void consumptionTabShowsLargeDataTotals() {
        prefs.edit().putBoolean(PreferencesFields.KEY_SIGNAL_TUTORIAL, true)
                .putBoolean(PreferencesFields.KEY_BENCHMARK_TUTORIAL, true).commit();
        // 1280 MB + 1024 MB + 512 MB = 2816 MB, and 2816 / 1024 = 2.75 GB. 2816 MB is 2952790016
        // bytes, above the int range, so the totals must be added as longs.
        storedApp("com.veldato.signals", 1280 * MB, 0, 0);
        storedApp("other.app", 1024 * MB, 512 * MB, 0);

        MainActivity main = consumptionTab();
        assertEquals("2.75 GB", ((TextView) main.findViewById(R.id.tv_datos)).getText().toString());
    }

    /** At boot ObserversLauncherReceiver starts ObserversLauncherService, whose observers store the sent SMS and the sent MMS; SmsActivity lists them newest first. */
    @Test
    public void sentMessagesAreRecordedAndListed() {
        // Set before startObservers so the boot broadcast finds the app configured.
        prefs.edit().putBoolean(PreferencesFields.KEY_CONFIGURED, true).commit();
        contact(1, "Ana", "600111222");
        startObservers();

        // Type 2 goes to the sent box, and the spaced number must match Ana's contact.
        sms("600 111-222", NOW.minusHours(2), 2);
        // Box 4 is the outbox; the MMS is not counted until mmsSent moves it, so the count stays
        // at 1 after the idle below.
        mms(NOW.minusHours(1), 4);
        idle();
        assertEquals(1, new SmsRepository(app).count());
        // Moving the MMS to box 2 is the change that gets it stored.
        mmsSent();
        idle();
        assertEquals(2, new SmsRepository(app).count());

        SmsActivity activity = Robolectric.buildActivity(SmsActivity.class, new Intent(app, SmsActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.listview_sms);
        assertEquals(2, list.getAdapter().getCount());
        // The MMS, an hour newer than the SMS, comes first with the MMS label; its spaced address
        // is listed without spaces and with no contact name.
        assertEquals("600444555 (600444555)", text(list, 0, R.id.tv_num_sms));
        assertEquals("MMS", text(list, 0, R.id.tv_mms_sms));
        assertEquals("Ana (600111222)", text(list, 1, R.id.tv_num_sms));
    }

    /** A sent message whose store changes again (a reply arrives, the sent MMS is touched) is stored once. */
    @Test
    public void messageSeenTwiceIsStoredOnce() {
        prefs.edit().putBoolean(PreferencesFields.KEY_CONFIGURED, true).commit();
        startObservers();
        sms("600111222", NOW.minusHours(2), 2);
        idle();
        // An inbox message to the same number changes the SMS store but adds no sent message.
        sms("600111222", NOW.minusHours(1), 1);
        idle();
        mms(NOW.minusHours(1), 4);
        idle();
        mmsSent();
        idle();
        // The second mmsSent touches the same, already sent MMS row; it must not be stored again,
        // leaving one SMS and one MMS.
        mmsSent();
        idle();
        assertEquals(2, new SmsRepository(app).count());
    }

    /** With two MMS in the outbox, one sent, each change notice closes every cursor it opens on the MMS store. */
    @Test
    public void mmsChangesCloseTheirCursors() {
        prefs.edit().putBoolean(PreferencesFields.KEY_CONFIGURED, true).commit();
        startObservers();
        mms(NOW.minusHours(2), 4);
        mms(NOW.minusHours(1), 4);
        idle();
        // Both MMS sit in the outbox, but only the row with _id 1 is moved to sent, so exactly one
        // is stored.
        mmsSent();
        idle();
        assertEquals(1, new SmsRepository(app).count());
        // Each cursor PhoneStores.mmsCursors holds must be closed, including those opened while
        // looking at the MMS that stays unsent.
        for (Cursor cursor : PhoneStores.mmsCursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /** A call and a message whose stored contact name is empty are listed with "#" as their initial. */
    @Test
    public void emptyContactNameIsListedWithTheHashInitial() {
        // Rows are written straight to the repositories with empty strings for their text fields,
        // so no observer or contact lookup is involved.
        new CallRepository(app).insert(new Call(null, "", "", NOW.minusHours(1).getMillis(), 60, false));
        new SmsRepository(app).insert(new Sms(null, 1L, 1, NOW.minusHours(1).getMillis(), false, "", "", false));
        ListView calls = Robolectric.buildActivity(CallsActivity.class, new Intent(app, CallsActivity.class)).setup().get()
                .findViewById(R.id.listview_calls);
        // Rows are read through getView, so the initial comes from each row's own binding of the
        // empty name.
        assertEquals("#", text(calls, 0, R.id.tv_char));
        ListView messages = Robolectric.buildActivity(SmsActivity.class, new Intent(app, SmsActivity.class)).setup().get()
                .findViewById(R.id.listview_sms);
        assertEquals("#", text(messages, 0, R.id.tv_char));
    }

    /** DataCounterService as its alarm starts it (DataCounterReceiver): re-arms the 5-minute alarm, starts the observers and keeps the cycle's totals; past the billing date it clears the cycle, posts the end-of-cycle notification and moves the billing date on, past today. */
    @Test
    public void dataCounterKeepsTheCycleAndClosesIt() throws Exception {
        // The billing date 15 March is still ahead of NOW, so the first run must keep the cycle's
        // data.
        prefs.edit().putInt(PreferencesFields.KEY_BILLING_DAY, 15)
                .putLong(PreferencesFields.KEY_BILLING_DATE, new DateTime(2024, 3, 15, 0, 0).getMillis()).commit();
        // One app row and one call are the cycle data the second run is expected to clear.
        storedApp("other.app", MB, 0, MB);
        storedCall(NOW.minusDays(1), 60);
        // The active network is set to mobile before the alarm's broadcast reaches
        // DataCounterReceiver.
        AppStart.network(ConnectivityManager.TYPE_MOBILE, "MOBILE", 0);
        app.sendBroadcast(new Intent(app, DataCounterReceiver.class));
        runDataCounter();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Repeat interval of the re-armed alarm: 5 * 60 * 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        // runDataCounter has already taken DataCounterService off the started-service queue, so
        // the next entry is what the service itself started.
        assertEquals(ObserversLauncherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, new AppdatalistRepository(app).count());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());

        // Midnight on 10 March is twelve hours before NOW, so the cycle has ended; sending the
        // saved alarm's PendingIntent replays the same broadcast.
        prefs.edit().putLong(PreferencesFields.KEY_BILLING_DATE, new DateTime(2024, 3, 10, 0, 0).getMillis()).commit();
        alarm.operation.send();
        runDataCounter();
        assertEquals(0, new AppdatalistRepository(app).count());
        assertEquals(0, new CallRepository(app).count());
        assertEquals(app.getString(R.string.notification_end_cycle_title),
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(1).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        // From billing day 15 on 10 March, the next date still ahead is 15 March 2024.
        assertEquals(new DateTime(2024, 3, 15, 0, 0).getMillis(), prefs.getLong(PreferencesFields.KEY_BILLING_DATE, 0));
        // The new cycle's baselines come from /proc/uid_stat, as TrafficStats answers -1 (unsupported) here.
        assertFalse(prefs.getBoolean(PreferencesFields.KEY_TRAFFICSTATS_AVAIBLE, true));

        // A day-31 cycle that ended on 30 June moves to 31 July, not to 30 June again.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 30, 10, 0).getMillis());
        // Day 31 clamped to June gives 30 June at midnight, already before 10:00 that day, so the
        // date must move on to July, which has a 31st.
        prefs.edit().putInt(PreferencesFields.KEY_BILLING_DAY, 31)
                .putLong(PreferencesFields.KEY_BILLING_DATE, new DateTime(2024, 6, 30, 0, 0).getMillis()).commit();
        // The last run left ObserversLauncherService on the queue; without clearing it,
        // runDataCounter would read that intent and fail its check for DataCounterService.
        shadowOf(app).clearStartedServices();
        alarm.operation.send();
        runDataCounter();
        assertEquals(new DateTime(2024, 7, 31, 0, 0).getMillis(), prefs.getLong(PreferencesFields.KEY_BILLING_DATE, 0));
    }

    /** Traffic goes to the mobile, roaming or Wi-Fi total by the network it was used on; AppConsumptionActivity lists apps by mobile (home and roaming) or by Wi-Fi use. */
    @Test
    public void trafficIsSplitIntoMobileRoamingAndWifi() throws Exception {
        AppdatalistRepository apps = new AppdatalistRepository(app);
        long a = storedApp("a.app", 0, 0, 0);
        long b = storedApp("b.app", 0, 0, 0);
        // acumulateByApp is private, so it is called by reflection with its exact parameter types.
        Method add = PhoneDataListener.class.getDeclaredMethod("acumulateByApp",
                AppdatalistRepository.class, long.class, String.class, boolean.class, long.class, long.class);
        add.setAccessible(true);
        PhoneDataListener listener = new PhoneDataListener(app);
        // The two longs are added into the total the string names: 1000 + 24 = 1024 into a's
        // mobile total, and the roaming call adds 1024 + 0 to its roaming total.
        add.invoke(listener, apps, a, "mobile", false, 1000L, 24L);
        add.invoke(listener, apps, a, "mobileroaming", true, 1024L, 0L);
        add.invoke(listener, apps, b, "mobile", false, 512L, 0L);
        // b gets 512 mobile and 2000 + 48 = 2048 Wi-Fi, the values checked below.
        add.invoke(listener, apps, b, "wifi", false, 2000L, 48L);
        Appdatalist rowA = apps.getAppById(a);
        Appdatalist rowB = apps.getAppById(b);
        assertEquals(Arrays.asList(1024L, 1024L, 0L), Arrays.asList(rowA.getTotalmobile(), rowA.getTotalmobileroaming(), rowA.getTotalwifi()));
        assertEquals(Arrays.asList(512L, 0L, 2048L), Arrays.asList(rowB.getTotalmobile(), rowB.getTotalmobileroaming(), rowB.getTotalwifi()));

        AppConsumptionActivity activity = Robolectric.buildActivity(AppConsumptionActivity.class,
                new Intent(app, AppConsumptionActivity.class)).setup().get();
        final TextView total = activity.findViewById(R.id.totalDataCount);
        final String label = app.getString(R.string.data_consumption);
        // The mobile view adds home and roaming: a has 1024 + 1024 = 2048 bytes and b 512, 2560
        // bytes in all, shown as 2.5 KB; the text is polled for rather than read once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return total.getText().toString().equals(label + " = 2.5 KB");
            }
        });
        ListView list = activity.findViewById(R.id.listview_apps);
        assertEquals(2, list.getAdapter().getCount());
        // a.app, with 2048 of the 2560 mobile bytes, is at the top of the list.
        assertEquals("a.app", text(list, 0, R.id.tv_app_name));
        ((Spinner) activity.findViewById(R.id.spinner_data_wifi)).setSelection(1);
        // Spinner item 1 is Wi-Fi: only b has Wi-Fi bytes, 2048 = 2 KB, so the list shrinks to one
        // row.
        idle();
        assertEquals(label + " = 2 KB", total.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** AppConsumptionActivity's mobile list, loaded in the background: Wi-Fi chosen before it ends stays; paused before it ends, it loads again on resume. */
    @Test
    public void mobileLoadFollowsTheChoiceAndTheResume() {
        storedApp("a.app", 2 * MB, 0, 0);
        storedApp("b.app", 0, 0, MB);
        List<Runnable> loads = new ArrayList<Runnable>();
        // AsyncTask work is collected here instead of run, so the test decides when each
        // background load finishes relative to the spinner choice and the pause.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        AppConsumptionActivity activity = Robolectric.buildActivity(AppConsumptionActivity.class,
                new Intent(app, AppConsumptionActivity.class)).setup().get();
        idle();
        ((Spinner) activity.findViewById(R.id.spinner_data_wifi)).setSelection(1);
        idle();
        // The mobile load queued at setup finishes only now, after Wi-Fi was chosen; the asserts
        // below need the Wi-Fi result, 1 MB from b.app, to be what remains.
        loads.forEach(Runnable::run);
        idle();
        String label = app.getString(R.string.data_consumption);
        assertEquals(label + " = 1 MB", ((TextView) activity.findViewById(R.id.totalDataCount)).getText().toString());
        assertEquals("b.app", text((ListView) activity.findViewById(R.id.listview_apps), 0, R.id.tv_app_name));

        // Drops the loads already run; the executor override stays in place for the second
        // activity.
        loads.clear();
        ActivityController<AppConsumptionActivity> screen = Robolectric.buildActivity(AppConsumptionActivity.class,
                new Intent(app, AppConsumptionActivity.class)).setup();
        idle();
        // Paused and resumed before its load has run, so the resume must start the mobile load
        // again; once every queued load runs, the screen shows a.app's 2 MB.
        screen.pause().resume();
        loads.forEach(Runnable::run);
        idle();
        assertEquals(label + " = 2 MB", ((TextView) screen.get().findViewById(R.id.totalDataCount)).getText().toString());
        assertEquals("a.app", text((ListView) screen.get().findViewById(R.id.listview_apps), 0, R.id.tv_app_name));
    }

    /** CyclePeriodActivity saves the thresholds, billing day and Wi-Fi speed and shows them again; a 0 is refused and keeps the saved value. */
    @Test
    public void cyclePeriodIsSavedAndReadBack() {
        // cyclePeriod fills every field and presses save; 15 is a valid billing day.
        CyclePeriodActivity screen = cyclePeriod("15");
        assertEquals(app.getString(R.string.cycle_period_save_toast), ShadowToast.getTextOfLatestToast());
        // A fresh activity must read the saved values back into the same fields.
        screen = Robolectric.buildActivity(CyclePeriodActivity.class, new Intent(app, CyclePeriodActivity.class)).setup().get();
        int[] fields = {R.id.et_num_sms, R.id.et_mobile_data, R.id.et_num_min, R.id.et_date, R.id.et_wifi_data};
        String[] values = {"100", "500", "300", "15", "20"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], ((EditText) screen.findViewById(fields[i])).getText().toString());
        }
        ((EditText) screen.findViewById(R.id.et_num_sms)).setText("0");
        // Saving with 0 SMS is refused with its own toast, and the saved SMS threshold stays at
        // 100.
        screen.findViewById(R.id.bt_save).performClick();
        assertEquals(app.getString(R.string.error_cycle_period_dialog_value0_sms), ShadowToast.getTextOfLatestToast());
        assertEquals(100, prefs.getInt(PreferencesFields.KEY_SMS_UMBRAL, 0));
        assertEquals(500, prefs.getInt(PreferencesFields.KEY_DATA_UMBRAL, 0));
        assertEquals(300, prefs.getInt(PreferencesFields.KEY_CALL_UMBRAL, 0));
        assertEquals(20, prefs.getInt(PreferencesFields.KEY_WIFI_SPEED, 0));
    }

    /** The billing day gives the next billing date (this month if still ahead, else next month) and the cycle's start, from which CallsActivity lists; a day past a month's end gives its last day. */
    @Test
    public void cycleStartsOnTheBillingDay() {
        // Calls on each side of the cycle starts tried below: 14 and 16 February, 4 and 6 March.
        storedCall(new DateTime(2024, 2, 14, 23, 0), 60);
        storedCall(new DateTime(2024, 2, 16, 9, 0), 60);
        storedCall(new DateTime(2024, 3, 4, 9, 0), 60);
        storedCall(new DateTime(2024, 3, 6, 9, 0), 60);
        String[] days = {"15", "5", "10", "31"};
        DateTime[] next = {new DateTime(2024, 3, 15, 0, 0), new DateTime(2024, 4, 5, 0, 0), new DateTime(2024, 4, 10, 0, 0),
                new DateTime(2024, 3, 31, 0, 0)};
        // Worked from NOW: day 15 starts the cycle on 15 February (3 calls); day 5 has passed, so
        // 5 April with a start of 5 March (1 call); day 10 at midnight is before noon, so 10 April
        // and a start of 10 March (none, the empty view); day 31 gives 31 March and a start
        // clamped to 29 February 2024 (2 calls).
        int[] listed = {3, 1, 0, 2};
        for (int i = 0; i < days.length; i++) {
            cyclePeriod(days[i]);
            assertEquals(next[i].getMillis(), prefs.getLong(PreferencesFields.KEY_BILLING_DATE, 0));
            CallsActivity calls = Robolectric.buildActivity(CallsActivity.class, new Intent(app, CallsActivity.class)).setup().get();
            if (listed[i] == 0) {
                assertEquals(View.VISIBLE, calls.findViewById(R.id.tv_no_data).getVisibility());
            } else {
                assertEquals(listed[i], ((ListView) calls.findViewById(R.id.listview_calls)).getAdapter().getCount());
            }
        }
        // The date is always after today: day 31 on 30 April is 31 May; on 10 February it is the 28th.
        DateTime[][] todayAndNext = {{new DateTime(2024, 4, 30, 10, 0), new DateTime(2024, 5, 31, 0, 0)},
                {new DateTime(2025, 2, 10, 10, 0), new DateTime(2025, 2, 28, 0, 0)}};
        for (DateTime[] pair : todayAndNext) {
            // 30 April clamps day 31 to 30 April at midnight, already past at 10:00, so 31 May;
            // February 2025 has 28 days, and the 28th is still ahead of the 10th.
            DateTimeUtils.setCurrentMillisFixed(pair[0].getMillis());
            cyclePeriod("31");
            assertEquals(pair[1].getMillis(), prefs.getLong(PreferencesFields.KEY_BILLING_DATE, 0));
        }
    }

    void runDataCounter() throws Exception {
        idle();
        // Takes the intent DataCounterReceiver started; DataCounterService must be first in the
        // queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataCounterService.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started service without running it, so the service is created here
        // and given its start command with flags 0 and start id 1.
        final DataCounterService service = Robolectric.buildService(DataCounterService.class, started).create().startCommand(0, 1).get();
        // The service finishes off the main thread and then stops itself; polling isStoppedBySelf
        // waits for that while waitFor keeps draining the main looper.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    CyclePeriodActivity cyclePeriod(String day) {
        CyclePeriodActivity screen = Robolectric.buildActivity(CyclePeriodActivity.class, new Intent(app, CyclePeriodActivity.class)).setup().get();
        int[] fields = {R.id.et_num_sms, R.id.et_mobile_data, R.id.et_num_min, R.id.et_date, R.id.et_wifi_data};
        // SMS 100, data 500, minutes 300, the given day and Wi-Fi 20, the values
        // cyclePeriodIsSavedAndReadBack reads back.
        String[] values = {"100", "500", "300", day, "20"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(R.id.bt_save).performClick();
        return screen;
    }

    void startObservers() {
        // Robolectric only records the service start the boot receiver makes, so
        // ObserversLauncherService is built and started here, registering its observers before any
        // message is inserted.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObserversLauncherService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ObserversLauncherService.class, started).create().startCommand(0, 1);
    }

    void sms(String address, DateTime date, int type) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("date", date.getMillis());
        values.put("body", "hola");
        values.put("type", type);
        // Type 2 is written to the sent box and any other type to the inbox; SMS dates are in
        // milliseconds.
        app.getContentResolver().insert(Uri.parse(type == 2 ? "content://sms/sent" : "content://sms/inbox"), values);
    }

    /**
     * The address row is always filed under message 1 and mmsSent updates _id 1, so only the first
     * MMS inserted in a test can be marked sent. The date is given in seconds, the MMS store's
     * unit, unlike the millisecond SMS and call dates.
     */
    void mms(DateTime date, int box) {
        ContentValues address = new ContentValues();
        address.put("msg_id", 1);
        address.put("address", "600 444 555");
        address.put("type", 151);
        app.getContentResolver().insert(Uri.parse("content://mms/1/addr"), address);
        ContentValues values = new ContentValues();
        values.put("msg_box", box);
        values.put("m_type", 128);
        values.put("date", date.getMillis() / 1000);
        app.getContentResolver().insert(Uri.parse("content://mms"), values);
    }

    void mmsSent() {
        ContentValues values = new ContentValues();
        values.put("msg_box", 2);
        // Moves the MMS with _id 1 to box 2; the same update can be sent twice.
        app.getContentResolver().update(Uri.parse("content://mms/1"), values, "_id = 1", null);
    }

    /**
     * Writes one call log row; the number is stored as given, formatting included.
     */
    void call(String number, DateTime date, int duration, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date.getMillis());
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * A contacts data row of the phone mimetype with the number in data1, the row call and message
     * numbers are matched against.
     */
    void contact(int id, String name, String number) {
        ContentValues values = new ContentValues();
        values.put("contact_id", id);
        values.put("display_name", name);
        values.put("data1", number);
        values.put("mimetype", "vnd.android.cursor.item/phone_v2");
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), values);
    }

    /**
     * 1024 * 1024 = 1048576 bytes; a long, so multiples such as 1280 * MB stay exact.
     */
    static final long MB = 1024 * 1024;

    /**
     * Stored straight into the repository as Ana's non-roaming call, bypassing the call log and
     * its filters.
     */
    void storedCall(DateTime date, int seconds) {
        Call call = new Call();
        call.setDate(date.getMillis());
        call.setDuration(seconds);
        call.setNumber("600111222");
        call.setName("Ana");
        call.setRoaming(false);
        new CallRepository(app).insert(call);
    }

    void storedSms(long id, DateTime date, boolean mms) {
        Sms sms = new Sms();
        sms.setSmsid(id);
        sms.setParts(1);
        sms.setDate(date.getMillis());
        sms.setRoaming(false);
        sms.setNumber("600111222");
        sms.setName("Ana");
        sms.setMms(mms);
        new SmsRepository(app).insert(sms);
    }

    /**
     * Every row shares uid 10000 and uses its package as its name; the returned id is what
     * trafficIsSplitIntoMobileRoamingAndWifi hands to acumulateByApp and getAppById.
     */
    long storedApp(String packageName, long mobile, long roaming, long wifi) {
        Appdatalist row = new Appdatalist();
        row.setUid(10000);
        row.setPackagename(packageName);
        row.setName(packageName);
        row.setTotalmobile(mobile);
        row.setTotalmobileroaming(roaming);
        row.setTotalwifi(wifi);
        return new AppdatalistRepository(app).insert(row);
    }

    /**
     * Builds the row fresh from the adapter with no view to reuse, so rows past the visible ones
     * can be read without laying out or scrolling the list.
     */
    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Runs the main-looper tasks already due without moving its clock; delayed posts stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls in real time for up to 10 s, 50 ms apart, idling the main looper each time so results
     * posted from other threads are delivered; the final assertTrue fails if the deadline passed
     * first.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }
}
