/*
 * Shows a portrait, title-less splash layout, then after a three-second timer opens either the
 * setup wizard or the main screen, depending on a stored "configured" flag, and finishes itself.
 * The timer is created in onCreate and cancelled in onDestroy, so onDestroy relies on onCreate
 * having set it. onStart and onStop report the screen's visibility to the analytics tracker.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.MainActivity;
import com.veldato.signals.R;
import com.veldato.signals.statics.PreferencesFields;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends Activity {

	/**
	 * Delay in milliseconds before the timer task fires: 3000 ms is 3 seconds.
	 */
	private static final long SPLASH_SCREEN_DELAY = 3000;
	Context context = this;
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features must be requested before setContentView, which is why this precedes it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		        // A missing flag reads as false, so a first launch with nothing stored goes to the
		        // wizard.
		        boolean configured = prefs.getBoolean(PreferencesFields.KEY_CONFIGURED, false);
				
				if (!configured){
					Intent intent = new Intent(context, MainWizardActivity.class);
					startActivity(intent);
					
				}else{
					Intent mainIntent = new Intent().setClass( SplashScreenActivity.this, MainActivity.class);
					startActivity(mainIntent);
				}
				// Close SplashScreenActivity.class
				SplashScreenActivity.this.finish();
			}
		};

		// java.util.Timer runs the task once, on its own background thread, after the delay; the
		// reference is kept so onDestroy can cancel it.
		timer = new Timer();
		timer.schedule(task, SPLASH_SCREEN_DELAY);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Left or rebuilt before the delay, this screen opens nothing; the timer's thread ends.
		timer.cancel();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
