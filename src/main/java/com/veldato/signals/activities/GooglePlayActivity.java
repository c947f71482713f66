/*
 * Play Games menu with leaderboards, achievements, sign-out and close controls. onCreate sets the
 * background, finds the views, attaches listeners, and then makes sure the GameHelper shared
 * through SignalsApplication exists. The leaderboard and achievement buttons open the Play Games
 * screens only when signed in. Otherwise they run desloguear, which clears the stored sign-in
 * flag, signs the helper out and closes this screen. Results of the screens started here are
 * forwarded to the shared helper.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.veldato.signals.R;
import com.veldato.signals.SignalsApplication;
import com.veldato.signals.statics.PreferencesFields;

public class GooglePlayActivity extends Activity {

	Button bt_leaderboards, bt_achievements, bt_sign_out;
	ImageView st_close;
	Context context;
	/**
	 * These request codes tag the Play Games screens started for a result and reach
	 * onActivityResult unchanged.
	 */
	final int REQUEST_LEADERBOARD = 0;
	final int REQUEST_ACHIEVEMENTS = 1;
	final int SWIPE_MIN_DISTANCE = 120;
	final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_play);
		this.context = this;

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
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

		// loadViews must run before loadData, because the listeners are attached to the views it
		// looks up.
		loadViews();
		loadData();

		// Runs after the listeners are set. It only matters when no helper exists yet, and it
		// ensures mHelper is non-null for desloguear and onActivityResult.
		checkGooglePlay();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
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
		bt_leaderboards = (Button) findViewById(R.id.bt_leaderboards);
		bt_achievements = (Button) findViewById(R.id.bt_achievements);
		bt_sign_out = (Button) findViewById(R.id.bt_sign_out);
		st_close = (ImageView) findViewById(R.id.st_close);
	}

	private void loadData() {
		bt_leaderboards.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SignalsApplication.isSignedIn()) {
					startActivityForResult(
							Games.Leaderboards
									.getAllLeaderboardsIntent(SignalsApplication
											.getApiClient()),
							REQUEST_LEADERBOARD);
				} else {

					// A tap while signed out is handled like a sign-out: the flag is reset and the
					// screen closes.
					desloguear();
				}
			}
		});

		bt_achievements.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SignalsApplication.isSignedIn()) {
					startActivityForResult(
							Games.Achievements
									.getAchievementsIntent(SignalsApplication
											.getApiClient()), REQUEST_ACHIEVEMENTS);
				} else {
					desloguear();
				}
			}
		});

		bt_sign_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				desloguear();
			}
		});

		st_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	/**
	 * The preference flag is committed as false before the helper signs out, and only then does
	 * the screen close.
	 */
	private void desloguear() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(PreferencesFields.KEY_GOOGLE_PLAY_SIGNED, false)
				.commit();
		SignalsApplication.mHelper.signOut();
		onBackPressed();
	}

	/**
	 * The helper is created lazily and bound to this activity. A helper that already exists is
	 * reused unchanged, with its original activity and listener.
	 */
	public void checkGooglePlay() {
		if (SignalsApplication.mHelper == null) {
			SignalsApplication.mHelper = new GameHelper(this,
					SignalsApplication.mRequestedClients);
			// Enables GameHelper's debug logging for the helper created here.
			SignalsApplication.mHelper.enableDebugLog(true);
			SignalsApplication.mHelper
					.setup(SignalsApplication.helperListener);
		}
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		// Every result is passed on, including returns from the leaderboard and achievement
		// screens.
		SignalsApplication.mHelper.onActivityResult(request, response,
				data);
	}
}
