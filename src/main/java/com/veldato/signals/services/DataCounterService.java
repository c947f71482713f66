/*
 * Runs one data-counting pass each time the service is started, then stops itself. The pass first
 * calls PhoneDataListener.updateData on a background thread. Back on the main thread, it then
 * checks whether the billing cycle has ended, which clears the stored counters and posts a
 * notification. After that it makes sure a repeating broadcast alarm to DataCounterReceiver exists
 * and starts ObserversLauncherService if that service is not running. These follow-up steps run
 * strictly in that order and only after the background update has returned.
 */
package com.veldato.signals.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.veldato.signals.R;
import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.repository.AppdatalistRepository;
import com.veldato.signals.database.repository.ApplatestdataRepository;
import com.veldato.signals.database.repository.CallRepository;
import com.veldato.signals.database.repository.SmsRepository;
import com.veldato.signals.listeners.PhoneDataListener;
import com.veldato.signals.receivers.DataCounterReceiver;
import com.veldato.signals.resources.Log;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.notifications.NotificationUtil;

import java.util.List;

import org.joda.time.DateTime;

public class DataCounterService extends Service {

	/**
	 * Alarm repeat period in milliseconds: 5 * 60 * 1000 = 300000, that is five minutes.
	 */
	long INTERVAL = 5 * 60 * 1000;

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Log.i("1 registering data");
		// Built on the main thread before the task starts, and captured as final so the background
		// thread can use it.
		final PhoneDataListener phoneDataListener = new PhoneDataListener(this);

		Log.i("DataService - onStartCommand");
		/*
		 * create a new task each onStartCommand time
		 */
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... integers) {
				Log.i("DataService - Starting work");
				phoneDataListener.updateData();

				Log.i("DataService - Work Ended");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				checkBillingEndCycle();

				registerAlarm();

				checkServices();

				Log.i("DataService - Stopping Service");
				// stopSelf() without a start id ends the service even if later start commands have
				// queued their own tasks.
				stopSelf();
			}
		}.execute();

		// Sticky, so the system may recreate the service after killing it while started.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(" 4 stoping data registering");

	}

	/**
	 * The billing date is stored as epoch milliseconds and defaults to 0 when absent, so with no
	 * stored date every check counts as a cycle end and clears the counters.
	 */
	private void checkBillingEndCycle() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		final long timeBilling = prefs.getLong(PreferencesFields.KEY_BILLING_DATE, 0);

		DateTime now = new DateTime();

		// The comparison is strict: a current time exactly equal to the stored millis does not
		// trigger a reset.
		if (now.getMillis() > timeBilling) {
			// billing cycle ended: clear the counters
			reset();

			// Network stats are re-initialised only after the repositories have been emptied, and
			// the notification title and text come from string resources.
			SignalsApplication.initNetworkStats(this);
            NotificationUtil.createNotification(this, getResources().getString(R.string.notification_end_cycle_title), getResources().getString(R.string.notification_end_cycle_description));
		}

	}

    /**
     * Empties all four stores: per-app data lists, latest per-app data, calls and SMS, each
     * through its own repository.
     */
    private void reset() {
        AppdatalistRepository appdatalistRepository = new AppdatalistRepository(this);
        ApplatestdataRepository applatestdataRepository = new ApplatestdataRepository(this);
        SmsRepository smsRepository = new SmsRepository(this);
        CallRepository callRepository = new CallRepository(this);

        appdatalistRepository.deleteAll();
        applatestdataRepository.deleteAll();
        callRepository.deleteAll();
        smsRepository.deleteAll();
        

    }

    private void registerAlarm() {
        DateTime calendar = new DateTime();
        // Truncates to the start of the current hour, e.g. 14:37:12.500 becomes 14:00:00.000, so
        // the first trigger time is already past.
        calendar = calendar.withTime(calendar.getHourOfDay(), 0, 0, 0);

        // The same request code and intent are passed to both getBroadcast calls, so the existence
        // check and the creation match the same PendingIntent.
        int alarmId = 2014052312;

        Intent myIntent = new Intent(this, DataCounterReceiver.class);

        // only register the alarm if it is not already pending
        if (PendingIntent.getBroadcast(this, alarmId, myIntent, PendingIntent.FLAG_NO_CREATE) == null) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmId, myIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            // RTC_WAKEUP wakes the device at each trigger; with a past start time the first
            // broadcast fires right away.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getMillis(), INTERVAL, pendingIntent);
        }

    }

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
    /**
     * Looks for ObserversLauncherService among running services in this app's process and starts
     * it if not found.
     */
    private void checkServices() {
        boolean launcherServiceRunning = false;

        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo service : list) {
                    if (ObserversLauncherService.class.getName().equals(service.service.getClassName())) {
                        // The process name is compared to the package name, which is the default
                        // process name for app components.
                        if (getApplicationContext().getPackageName().equals(service.process)) {
                            launcherServiceRunning = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (!launcherServiceRunning) {
            Intent intentListener = new Intent(this, ObserversLauncherService.class);
            startService(intentListener);
        }
    }
}
