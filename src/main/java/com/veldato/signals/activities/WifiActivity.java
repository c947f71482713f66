/*
 * Shows the details of one stored Wi-Fi reading, passed in as a parcelable extra under the key
 * "wifi". onCreate first sets the window background, then loadViews binds the text fields and
 * close button, then loadData fills them; loadData needs loadViews to run first because it writes
 * to the fields loadViews assigns. The background is a drawable named in preferences, or
 * background1 when no name is saved. Closing by the back key or the close image finishes the
 * screen with a fade-in and horizontal slide-out transition.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.BuildConfig;
import com.veldato.signals.R;
import com.veldato.signals.database.greendao.Wifi;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.FlavorsFields;

import org.joda.time.DateTime;

@SuppressWarnings("deprecation")
public class WifiActivity extends Activity {

	Context context;

	Wifi wifi;

	RelativeLayout ll_wifi;

	TextView tv_date, tv_ssid, tv_dbm, tv_bssid, tv_capabilities, tv_frequency,
			tv_linkspeed;

	ImageView st_close;

	final int SWIPE_MIN_DISTANCE = 120;
	final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi);
		context = this;

		// Null when the extra is absent; loadData then leaves the fields as the layout defines
		// them.
		wifi = getIntent().getParcelableExtra("wifi");

		// APPTYPE is fixed at 1, so only the first branch runs; the Inretel case and default are
		// never reached.
		switch (BuildConfig.APPTYPE) {
		case FlavorsFields.APPTYPE_SIGNALS:

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Holds a bare drawable name; it is resolved to a resource id by name below.
			String background = prefs.getString(PreferencesFields.KEY_BACKGROUND, null);

			if (background != null) {

				// getIdentifier looks up "drawable/<name>" in this package and yields id 0 when no
				// drawable has that name.
				getWindow()
						.setBackgroundDrawable(
								context.getResources()
										.getDrawable(
												context.getResources()
														.getIdentifier(
																"drawable/"
																		+ background,
																null,
																context.getPackageName())));
			} else {

				getWindow()
						.setBackgroundDrawable(
								context.getResources()
										.getDrawable(
												context.getResources()
														.getIdentifier(
																"drawable/background1",
																null,
																context.getPackageName())));

			}

			break;

		case FlavorsFields.APPTYPE_INRETEL:
			getWindow().setBackgroundDrawable(
					context.getDrawable(R.color.color_inretel_background));
			break;

		default:
			break;
		}

		loadViews();
		loadData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set right after the back handling so this pair of animations replaces the default
		// closing transition.
		overridePendingTransition(R.anim.activity_fade_in,
				R.anim.slide_out_horizontal);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		overridePendingTransition(R.anim.activity_fade_in,
				R.anim.slide_out_horizontal);
		// Finishes only when the destruction is not caused by a rotation or other configuration
		// change.
		if (!isChangingConfigurations())
			finish();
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

	private void loadViews() {

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_ssid = (TextView) findViewById(R.id.tv_ssid);
		tv_dbm = (TextView) findViewById(R.id.tv_dbm);
		tv_bssid = (TextView) findViewById(R.id.tv_bssid);
		tv_capabilities = (TextView) findViewById(R.id.tv_capabilities);
		tv_frequency = (TextView) findViewById(R.id.tv_frequency);
		tv_linkspeed = (TextView) findViewById(R.id.tv_linkspeed);

		ll_wifi = (RelativeLayout) findViewById(R.id.ll_wifi);

		st_close = (ImageView) findViewById(R.id.st_close);
		
		st_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the close icon through the same path as the back key, so both close with
				// the same transition.
				onBackPressed();
			}
		});
		
	}

	private void loadData() {
		if (wifi != null) {
			// The stored date goes into a Joda DateTime and is printed as day, short month name
			// and 24-hour time.
			DateTime date = new DateTime(wifi.getDate());

			tv_date.setText(date.toString("dd MMM HH:mm"));
			tv_ssid.setText(wifi.getSsid());
			// The RSSI is shown without its sign: -67 becomes "67 dBm".
			tv_dbm.setText(Math.abs(wifi.getRssi()) + " dBm");
			tv_bssid.setText(wifi.getBssid());
			// The capabilities field is filled with the stored MAC address value.
			tv_capabilities.setText(wifi.getMacaddress());
			tv_frequency.setText(wifi.getFrequency() + " MHz");
			tv_linkspeed.setText(wifi.getLinkspeed() + " Mbps");
		}

	}

}
