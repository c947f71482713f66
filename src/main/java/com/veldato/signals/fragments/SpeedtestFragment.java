/*
 * Shows the network speed test screen: it summarises the last saved result from the speed test
 * history repository, hosts a WebView page that runs the test, and offers links to result details
 * and history. onCreateView reads the latest history row to set Mbps figures, the connection icon
 * and the web, video and VoIP faces, then loads the test page only when Wi-Fi or mobile data is
 * connected. Pressing start hides the old result, calls the page's btnStartClick script and spins
 * a progress wheel. The wheel restarts until an ACTION_SPEED_TEST_FINISH broadcast clears the
 * testing flag. The static fields let the static showTutorial reach the views of the most recently
 * created fragment.
 */
package com.veldato.signals.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.ShowcaseViews;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.veldato.signals.MainActivity;
import com.veldato.signals.R;
import com.veldato.signals.activities.SpeedTestHistoryActivity;
import com.veldato.signals.activities.SpeedtestActivity;
import com.veldato.signals.database.greendao.Speedtesthistory;
import com.veldato.signals.database.repository.SpeedtesthistoryRepository;
import com.veldato.signals.utils.WebAppInterface;
import com.veldato.signals.utils.circle_progress_bar.ProgressWheel;
import com.veldato.signals.utils.circle_view.CircleView;

public class SpeedtestFragment extends Fragment {

	final static String TAG = "FragmentSpeedtest";

	/**
	 * Action string that the receiver registered in onResume listens for; only its arrival ends
	 * the repeating wheel animation.
	 */
	static final String ACTION_SPEED_TEST_FINISH = "ACTION_SPEED_TEST_FINISH";

	Context context;
	/**
	 * Static so showTutorial can cast it to MainActivity; it holds whichever activity last ran
	 * onCreate.
	 */
	static Activity activity;
	WebView myWebView;
	RelativeLayout rl_container_speedtest;
	ImageView iv_type;
	CountDownTimer testAnimationCountDown;
	/**
	 * While true, each three-second countdown restarts itself when it ends; startTest sets it and
	 * the finish broadcast clears it.
	 */
	boolean testing = true;

	static View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		activity = getActivity();
	}

	/**
	 * These static views are assigned in onCreateView, so showTutorial, viewsTestDone and the
	 * other static helpers work only after a view has been created.
	 */
	static LinearLayout description;
	static FrameLayout st_containter;
	static ImageView st_details;
	static ImageView st_history;
	ImageView iv_face_web;
	ImageView iv_face_video;
	ImageView iv_face_voip;
	static ImageView bt_start_test;
	LinearLayout ll_buttons;
	static LinearLayout ll_web;
	static LinearLayout ll_voip;
	static LinearLayout ll_video;
	ProgressWheel pw_testing;

	SpeedtesthistoryRepository speedtesthistoryRepository;
	/**
	 * Number of saved test results, read in onCreateView; showTutorial's finish callback uses it
	 * to go back to the empty layout when it is zero.
	 */
	static long count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_speedtest, container, false);

		st_containter = (FrameLayout) view.findViewById(R.id.st_container);
		st_containter.setVisibility(View.GONE);
		st_details = (ImageView) view.findViewById(R.id.st_details);
		st_history = (ImageView) view.findViewById(R.id.st_history);
		rl_container_speedtest = (RelativeLayout) view.findViewById(R.id.rl_container_speedtest);
		iv_type = (ImageView) view.findViewById(R.id.iv_type);

		st_history.setVisibility(View.GONE);
		st_details.setVisibility(View.GONE);

		description = (LinearLayout) view.findViewById(R.id.st_description);

		bt_start_test = (ImageView) view.findViewById(R.id.bt_start_test);
		iv_face_web = (ImageView) view.findViewById(R.id.iv_face_web);
		iv_face_video = (ImageView) view.findViewById(R.id.iv_face_video);
		iv_face_voip = (ImageView) view.findViewById(R.id.iv_face_voip);
		ll_buttons = (LinearLayout) view.findViewById(R.id.ll_buttons);

		// Kept invisible until the test page finishes loading, so a test cannot start before
		// btnStartClick exists; without a connection the page never loads and the button stays
		// hidden.
		bt_start_test.setVisibility(View.INVISIBLE);

		CircleView view_circulo = (CircleView) view.findViewById(R.id.view_llamadas);
		view_circulo.setBackGroundPaint();
		CircleView view_circulo1 = (CircleView) view.findViewById(R.id.view_sms);
		view_circulo1.setBackGroundPaint();
		CircleView view_circulo2 = (CircleView) view.findViewById(R.id.view_datos);
		view_circulo2.setBackGroundPaint();
		CircleView view_circulo3 = (CircleView) view.findViewById(R.id.view_type);
		view_circulo3.setBackGroundPaint();

		ll_web = (LinearLayout) view.findViewById(R.id.ll_web);
		ll_video = (LinearLayout) view.findViewById(R.id.ll_video);
		ll_voip = (LinearLayout) view.findViewById(R.id.ll_voip);

		pw_testing = (ProgressWheel) view.findViewById(R.id.pw_testing);

		// The repository count decides which layout applies: zero shows the description only, and
		// anything more fills in the last result.
		speedtesthistoryRepository = new SpeedtesthistoryRepository(context);
		count = speedtesthistoryRepository.count();

		if (count > 0) {
			st_details.setVisibility(View.VISIBLE);
			st_history.setVisibility(View.VISIBLE);

			Speedtesthistory stHist = speedtesthistoryRepository.find_last();
			float totalUpload = stHist.getUpload();
			float totalDownload = stHist.getDownload();
			// Stored values are divided by 1024 squared to get the Mbps figures; for example
			// 3145728 becomes 3.00 and is shown as "3.00 Mbps".
			float downloadMbps = totalDownload / (1024f * 1024f), uploadMbps = totalUpload / (1024f * 1024f);

			TextView st = (TextView) view.findViewById(R.id.st_download);
			st.setText(String.format("%.2f", totalDownload / (1024f * 1024f)) + " Mbps");

			TextView st1 = (TextView) view.findViewById(R.id.st_upload);
			st1.setText(String.format("%.2f", totalUpload / (1024f * 1024f)) + " Mbps");

			TextView st2 = (TextView) view.findViewById(R.id.st_latency);
			st2.setText(stHist.getLatency() + " ms");

			// Only the exact type "wifi" gets the Wi-Fi icon; every other type falls back to the
			// mobile data icon.
			if (stHist.getType().equals("wifi")) {
				iv_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_signal_wifi_3_bar_white));
			} else {
				iv_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_datos));
			}

			// Web
			if (stHist.getLatency() < 100 && downloadMbps > 2) {
				iv_face_web.setImageResource(R.drawable.ic_face_happy);
			} else if ((stHist.getLatency() < 150 && downloadMbps > 1)) {
				iv_face_web.setImageResource(R.drawable.ic_face_normal);
			} else {
				iv_face_web.setImageResource(R.drawable.ic_face_sad);
			}
			// Video
			if (downloadMbps > 3) {
				iv_face_video.setImageResource(R.drawable.ic_face_happy);
			} else if (downloadMbps > 1) {
				iv_face_video.setImageResource(R.drawable.ic_face_normal);
			} else {
				iv_face_video.setImageResource(R.drawable.ic_face_sad);
			}
			// VoIP
			if (stHist.getLatency() < 100 && downloadMbps > 3 && uploadMbps > 1) {
				iv_face_voip.setImageResource(R.drawable.ic_face_happy);
			} else if (stHist.getLatency() < 150 && downloadMbps > 1.5 && uploadMbps > 0.5) {
				iv_face_voip.setImageResource(R.drawable.ic_face_normal);
			} else {
				iv_face_voip.setImageResource(R.drawable.ic_face_sad);
			}

			viewsTestDone();
		} else {
			viewsNotTestDone();
		}

		// instantiate Javascript java interface.
		WebAppInterface webAppInterface = new WebAppInterface(context, view, getActivity());
		myWebView = (WebView) view.findViewById(R.id.webView);

		if (myWebView != null) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			myWebView.setBackgroundColor(Color.TRANSPARENT);
			// Exposes the interface object to page scripts as "Android"; JavaScript has to be
			// enabled on the next line for the page to run the test at all.
			myWebView.addJavascriptInterface(webAppInterface, "Android");
			myWebView.getSettings().setJavaScriptEnabled(true);

			if (isConnected()) {
				myWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						bt_start_test.setVisibility(View.VISIBLE);
					}
				});
				myWebView.loadUrl("https://speed.example/TestVelocidad/index.html");
			} else {
				// With no Wi-Fi or mobile connection, the page is replaced by the description
				// block showing the no-connection message.
				myWebView.setVisibility(View.GONE);
				description.setVisibility(View.VISIBLE);
				view.findViewById(R.id.st_image).setVisibility(View.GONE);
				TextView tv_speedtest_description = (TextView) view.findViewById(R.id.tv_speedtest_description);
				tv_speedtest_description.setText(getString(R.string.st_no_conexion));
				tv_speedtest_description.setVisibility(View.VISIBLE);
			}
		}

		bt_start_test.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts at once on Wi-Fi; on any other connection it first asks for confirmation,
				// and the "no" button just closes the dialog.
				if (isWifiConnected()) {
					startTest();
				} else {

					new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.speedtest_alert_title).setMessage(R.string.speedtest_alert_description)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									startTest();
								}
							}).setNegativeButton(R.string.no, null).show();
				}
			}
		});

		st_details.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The last record is fetched again on each click rather than taken from
				// onCreateView, so it reflects results saved since the view was built.
				SpeedtesthistoryRepository speedtesthistoryRepository = new SpeedtesthistoryRepository(context);
				Speedtesthistory sthistory = speedtesthistoryRepository.find_last();

				Intent intent = new Intent(context, SpeedtestActivity.class);
				Bundle bundle = new Bundle();
				// SpeedtestActivity receives the record as a Parcelable under "speedtesthistory"
				// and the animation hint "vertical".
				bundle.putParcelable("speedtesthistory", sthistory);
				bundle.putString("animation", "vertical");
				intent.putExtras(bundle);

				context.startActivity(intent);

				getActivity().overridePendingTransition(R.anim.slide_in, R.anim.activity_fade_out);
			}
		});

		st_history.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, SpeedTestHistoryActivity.class);
				context.startActivity(intent);

				getActivity().overridePendingTransition(R.anim.slide_in, R.anim.activity_fade_out);

			}
		});

		// This dialog and the two below are informational; the empty positive-button listener only
		// lets the dialog close.
		ll_web.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle(getString(R.string.web_info_title))
						.setMessage(getString(R.string.web_info_message))
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).setIcon(R.drawable.ic_info_white).show();
			}
		});

		ll_video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle(getString(R.string.video_info_title))
						.setMessage(getString(R.string.video_info_message))
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).setIcon(R.drawable.ic_info_white).show();
			}
		});

		ll_voip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle(getString(R.string.voip_info_title))
						.setMessage(getString(R.string.voip_info_message))
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).setIcon(R.drawable.ic_info_white).show();
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Report this screen view to Analytics.
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// Sets the screen name before sending the app-view hit, so the hit is recorded under this
		// fragment.
		tracker.set("&cd", "SpeedtestFragment");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SPEED_TEST_FINISH);
		// Registered in onResume and unregistered in onPause, so a finish broadcast sent while
		// paused is not received and testing stays true.
		context.registerReceiver(speedtestReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		context.unregisterReceiver(speedtestReceiver);
		// Cancelling here stops the repeating wheel while the fragment is not visible.
		if (testAnimationCountDown != null)
			testAnimationCountDown.cancel();
	}

	/**
	 * Shows the result container, detail and history buttons and the three rating rows;
	 * showTutorial also uses it so its targets are on screen.
	 */
	static private void viewsTestDone() {
		description.setVisibility(View.GONE);
		st_containter.setVisibility(View.VISIBLE);

		st_details.setVisibility(View.VISIBLE);
		st_history.setVisibility(View.VISIBLE);

		ll_web.setVisibility(View.VISIBLE);
		ll_video.setVisibility(View.VISIBLE);
		ll_voip.setVisibility(View.VISIBLE);

	}

	/**
	 * Reverses viewsTestDone, leaving only the description visible for the state where no result
	 * has been saved.
	 */
	static private void viewsNotTestDone() {
		description.setVisibility(View.VISIBLE);
		st_containter.setVisibility(View.GONE);

		st_details.setVisibility(View.GONE);
		st_history.setVisibility(View.GONE);

		ll_web.setVisibility(View.GONE);
		ll_video.setVisibility(View.GONE);
		ll_voip.setVisibility(View.GONE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private BroadcastReceiver speedtestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_SPEED_TEST_FINISH)) {
				testing = false;
			}
		}
	};

	protected Boolean isConnected() {
		// True when either Wi-Fi or mobile data reports connected; Wi-Fi is checked first.
		return isWifiConnected() ? true : isMobileConnected() ? true : false;
	}

	protected Boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or a null NetworkInfo for the type both count as not connected.
		if (connManager != null) {
			NetworkInfo netInfo = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netInfo != null && netInfo.isConnected())
				return true;
		}
		return false;
	}

	protected Boolean isMobileConnected() {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			NetworkInfo netInfo = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.isConnected())
				return true;
		}
		return false;
	}

	/**
	 * Needs an activity that is a MainActivity and a created view. It turns off paging and forces
	 * the result layout so the three targets can be highlighted, in the order they are added.
	 */
	public static void showTutorial() {
		final float SHOWCASE_BIG_SCALE = 1.3f;
		final float SHOWCASE_LIKE_SCALE = 0.5f;

		((MainActivity) activity).setPagingEnabled(false);
		viewsTestDone();
		disableViews();

		ShowcaseViews mViews = new ShowcaseViews(activity,
				new ShowcaseViews.OnShowcaseAcknowledged() {

					@Override
					public void onShowCaseAcknowledged(ShowcaseView showcaseView) {

					}

					// Restores paging and the disabled buttons, then returns to the empty layout
					// if no result had been saved.
					@Override
					public void onFinish() {
						((MainActivity) activity).setPagingEnabled(true);
						enableViews();
						if (count == 0)
							viewsNotTestDone();
					}
				});

		ShowcaseViews.ItemViewProperties tutorial = new ShowcaseViews.ItemViewProperties(
				R.id.st_container,
				R.string.tutorial_speed_test_results_title,
				R.string.tutorial_speed_test_results_description,
				SHOWCASE_BIG_SCALE);

		mViews.addView(tutorial);

		tutorial = new ShowcaseViews.ItemViewProperties(R.id.bt_start_test,
				R.string.tutorial_run_speed_test_title,
				R.string.tutorial_run_speed_test_description,
				SHOWCASE_LIKE_SCALE);
		mViews.addView(tutorial);

		tutorial = new ShowcaseViews.ItemViewProperties(R.id.st_details,
				R.string.tutorial_speed_test_details_title,
				R.string.tutorial_speed_test_details_description,
				SHOWCASE_LIKE_SCALE);
		mViews.addView(tutorial);

		mViews.show();
	}

	/**
	 * Only the start button, the VoIP row and the details button are disabled during the tutorial;
	 * enableViews turns the same three back on.
	 */
	private static void disableViews() {
		bt_start_test.setEnabled(false);
		ll_voip.setEnabled(false);
		st_details.setEnabled(false);
	}

	private static void enableViews() {
		bt_start_test.setEnabled(true);
		ll_voip.setEnabled(true);
		st_details.setEnabled(true);
	}

	/** Hides the last result's faces and buttons, then starts the page's test and the wheel. */
	private void startTest() {
		// The rating rows and buttons stay hidden during the test; nothing in this class shows
		// them again.
		ll_web.setVisibility(View.GONE);
		ll_video.setVisibility(View.GONE);
		ll_voip.setVisibility(View.GONE);
		ll_buttons.setVisibility(View.GONE);

		testing = true;
		// Cancels any wheel still running from an earlier test so two countdowns never drive the
		// wheel together.
		if (testAnimationCountDown != null)
			testAnimationCountDown.cancel();

		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		tracker.set("&ea", "Start Speedtest");
		tracker.send(MapBuilder.createAppView().build());

		startTestAnimation();
		// Runs the page's start function through the JavaScript URL scheme; the wheel is started
		// just before this call.
		myWebView.loadUrl("javascript:btnStartClick()");
	}

	private void startTestAnimation() {
		// Each three-second run ticks about every 10 ms. Above 1500 ms remaining, the value is 720
		// minus the fraction times 720: 0 at 3000 ms and 360 at 1500 ms. Below that it is the
		// negative fraction times 720, running from about -360 up to 0 at the end.
		testAnimationCountDown = new CountDownTimer(3000, 10) {
			public void onTick(long millisUntilFinished) {
				double progressBar;
				if (millisUntilFinished > 1500) {
					progressBar = (720 - millisUntilFinished / 3000.0 * 720);
				} else {
					progressBar = -(millisUntilFinished / 3000.0 * 720);
				}

				pw_testing.setProgress((int) progressBar);
			}

			public void onFinish() {
				// Chains a new countdown while testing is true, so the wheel repeats until the
				// finish broadcast or onPause stops it.
				if (testing) {
					startTestAnimation();
				}
			}
		}.start();
	}

}
