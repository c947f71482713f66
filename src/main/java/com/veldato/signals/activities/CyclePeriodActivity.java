/*
 * Lets the user view and edit five usage limits kept in the default shared preferences: SMS count,
 * mobile data, call minutes, billing day and a wifi value. onCreate sets the window background
 * from a stored drawable name, or from background1 when none is stored, and then calls loadViews.
 * loadViews fills each field from preferences, leaves a field blank when its stored value is 0,
 * and wires the back and save buttons. On save, each field is validated and committed on its own,
 * so valid fields are stored even when another field is rejected.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.R;
import com.veldato.signals.SignalsApplication;
import com.veldato.signals.statics.PreferencesFields;


public class CyclePeriodActivity extends Activity {

	EditText et_num_sms, et_mobile_data, et_date, et_num_min, et_wifi_data;
	ImageView st_btn_back;
	Button bt_save;
	Context context;
	final int SWIPE_MIN_DISTANCE = 120;
	final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cycle_period);
		this.context = this;

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The stored string must name a drawable in this package, because it is resolved through
		// getIdentifier with a "drawable/" prefix.
		String background = pref.getString(PreferencesFields.KEY_BACKGROUND,
				null);
		if (background != null) {
			getWindow()
					.setBackgroundDrawable(
							context.getResources().getDrawable(
									context.getResources().getIdentifier(
											"drawable/" + background, null,
											context.getPackageName())));
		} else {
			getWindow()
					.setBackgroundDrawable(
							context.getResources().getDrawable(
									context.getResources().getIdentifier(
											"drawable/background1", null,
											context.getPackageName())));
		}

		loadViews();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, and overridePendingTransition then replaces
		// the default exit animation with a fade-in and slide-out.
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
		// A rotation or other configuration change destroys and recreates the activity, so finish
		// is skipped in that case.
		if (!isChangingConfigurations())
			finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop bracket the period the screen is visible
		// for analytics.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private void loadViews() {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		et_num_sms = (EditText) findViewById(R.id.et_num_sms);
		et_mobile_data = (EditText) findViewById(R.id.et_mobile_data);
		et_date = (EditText) findViewById(R.id.et_date);
		et_num_min = (EditText) findViewById(R.id.et_num_min);
		et_wifi_data = (EditText) findViewById(R.id.et_wifi_data);
		st_btn_back = (ImageView) findViewById(R.id.st_btn_back);
		bt_save = (Button) findViewById(R.id.bt_save);

		// A missing key reads as 0, which this screen also treats as "no limit set".
		int numSms = preference.getInt(PreferencesFields.KEY_SMS_UMBRAL, 0);
		int mobileData = preference
				.getInt(PreferencesFields.KEY_DATA_UMBRAL, 0);
		int numMin = preference.getInt(PreferencesFields.KEY_CALL_UMBRAL, 0);
		int wifiSpeed = preference.getInt(PreferencesFields.KEY_WIFI_SPEED, 0);
		int date = preference.getInt(PreferencesFields.KEY_BILLING_DAY, 0);

		// A zero value is shown as an empty field, so saving untouched fields writes the defaults
		// back: 0 for the limits and 1 for the billing day.
		if (numSms != 0)
			et_num_sms.setText(numSms + "");
		if (mobileData != 0)
			et_mobile_data.setText(mobileData + "");
		if (numMin != 0)
			et_num_min.setText(numMin + "");
		if (date != 0)
			et_date.setText(date + "");
		if (wifiSpeed != 0)
			et_wifi_data.setText(wifiSpeed + "");

		st_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every put below is followed by its own commit, so each field is written
				// synchronously and one at a time.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
						context).edit();
				String sError = "";
				boolean error = false;

				String sNumSms = et_num_sms.getText().toString();
				String sMobileData = et_mobile_data.getText().toString();
				String sDate = et_date.getText().toString();
				String sNumMin = et_num_min.getText().toString();
				String sWifiSpeed = et_wifi_data.getText().toString();

				if (sNumSms != null && !sNumSms.equals("")) {
					int numSms = Integer.parseInt(sNumSms);
					// A value of zero or less leaves the stored value unchanged and overwrites
					// sError. With several bad fields, only the message of the last one checked
					// reaches the toast.
					if (numSms > 0) {
						editor.putInt(PreferencesFields.KEY_SMS_UMBRAL, numSms)
								.commit();
					} else {
						error = true;
						sError = context
								.getString(R.string.error_cycle_period_dialog_value0_sms);
					}
				} else {
					// An empty field clears the limit by storing 0, which loadViews shows again as
					// a blank field.
					editor.putInt(PreferencesFields.KEY_SMS_UMBRAL, 0).commit();
				}

				if (sMobileData != null && !sMobileData.equals("")) {
					int mobileData = Integer.parseInt(sMobileData);
					if (mobileData > 0) {
						editor.putInt(PreferencesFields.KEY_DATA_UMBRAL,
								mobileData).commit();
					} else {
						error = true;
						sError = context
								.getString(R.string.error_cycle_period_dialog_value0_mobile_data);
					}
				} else {
					editor.putInt(PreferencesFields.KEY_DATA_UMBRAL, 0)
							.commit();
				}

				if (sNumMin != null && !sNumMin.equals("")) {
					int numMin = Integer.parseInt(sNumMin);
					if (numMin > 0) {
						editor.putInt(PreferencesFields.KEY_CALL_UMBRAL,
								numMin).commit();
					} else {
						error = true;
						sError = context
								.getString(R.string.error_cycle_period_dialog_value0_min);
					}
				} else {
					editor.putInt(PreferencesFields.KEY_CALL_UMBRAL, 0)
							.commit();
				}

				// The billing day must be 1..31. An invalid day keeps the stored day and billing
				// date.
				if (sDate != null && !sDate.equals("")) {
					int date = Integer.parseInt(sDate);
					if (date <= 31 && date > 0) {
						editor.putInt(PreferencesFields.KEY_BILLING_DAY, date)
								.commit();
						// Runs only after the new day has been committed. A rejected day skips
						// both the store and this recalculation.
						SignalsApplication.calculateKeyBillingDate(context);
					} else {
						error = true;
						sError = context
								.getString(R.string.error_cycle_period_dialog_value0_date);
					}
				} else {
					// Unlike the other fields, an empty billing day falls back to 1 rather than 0,
					// and the billing date is recalculated for that day.
					editor.putInt(PreferencesFields.KEY_BILLING_DAY, 1)
							.commit();
					SignalsApplication.calculateKeyBillingDate(context);
				}

				if (sWifiSpeed != null && !sWifiSpeed.equals("")) {
					int wifiSpeed = Integer.parseInt(sWifiSpeed);
					if (wifiSpeed > 0) {
						editor.putInt(PreferencesFields.KEY_WIFI_SPEED,
								wifiSpeed).commit();
					} else {
						error = true;
						sError = context
								.getString(R.string.error_cycle_period_dialog_value0_wifi);
					}
				} else {
					editor.putInt(PreferencesFields.KEY_WIFI_SPEED, 0).commit();
				}

				// For example, SMS 50 with minutes 0 stores the SMS limit of 50 but shows only the
				// minutes error, not the save confirmation.
				if (error)
					Toast.makeText(context, sError, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context,
							context.getString(R.string.cycle_period_save_toast),
							Toast.LENGTH_SHORT).show();
			}
		});

	}

}
