/*
 * Shows the result of a network benchmark and starts new runs. On view creation it binds the
 * widgets, wires the listeners and loads a benchmark from the arguments or from the repository,
 * while a WebView loads the test page with a BenchmarkWorkingFragment exposed to its JavaScript.
 * setProgress derives thresholds (umbral, normalFaceUmbral, maxValue) and a bar target (value)
 * from the total score, the network type and the download figure. startBarAnimation then reads
 * those fields to animate the seek bar, count the score up and switch the sad, normal and happy
 * faces. Between onResume and onPause a broadcast receiver replays that animation or, after a
 * Google Play login, submits scores and achievements. Pressing start replaces this fragment with
 * the working fragment inside the container layout, and a one-time tutorial highlights the main
 * controls.
 */
package com.veldato.signals.fragments;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.ShowcaseViews;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.games.Games;
import com.veldato.signals.BuildConfig;
import com.veldato.signals.MainActivity;
import com.veldato.signals.R;
import com.veldato.signals.SignalsApplication;
import com.veldato.signals.activities.BenchmarkDetailsActivity;
import com.veldato.signals.activities.BenchmarkHistoryActivity;
import com.veldato.signals.activities.BenchmarkInformationActivity;
import com.veldato.signals.activities.GooglePlayActivity;
import com.veldato.signals.database.greendao.Benchmark;
import com.veldato.signals.database.repository.BenchmarkRepository;
import com.veldato.signals.resources.Log;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.FlavorsFields;
import com.veldato.signals.utils.MyWebView;
import com.veldato.signals.utils.circle_progress_bar.ProgressWheel;

import java.text.DecimalFormat;

public class BenchmarkFragment extends Fragment {

	static final String TAG = "BenchmarkFragment";

	/**
	 * Actions handled by benchmarkReceiver; onResume registers both for APPTYPE_SIGNALS builds and
	 * only the bar animation action for APPTYPE_INRETEL builds.
	 */
	static final String ACTION_GOOGLE_PLAY_LOGIN = "ACTION_GOOGLE_PLAY_LOGIN";
	static final String ACTION_BAR_ANIMATION = "ACTION_BAR_ANIMATION";

	static final int BEST_SCORE = 20000;

	// Widgets
	MyWebView browser;

	ImageView bt_back_benchmark;
	ImageView bt_start_benchmark;
	ImageView bt_history;
	ImageView bt_details;
	ImageView iv_extern_face;
	ImageView iv_intern_face;
	ImageView iv_cpu_face;
	ImageView iv_ram_face;
	ImageView iv_hardware_face;
	ImageView iv_signal_face;
	ImageView iv_speedtest_face;
	ImageView iv_type;
	ImageView iv_sad_face, iv_normal_face, iv_happy_face;

	TextView tv_extern_score;
	TextView tv_intern_score;
	TextView tv_cpu_score;
	TextView tv_ram_score;
	TextView tv_hardware_score;
	TextView tv_signal_score;
	TextView tv_speedtest_score;
	TextView tv_consejo;

	LinearLayout ll_score;
	LinearLayout ll_start_benchmark;
	LinearLayout ll_google_play;
	LinearLayout ll_more_information;
	LinearLayout ll_back_benchmark;
	LinearLayout ll_benchmark_description;

	RelativeLayout rl_container;

	ProgressWheel pw_score;

	TextView tv_score;
	TextView tv_final_score;

	SeekBar sb_results;

	// Benchmark
	Benchmark benchmark;

	// Variables
	Context context;
	/**
	 * Static, so each instance's onCreate overwrites it; showTutorial uses it to turn paging off
	 * and back on.
	 */
	static MainActivity mainActivity;
	/**
	 * Created once per view inflation; the same instance is the JavaScript interface named Android
	 * on the WebView and the fragment swapped in when a run starts.
	 */
	BenchmarkWorkingFragment benchmarkWorkingFragment;

	boolean isSignIn = false;

	/**
	 * Filled by setProgress and read by startBarAnimation: umbral is the sad/normal boundary,
	 * normalFaceUmbral the normal/happy boundary, speed the derived download figure, value the bar
	 * target and maxValue the bar scale. All stay 0 until a benchmark has been shown.
	 */
	double normalFaceUmbral;
	int umbral;
	int speed;
	int value;
	int maxValue;

	// Animations
	CountDownTimer progressBarCountDown;
	/**
	 * Kept as fields so onPause can cancel them and a new startBarAnimation call can stop the
	 * previous timer.
	 */
	CountDownTimer barAnimationCountDown;
	ObjectAnimator objectAnimator;

	DecimalFormat noDigitFormat;
	DecimalFormat twoDigitFormat;

	double progressBar = 0;
	double auxScore = 0;
	double auxTotalScore = 0;

	// Allows submitting scores and achievements to Google Play Games
	boolean security_gplay = false;

	/**
	 * Set in onPause and cleared in onResume; while it is true, the bar timer's ticks skip all
	 * view updates.
	 */
	boolean paused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both fields hold the hosting activity; the cast throws ClassCastException if the host is
		// not a MainActivity.
		context = getActivity();
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_benchmark, container,
				false);

		noDigitFormat = new DecimalFormat("#");
		twoDigitFormat = new DecimalFormat("#.##");

		// Hidden until the WebView reports that the test page has finished loading, so a run
		// cannot be started before the page is ready.
		ll_start_benchmark = (LinearLayout) view
				.findViewById(R.id.ll_start_benchmark);
		ll_start_benchmark.setVisibility(LinearLayout.INVISIBLE);

		// Order matters: the listeners need the views, and loadData may call showBenchmarkInfo,
		// which writes to them.
		loadViews(view);

		loadListeners();

		loadData();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		isSignIn = preferences.getBoolean(
				PreferencesFields.KEY_GOOGLE_PLAY_SIGNED, false);

		// Analytics
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Sets a tracker field to this fragment's name before the app view hit is sent, so the hit
		// carries it.
		easyTracker.set("&cd", "BenchmarkFragment");
		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();

		// Only APPTYPE_SIGNALS gets the tutorial and the login action, APPTYPE_INRETEL hides the
		// Google Play entry, and any other build registers the receiver with no actions.
		switch (BuildConfig.APPTYPE) {
		case FlavorsFields.APPTYPE_SIGNALS:
			int tabPosition = ((MainActivity) getActivity()).getTabPosition();

			// Tutorial
			if (tabPosition == 0) {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				boolean chargeTutorial = preferences.getBoolean(
						PreferencesFields.KEY_BENCHMARK_TUTORIAL, false);

				// The flag is committed before the tutorial starts, so the tutorial appears only
				// once even if the user leaves partway through. showFakeBenchmark fills the score
				// area first so the controls the tutorial points at are visible.
				if (!chargeTutorial) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(PreferencesFields.KEY_BENCHMARK_TUTORIAL,
							true).commit();

					showFakeBenchmark();
					showTutorial();
				}
			}
			filter.addAction(ACTION_GOOGLE_PLAY_LOGIN);
			filter.addAction(ACTION_BAR_ANIMATION);
			break;
		case FlavorsFields.APPTYPE_INRETEL:

			ll_google_play.setVisibility(LinearLayout.GONE);
			filter.addAction(ACTION_BAR_ANIMATION);
			break;

		default:
			break;
		}
		// Cleared before startBarAnimation so that the timer's first ticks update the views.
		paused = false;

		// Registered on every resume and unregistered in onPause, so the receiver only reacts
		// while the fragment is in the foreground.
		context.registerReceiver(benchmarkReceiver, filter);

		startBarAnimation();
	}

	@Override
	public void onPause() {
		// paused is set and the timers and animator are cancelled so that no callbacks write to
		// the views while the fragment is paused.
		paused = true;
		context.unregisterReceiver(benchmarkReceiver);
		if (barAnimationCountDown != null) {
			barAnimationCountDown.cancel();
		}
		if (objectAnimator != null) {
			objectAnimator.cancel();
		}
		if (progressBarCountDown != null) {
			progressBarCountDown.cancel();
		}
		super.onPause();
	}

	/**
	 * A parcelled benchmark in the arguments is shown as it is. With no parcelled benchmark, or
	 * with no arguments at all, the latest stored benchmark is loaded. If the repository is empty,
	 * the description layout is shown instead. security_gplay becomes true only when the arguments
	 * say so.
	 */
	private void loadData() {
		// Load from the arguments, otherwise the last stored benchmark
		Bundle bundle = getArguments();
		if (bundle != null) {
			security_gplay = getArguments().getBoolean("security_gplay", false);
			benchmark = getArguments().getParcelable("benchmark");
			if (benchmark == null) {
				BenchmarkRepository benchmarkRepository = new BenchmarkRepository(
						context);
				long benchmarkCount = benchmarkRepository.count();
				if (benchmarkCount > 0) {
					benchmark = benchmarkRepository.find_last();
					showBenchmarkInfo();
				} else
					closeBenchmarkInfo();
			} else {
				showBenchmarkInfo();
			}
		} else {
			BenchmarkRepository benchmarkRepository = new BenchmarkRepository(
					context);
			long benchmarkCount = benchmarkRepository.count();
			if (benchmarkCount > 0) {
				benchmark = benchmarkRepository.find_last();
				showBenchmarkInfo();

			} else
				closeBenchmarkInfo();
		}
	}

	/**
	 * Sets a fixed score text and reveals the score area and buttons without assigning benchmark,
	 * so neither setProgress nor the seek bar values are involved.
	 */
	private void showFakeBenchmark() {
		tv_final_score.setText("16058");
		ll_benchmark_description.setVisibility(LinearLayout.GONE);

		bt_details.setVisibility(ImageView.VISIBLE);
		bt_history.setVisibility(ImageView.VISIBLE);
		ll_benchmark_description.setVisibility(LinearLayout.GONE);
		bt_details.setVisibility(ImageView.VISIBLE);
		bt_history.setVisibility(ImageView.VISIBLE);
		ll_score.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * Layout for the state with no result: the description is visible, and the details and history
	 * buttons and the score area are hidden.
	 */
	private void closeBenchmarkInfo() {
		ll_benchmark_description.setVisibility(LinearLayout.VISIBLE);
		bt_details.setVisibility(ImageView.GONE);
		bt_history.setVisibility(ImageView.GONE);
		ll_score.setVisibility(LinearLayout.GONE);
	}

	/**
	 * setProgress has to run before startBarAnimation because the animation reads the value and
	 * maxValue it computes; benchmark must be non-null here.
	 */
	private void showBenchmarkInfo() {
		tv_final_score.setText(noDigitFormat.format(benchmark.getTotal()));

		setProgress();
		ll_benchmark_description.setVisibility(LinearLayout.GONE);
		bt_details.setVisibility(ImageView.VISIBLE);
		bt_history.setVisibility(ImageView.VISIBLE);

		startBarAnimation();
	}

	private void loadViews(View view) {
		bt_start_benchmark = (ImageView) view
				.findViewById(R.id.bt_start_benchmark);
		bt_history = (ImageView) view.findViewById(R.id.bt_history);
		bt_details = (ImageView) view.findViewById(R.id.bt_details);

		tv_final_score = (TextView) view.findViewById(R.id.tv_final_score);

		ll_benchmark_description = (LinearLayout) view
				.findViewById(R.id.ll_benchmark_description);
		browser = (MyWebView) view.findViewById(R.id.webview);
		iv_hardware_face = (ImageView) view.findViewById(R.id.iv_hardware_face);
		iv_cpu_face = (ImageView) view.findViewById(R.id.iv_cpu_face);
		iv_ram_face = (ImageView) view.findViewById(R.id.iv_ram_face);
		iv_intern_face = (ImageView) view.findViewById(R.id.iv_intern_face);
		iv_extern_face = (ImageView) view.findViewById(R.id.iv_extern_face);
		iv_speedtest_face = (ImageView) view
				.findViewById(R.id.iv_speedtest_face);
		iv_signal_face = (ImageView) view.findViewById(R.id.iv_signal_face);

		iv_type = (ImageView) view.findViewById(R.id.iv_type);

		ll_score = (LinearLayout) view.findViewById(R.id.ll_score);

		bt_history = (ImageView) view.findViewById(R.id.bt_history);
		bt_details = (ImageView) view.findViewById(R.id.bt_details);

		ll_google_play = (LinearLayout) view
				.findViewById(R.id.ll_google_play);
		ll_more_information = (LinearLayout) view
				.findViewById(R.id.ll_more_information);

		tv_consejo = (TextView) view.findViewById(R.id.tv_consejo);

		sb_results = (SeekBar) view.findViewById(R.id.sb_results);

		iv_sad_face = (ImageView) view.findViewById(R.id.iv_sad_face);
		iv_normal_face = (ImageView) view.findViewById(R.id.iv_normal_face);
		iv_happy_face = (ImageView) view.findViewById(R.id.iv_happy_face);

		rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);

		pw_score = (ProgressWheel) view.findViewById(R.id.pw_score);
		tv_score = (TextView) view.findViewById(R.id.tv_score);

		ll_back_benchmark = (LinearLayout) view
				.findViewById(R.id.ll_back_benchmark);
		bt_back_benchmark = (ImageView) view
				.findViewById(R.id.bt_back_benchmark);
		tv_hardware_score = (TextView) view.findViewById(R.id.tv_hardware_score);
		tv_cpu_score = (TextView) view.findViewById(R.id.tv_cpu_score);
		tv_ram_score = (TextView) view.findViewById(R.id.tv_ram_score);
		tv_intern_score = (TextView) view.findViewById(R.id.tv_intern_score);
		tv_extern_score = (TextView) view.findViewById(R.id.tv_extern_score);
		tv_signal_score = (TextView) view.findViewById(R.id.tv_signal_score);
		tv_speedtest_score = (TextView) view.findViewById(R.id.tv_speedtest_score);

		// Switches the WebView to software rendering, only on API 11 and later where the layer
		// type API exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			browser.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		// With JavaScript on, the page's scripts reach the working fragment under the name
		// Android.
		browser.getSettings().setJavaScriptEnabled(true);
		benchmarkWorkingFragment = new BenchmarkWorkingFragment();
		browser.addJavascriptInterface(benchmarkWorkingFragment, "Android");
		// onPageFinished makes ll_start_benchmark visible after onCreateView hid it, so the start
		// button appears only once the page has loaded.
		browser.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				ll_start_benchmark.setVisibility(LinearLayout.VISIBLE);
			}
		});
		browser.loadUrl("https://test.benchmark.example/TestVelocidad/initialTest.html");
	}

	private void loadListeners() {

		// Returns from the per-test scores to the summary: it shows the score views again, blanks
		// each per-test score text, resets the wheel to 0 and replays the bar animation from the
		// stored value and maxValue.
		bt_back_benchmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_start_benchmark.setVisibility(LinearLayout.VISIBLE);
				ll_back_benchmark.setVisibility(LinearLayout.GONE);
				tv_final_score.setVisibility(TextView.VISIBLE);
				ll_score.setVisibility(LinearLayout.VISIBLE);
				bt_details.setVisibility(LinearLayout.VISIBLE);
				bt_history.setVisibility(LinearLayout.VISIBLE);
				bt_details.setVisibility(LinearLayout.VISIBLE);

				tv_hardware_score.setText("");
				tv_cpu_score.setText("");
				tv_ram_score.setText("");
				tv_intern_score.setText("");
				tv_extern_score.setText("");

				tv_signal_score.setText("");
				tv_speedtest_score.setText("");

				pw_score.setProgress(0);
				startBarAnimation();
			}
		});

		bt_start_benchmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On Wi-Fi the run starts at once. On any other connection a dialog asks first,
				// and only its positive button starts the run, sending the same analytics hit.
				if (isWifiConnected()) {
					EasyTracker easyTracker = EasyTracker
							.getInstance(getActivity());
					easyTracker.set("&ea", "Start benchmark");
					easyTracker.send(MapBuilder.createAppView().build());
					switchFragment(benchmarkWorkingFragment);
				} else {
					new AlertDialog.Builder(context)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.benchmark_alert_title)
							.setMessage(R.string.benchmark_alert_description)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											EasyTracker easyTracker = EasyTracker
													.getInstance(getActivity());
											easyTracker
													.set("&ea", "Start benchmark");
											easyTracker
													.send(MapBuilder
															.createAppView()
															.build());
											switchFragment(benchmarkWorkingFragment);
										}
									}).setNegativeButton(R.string.no, null)
							.show();
				}
			}
		});

		bt_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both this screen and the more-information screen receive the current benchmark
				// as the parcelable named benchmark; this one also gets a string extra named
				// animation.
				Intent intent = new Intent(context,
						BenchmarkDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("benchmark", benchmark);
				bundle.putString("animation", "vertical");
				intent.putExtras(bundle);
				context.startActivity(intent);
				getActivity()
						.overridePendingTransition(R.anim.slide_in,
								R.anim.activity_fade_out);
			}
		});

		bt_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						BenchmarkHistoryActivity.class);
				context.startActivity(intent);
				getActivity()
						.overridePendingTransition(R.anim.slide_in,
								R.anim.activity_fade_out);
			}
		});

		ll_google_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When signed in, this opens the Google Play screen; otherwise it starts a
				// user-initiated sign-in instead.
				if (SignalsApplication.isSignedIn()) {
					Intent intent = new Intent(context,
							GooglePlayActivity.class);
					context.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in,
							R.anim.activity_fade_out);
				} else {
					SignalsApplication.beginUserInitiatedSignIn();
				}
			}
		});

		ll_more_information.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						BenchmarkInformationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("benchmark", benchmark);
				intent.putExtras(bundle);
				context.startActivity(intent);
				getActivity()
						.overridePendingTransition(R.anim.slide_in,
								R.anim.activity_fade_out);
			}
		});

		// Returning true consumes every touch, so the user cannot drag the results bar and it
		// moves only through the animations.
		sb_results.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	/**
	 * Called by showTutorial before the showcases appear; the showcase's onFinish calls
	 * enableViews, which re-enables the same four views.
	 */
	private void disableViews() {
		bt_start_benchmark.setEnabled(false);
		ll_google_play.setEnabled(false);
		ll_more_information.setEnabled(false);
		bt_details.setEnabled(false);
	}

	private void enableViews() {
		bt_start_benchmark.setEnabled(true);
		ll_google_play.setEnabled(true);
		ll_more_information.setEnabled(true);
		bt_details.setEnabled(true);
	}

	private BroadcastReceiver benchmarkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A login action leads to submitting records only if the client reports a signed-in
			// state; a bar animation action replays startBarAnimation.
			if (intent.getAction().equals(ACTION_GOOGLE_PLAY_LOGIN)) {
				if (SignalsApplication.isSignedIn()) {
					comprobarRecords();
				}
			} else if (intent.getAction().equals(ACTION_BAR_ANIMATION)) {
				startBarAnimation();
			}
		}
	};

	private void startProgressBarAction() {
		progressBarCountDown = new CountDownTimer(1000, 10) {

			public void onTick(long millisUntilFinished) {
				double x = auxScore * (millisUntilFinished / 1000.0);

				progressBar = (auxTotalScore - x) * 360 / BEST_SCORE;

				pw_score.setProgress((int) progressBar);
				tv_score.setText(""
						+ noDigitFormat.format(auxTotalScore
								- auxScore * (millisUntilFinished / 1000.0)));
			}

			public void onFinish() {
				progressBar = (auxTotalScore * 360) / BEST_SCORE;

				pw_score.setProgress((int) progressBar);
				tv_score.setText("" + noDigitFormat.format(auxTotalScore));
			}
		}.start();
	}

	private void startBarAnimation() {
		Log.i("BenchmarkFragment startBarAnimation");
		if (this.benchmark != null) {
			// The bar scale is maxValue*1000, and the target is 95% of value, or of maxValue when
			// value is larger, on that scale. Example: maxValue 2200 and value 1120 give a max of
			// 2,200,000 and an animation from 0 to 1,064,000, about 48% of the bar.
			int dValue = value * 950;
			int dMaxValue = maxValue * 950;

			sb_results.setMax(maxValue * 1000);
			int minAnimator = (int) (sb_results.getMax() * 0.05);
			sb_results.setProgress(minAnimator);

			// The target is capped at 95% of the scale, so the thumb never reaches the end, even
			// in the happy range where value equals speed and can exceed maxValue.
			if (dMaxValue < dValue)
				objectAnimator = ObjectAnimator.ofInt(sb_results, "progress", 0,
						dMaxValue);
			else
				objectAnimator = ObjectAnimator.ofInt(sb_results, "progress", 0,
						dValue);
			objectAnimator.setDuration(2500);
			objectAnimator.setInterpolator(new DecelerateInterpolator());
			objectAnimator.start();

			// Runs for the same 2500 ms as the bar animation so the score count-up and the faces
			// finish together with the bar. A timer still running from an earlier call stops first.
			if (barAnimationCountDown != null) {
				barAnimationCountDown.cancel();
			}
			barAnimationCountDown = new CountDownTimer(2500, 10) {

				public void onTick(long millisUntilFinished) {
					if (!paused) {
						double score = benchmark.getTotal();
						double dSpeed = speed;

						score = score - (millisUntilFinished * score / 2500);
						tv_final_score.setText(noDigitFormat.format(score));

						dSpeed = dSpeed
								- (millisUntilFinished * dSpeed / 2500);

						// Score and speed both rise linearly from 0, as shown = full * (1 -
						// remaining/2500); for example, a total of 10000 with 1250 ms left shows
						// 5000. The rising speed is tested with the same comparisons as
						// setProgress, so the faces move from sad through normal to happy until
						// they reach the face of the final result.
						if (umbral > dSpeed) {
							iv_sad_face
									.setImageDrawable(getResources()
											.getDrawable(R.drawable.ic_face_sad));
							iv_normal_face
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.ic_face_normal_opacity));
							iv_happy_face
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.ic_face_happy_opacity));
						} else if (normalFaceUmbral > dSpeed) {
							iv_sad_face
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.ic_face_sad_opacity));
							iv_normal_face
									.setImageDrawable(getResources()
											.getDrawable(R.drawable.ic_face_normal));
							iv_happy_face
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.ic_face_happy_opacity));
						} else {
							iv_sad_face
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.ic_face_sad_opacity));
							iv_normal_face
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.ic_face_normal_opacity));
							iv_happy_face
									.setImageDrawable(getResources()
											.getDrawable(R.drawable.ic_face_happy));
						}
					}
				}

				// Ticks stop before the remaining time reaches 0, so the exact total is written
				// here.
				public void onFinish() {
					tv_final_score.setText(noDigitFormat.format(benchmark
							.getTotal()));
				}
			}.start();
		}
	}

	/**
	 * Removes the container's current views, then replaces this fragment with the new one; the
	 * WebView goes along in the new fragment's arguments under the key browser.
	 */
	private void switchFragment(Fragment newFrag) {
		Bundle args = new Bundle();
		args.putSerializable("browser", browser);

		newFrag.setArguments(args);

		ViewGroup mContainer = (ViewGroup) getActivity().findViewById(
				R.id.rl_container);
		mContainer.removeAllViews();

		getFragmentManager().beginTransaction()
				.replace(R.id.rl_container, newFrag).commit();
	}

	private void comprobarRecords() {
		// Acts only for benchmarks opened with security_gplay set in the arguments. When signed
		// in, it submits the total and the speed score and unlocks achievements by stored run
		// count and by comparison with the first stored benchmark. When not signed in, it retries
		// sign-in only if the preference records an earlier sign-in.
		if (security_gplay) {

			if (SignalsApplication.isSignedIn()) {
				BenchmarkRepository benchmarkRepository = new BenchmarkRepository(
						context);
				long benchmarkCount = benchmarkRepository.count();
				Benchmark firstBenchmark = benchmarkRepository.find_first();
				// Uses the same speed formula as setProgress. A network string of WIFI sends the
				// score to the Wi-Fi leaderboard; any other value sends it to the general speed
				// leaderboard.
				int speedScore = (int) (100 * (benchmark.getDownload()) / BenchmarkWorkingFragment.MB_TO_B);
				long punctuationScore = benchmark.getTotal().longValue();
				// Best punctuation
				Games.Leaderboards.submitScore(
						SignalsApplication.getApiClient(),
						getString(R.string.leaderboard_best_punctuation),
						punctuationScore);

				// Best speed
				if (benchmark.getNetwork().equals("WIFI")) {
					Games.Leaderboards
							.submitScore(
									SignalsApplication.getApiClient(),
									getString(R.string.leaderboard_best_speed_wifi),
									speedScore);
				} else {
					Games.Leaderboards.submitScore(
							SignalsApplication.getApiClient(),
							getString(R.string.leaderboard_best_speed),
							speedScore);
				}

				Games.Achievements
						.unlock(SignalsApplication.getApiClient(),
								getString(R.string.achievement_do_first_benchmark));

				// The thresholds are nested: 5 to 9 stored runs unlock the first of these
				// achievements, and 10 or more unlock both.
				if (benchmarkCount >= 5) {
					Games.Achievements
							.unlock(SignalsApplication.getApiClient(),
									getString(R.string.achievement_do_5_tests));
					if (benchmarkCount >= 10) {
						Games.Achievements
								.unlock(SignalsApplication.getApiClient(),
										getString(R.string.achievement_do_10_tests));
					}
				}

				// Example: with a first total of 6000, a total of 9000 unlocks only the
				// improvement, 12000 or more unlocks both, and 6000 or less unlocks neither.
				if (firstBenchmark.getTotal() < benchmark.getTotal()) {
					Games.Achievements
							.unlock(SignalsApplication.getApiClient(),
									getString(R.string.achievement_improve_your_first_punctuation));
					if (2 * firstBenchmark.getTotal() <= benchmark.getTotal()) {
						Games.Achievements
								.unlock(SignalsApplication.getApiClient(),
										getString(R.string.achievement_duplicate_your_first_punctuation));
					}
				}
			} else {
				// Sign in again if the user was signed in to Google Play
				// before
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				boolean isGooglePlaySigned = preferences.getBoolean(
						PreferencesFields.KEY_GOOGLE_PLAY_SIGNED, false);
				if (isGooglePlaySigned)
					SignalsApplication.beginUserInitiatedSignIn();
			}
		}
	}

	/**
	 * Derives the face thresholds from the total, scaled by network. WIFI or LTE use
	 * 4.4076*e^(score/10000); other networks use 1.975*e^(8*score/100000). The result is truncated
	 * to int and then multiplied by 100. Example: WIFI with score 10000 gives (int)11.98 = 11, so
	 * umbral is 1100, maxValue 2200 and normalFaceUmbral 1650. The same score on another network
	 * gives (int)4.39 = 4, so umbral is 400.
	 */
	private void setProgress() {
		double score = benchmark.getTotal();
		// Same formula as the leaderboard speed score; the int cast truncates any fraction.
		speed = (int) (100 * (benchmark.getDownload()) / BenchmarkWorkingFragment.MB_TO_B);

		String network = benchmark.getNetwork();
		if (network.equals("WIFI") || network.equals("LTE"))
			umbral = (int) (4.4076 * Math.exp(score / 10000));
		else
			umbral = (int) (1.975 * Math.exp((8 * score / 100000)));

		umbral = umbral * 100;

		maxValue = umbral * 2;
		normalFaceUmbral = maxValue * 0.75;

		// value is the bar target, compressed by range: below umbral it is 40% of speed, below
		// normalFaceUmbral it is 80% of speed but at least umbral, and otherwise it is speed
		// itself. Example with umbral 1100 and a normal threshold of 1650: speed 900 gives 360,
		// speed 1400 gives 1120, and speed 2000 gives 2000.
		if (speed < umbral) {
			int aux = (int) (speed * 0.4);
			value = aux;
		} else if (speed < normalFaceUmbral) {
			int aux = (int) (speed * 0.8);
			if (aux < umbral) {
				aux = umbral;
			}
			value = aux;

		} else {
			value = speed;
		}

		// Sets the faces and the advice text for the final speed; startBarAnimation makes the same
		// face choice again while it animates.
		if (umbral > speed) {
			iv_sad_face.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_face_sad));
			iv_normal_face.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_face_normal_opacity));
			iv_happy_face.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_face_happy_opacity));
			tv_consejo.setText(getString(R.string.sad_test));
		} else if (normalFaceUmbral > speed) {
			iv_sad_face.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_face_sad_opacity));
			iv_normal_face.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_face_normal));
			iv_happy_face.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_face_happy_opacity));
			tv_consejo.setText(getString(R.string.normal_test));
		} else {
			iv_sad_face.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_face_sad_opacity));
			iv_normal_face.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_face_normal_opacity));
			iv_happy_face.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_face_happy));
			tv_consejo.setText(getString(R.string.happy_test));
		}
	}

	/**
	 * Checks only the Wi-Fi network type. It returns false when the connectivity service or the
	 * Wi-Fi info is unavailable, or when Wi-Fi is not connected.
	 */
	protected Boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo wifiNetwork = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetwork != null && wifiNetwork.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Paging and the main buttons stay disabled while the showcases run, and onFinish restores
	 * them and switches to the description layout through closeBenchmarkInfo. The six targets are
	 * shown in the order they are added, and the last four get the smaller scale value.
	 */
	public void showTutorial() {
		float SHOWCASE_KITTEN_SCALE = 0.8f;
		float SHOWCASE_LIKE_SCALE = 0.5f;
		// disable views
		mainActivity.setPagingEnabled(false);
		disableViews();
		ShowcaseViews mViews = new ShowcaseViews(mainActivity,
				new ShowcaseViews.OnShowcaseAcknowledged() {
					@Override
					public void onShowCaseAcknowledged(
							ShowcaseView showcaseView) {
					}

					@Override
					public void onFinish() {
						// Enable Views
						closeBenchmarkInfo();
						enableViews();
						mainActivity.setPagingEnabled(true);
					}
				});
		mViews.addView(new ShowcaseViews.ItemViewProperties(R.id.tv_final_score,
				R.string.tutorial_final_score_title,
				R.string.tutorial_final_score_description,
				SHOWCASE_KITTEN_SCALE));
		mViews.addView(new ShowcaseViews.ItemViewProperties(R.id.sb_results,
				R.string.tutorial_results_bar_title,
				R.string.tutorial_results_bar_description,
				SHOWCASE_KITTEN_SCALE));
		mViews.addView(new ShowcaseViews.ItemViewProperties(
				R.id.ic_google_play, R.string.tutorial_google_play_title,
				R.string.tutorial_google_play_description,
				SHOWCASE_LIKE_SCALE));
		mViews.addView(new ShowcaseViews.ItemViewProperties(
				R.id.ic_more_information,
				R.string.tutorial_more_information_title,
				R.string.tutorial_more_information_description,
				SHOWCASE_LIKE_SCALE));
		mViews.addView(new ShowcaseViews.ItemViewProperties(R.id.bt_details,
				R.string.tutorial_details_benchmark_title,
				R.string.tutorial_details_benchmark_description,
				SHOWCASE_LIKE_SCALE));
		mViews.addView(new ShowcaseViews.ItemViewProperties(
				R.id.bt_start_benchmark,
				R.string.tutorial_start_benchmark_title,
				R.string.tutorial_start_benchmark_description,
				SHOWCASE_LIKE_SCALE));
		mViews.show();
	}
}
