/*
 * Runs a six-part device benchmark and shows each result as it arrives. Hardware, CPU, RAM,
 * storage and signal each run in their own AsyncTask, while the speed test runs inside a WebView
 * started through JavaScript and reports back through sendSpeedtestResult. Every completion
 * handler runs on the UI thread: it writes its score into the shared Benchmark, adds it to the
 * running total shown on the score wheel, picks a face icon from fixed thresholds and increments
 * testsComplete. When the sixth result arrives, testsComplete() records the network type and date,
 * stores the Benchmark and, for one app flavor, submits leaderboard scores and achievements. A
 * receiver registered while the fragment is resumed runs that submission again when a Google Play
 * login broadcast arrives.
 */
package com.veldato.signals.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.games.Games;
import com.veldato.signals.BuildConfig;
import com.veldato.signals.MainActivity;
import com.veldato.signals.R;
import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Benchmark;
import com.veldato.signals.database.repository.BenchmarkRepository;
import com.veldato.signals.resources.Log;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.FlavorsFields;
import com.veldato.signals.utils.benchmark.CpuBenchmark;
import com.veldato.signals.utils.benchmark.HardwareBenchmark;
import com.veldato.signals.utils.benchmark.IOStorageBenchmark;
import com.veldato.signals.utils.benchmark.RamBenchmark;
import com.veldato.signals.utils.circle_progress_bar.ProgressWheel;
import com.veldato.signals.utils.circle_view.CircleView;

import java.text.DecimalFormat;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class BenchmarkWorkingFragment extends Fragment {

	/**
	 * Static, so every instance shares it, and it holds the activity from the most recent
	 * onCreate. It is used for runOnUiThread, the connectivity service and the hardware benchmark.
	 */
	static MainActivity mainActivity;
	final static String TAG = "BenchmarkFragment";
	final static String ACTION_GOOGLE_PLAY_LOGIN = "ACTION_GOOGLE_PLAY_LOGIN";
	
	/**
	 * Number of completion calls that testsComplete() waits for: five AsyncTasks plus the speed
	 * test callback. Storage reports its internal and external scores together and counts once.
	 */
	final static int NUM_TESTS = 6; 
	/**
	 * Total that fills the whole wheel. Wheel progress is total*360/BEST_SCORE, so a total of 5000
	 * draws 90.
	 */
	final static int BEST_SCORE = 20000;
	/**
	 * Latency points are this factor divided by the reported latency, so 30 gives 100 points and
	 * lower latency earns more.
	 */
	final static double LATENCY_FACTOR = 3000.0;
	/**
	 * The parsed download and upload values are multiplied by this before being stored.
	 * comprobarRecords divides by it again.
	 */
	final static int MB_TO_B = 1048576;
	final static double DOWNLOAD_FACTOR = 100.0;
	final static double UPLOAD_FACTOR = 200.0;
	/**
	 * Halves the raw hardware result before it is shown and added to the total.
	 */
	final static double HARDWARE_FACTOR = 0.5;
	
	Context context;
	LinearLayout ll_benchmark_description, ll_score,ll_google_play, ll_more_information;
	TextView tv_hardware_score, tv_cpu_score, tv_ram_score, tv_signal_score, tv_speedtest_score,tv_google_score, tv_whatsapp_score, tv_facebook_score, tv_score, tv_consejo;
	TextView tv_intern_score, tv_extern_score;	
	ImageView bt_start_benchmark,  iv_hardware_face,iv_cpu_face,iv_intern_face,iv_extern_face,iv_signal_face,iv_speedtest_face,iv_ram_face,bt_details,iv_type,bt_back_benchmark;
	ProgressBar pb_hardware, pb_cpu, pb_ram, pb_intern, pb_extern, pb_signal, pb_speedtest;
	ProgressWheel pw_score;
	RelativeLayout rl_container;
	SeekBar sb_results;
	CircleView cv_score;
	DecimalFormat noDigitFormat;
	DecimalFormat twoDigitFormat;
	Benchmark benchmark;
	WebView browser;	
	CountDownTimer progressBarCountDown;	
	/**
	 * Incremented only on the UI thread, either in onPostExecute or inside runOnUiThread, so
	 * increments from different tests never interleave.
	 */
	int testsComplete = 0;
	/**
	 * auxScore holds the score of the test that finished last, and auxTotalScore the running sum
	 * shown on the wheel. startProgressBarAction reads both on every tick rather than capturing
	 * them when the timer starts.
	 */
	double progressBar = 0, auxScore=0, auxTotalScore=0;
	
	/**
	 * These task references let onDestroy cancel any test still running.
	 */
	AsyncTask asyncktask_hardware;
	AsyncTask asyncktask_cpu;
	AsyncTask asyncktask_ram;
	AsyncTask asyncktask_signal;
	AsyncTask asyncktask_storage;
	
	
	/**** LIFE CYCLE ****************************************************************************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 context = getActivity();
		 mainActivity = (MainActivity) getActivity();
		 // Obtenemos el browser por parámetros
		 browser = (WebView) getArguments().getSerializable("browser");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		View view = inflater.inflate(R.layout.fragment_benchmark_working, container,false);
		
		Log.i("BenchmarkFragment"+" ON CREATE VIEW");
		// Formats are created before startTests because every completion handler formats its score
		// with noDigitFormat.
		noDigitFormat = new DecimalFormat("#");
		twoDigitFormat = new DecimalFormat("#.##");
		

		// Views are bound first because loadListeners, startTests and every completion handler
		// write to these fields.
		loadViews(view);
		loadListeners();
		loadData();	
		// A run starts every time the view is created, and each run uses the new Benchmark made by
		// loadData just before.
		startTests();
		return view;
	}

	@Override
	public void onStart() {
		  super.onStart();
		  // Get an Analytics tracker
		  EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		  // Set screen name.
		  easyTracker.set("&cd", "BenchmarkWorkingFragment");

		  // Send a screen view.
		  easyTracker.send(MapBuilder
		      .createAppView()
		      .build()
		  );
		} 
		
	@Override
	public void onResume() {
		
		IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GOOGLE_PLAY_LOGIN);
        // The receiver is active only between onResume and onPause, so a login broadcast sent
        // while the fragment is paused is not seen here.
        context.registerReceiver(benchmarkReceiver, filter);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		// benchmarkReceiver is assigned when the fragment is constructed, so this check passes
		// whenever onPause runs.
		if(benchmarkReceiver != null){
			context.unregisterReceiver(benchmarkReceiver);
		}
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		
		// Cancelling stops pending onPostExecute calls once the fragment is gone. A pause alone
		// lets the run go on, so it still reaches NUM_TESTS and is saved.
		if(asyncktask_hardware != null){
			asyncktask_hardware.cancel(true);
		}
		
		if(asyncktask_cpu != null){
			asyncktask_cpu.cancel(true);
		}
		
		
		if(asyncktask_ram != null){
			asyncktask_ram.cancel(true);
		}
		
		if(asyncktask_storage != null){
			asyncktask_storage.cancel(true);
		}
		
		if(asyncktask_signal != null){
			asyncktask_signal.cancel(true);
		}
		
		super.onDestroy();
	}
	
	private BroadcastReceiver benchmarkReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Running comprobarRecords again after a login lets the current Benchmark's scores
			// reach the leaderboards once the player is signed in.
			if(intent.getAction().equals(ACTION_GOOGLE_PLAY_LOGIN)){
				comprobarRecords();
			}    
		}
	};
	
	/**** LOAD DATA AND VIEWS ****************************************************************************************************************************************************************/
		
	private void loadData(){
		
		//NUEVO BENCHMARK QUE SE ESTABLECERA COMO RESULTADO FINAL
		benchmark = new Benchmark();
		// Starting at 0.0 lets each completion handler compute getTotal()+score without unboxing a
		// null Double.
		benchmark.setTotal(0.0);
	}
	
	
	private void loadViews(View view) {
		
	    pb_hardware = (ProgressBar) view.findViewById(R.id.pb_hardware);
		pb_cpu = (ProgressBar) view.findViewById(R.id.pb_cpu);
		pb_ram = (ProgressBar) view.findViewById(R.id.pb_ram);	
		pb_intern = (ProgressBar) view.findViewById(R.id.pb_intern);	
		pb_extern = (ProgressBar) view.findViewById(R.id.pb_extern);	
		pb_signal = (ProgressBar) view.findViewById(R.id.pb_signal);	
		pb_speedtest = (ProgressBar) view.findViewById(R.id.pb_speedtest);	
		bt_start_benchmark = (ImageView) view.findViewById(R.id.bt_start_benchmark);
		tv_hardware_score = (TextView) view.findViewById(R.id.tv_hardware_score);
		tv_cpu_score = (TextView) view.findViewById(R.id.tv_cpu_score);
		tv_ram_score = (TextView) view.findViewById(R.id.tv_ram_score);
		tv_intern_score = (TextView) view.findViewById(R.id.tv_intern_score);
		tv_extern_score = (TextView) view.findViewById(R.id.tv_extern_score);
		tv_facebook_score = (TextView) view.findViewById(R.id.tv_facebook_score);
		tv_whatsapp_score = (TextView) view.findViewById(R.id.tv_whatsapp_score);
		tv_google_score = (TextView) view.findViewById(R.id.tv_google_score);
		tv_signal_score = (TextView) view.findViewById(R.id.tv_signal_score);
		tv_speedtest_score = (TextView) view.findViewById(R.id.tv_speedtest_score);
		ll_benchmark_description = (LinearLayout) view.findViewById(R.id.ll_benchmark_description);

		iv_hardware_face = (ImageView) view.findViewById(R.id.iv_hardware_face);
		iv_cpu_face = (ImageView) view.findViewById(R.id.iv_cpu_face);
		iv_ram_face = (ImageView) view.findViewById(R.id.iv_ram_face);
		iv_intern_face = (ImageView) view.findViewById(R.id.iv_intern_face);
		iv_extern_face = (ImageView) view.findViewById(R.id.iv_extern_face);
		iv_speedtest_face = (ImageView) view.findViewById(R.id.iv_speedtest_face);
		iv_signal_face = (ImageView) view.findViewById(R.id.iv_signal_face);
		iv_type = (ImageView) view.findViewById(R.id.iv_type);
		
		ll_score = (LinearLayout) view.findViewById(R.id.ll_score);
		
		ll_google_play = (LinearLayout) view.findViewById(R.id.ll_google_play);
		ll_more_information = (LinearLayout) view.findViewById(R.id.ll_more_information);
		tv_consejo = (TextView) view.findViewById(R.id.tv_consejo);
		
		sb_results = (SeekBar) view.findViewById(R.id.sb_results);
		rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
		pw_score = (ProgressWheel) view.findViewById(R.id.pw_score);
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		bt_back_benchmark = (ImageView) view.findViewById(R.id.bt_back_benchmark);
		
		cv_score = (CircleView) view.findViewById(R.id.cv_score);
		cv_score.setBackGroundPaint();
	}
	
	private void loadListeners() {	

		
		bt_back_benchmark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the current Benchmark to BenchmarkFragment through switchFragment. The
				// button only becomes visible once all tests are saved.
				switchFragment( new BenchmarkFragment());
			}
		});
	}
		
	/**** LOAD TESTS ****************************************************************************************************************************************************************/
	
	public void startTests(){	
		
		
		// Resets the wheel state so it animates up from zero. On API 11 and later, execute() runs
		// the five AsyncTasks below one after another in this order, while the speed test runs in
		// the WebView alongside them.
		tv_score.setText(getString(R.string.loading));
		progressBar = 0;
		auxScore=0;
		auxTotalScore=0;
		
		startHardwareBenchmark();
		startCPUBenchmark();
		startRamBenchmark();
		startStorage();
		startSignalTest();
		startSpeedtest();
	}

	private void startSpeedtest() {
		// Calls the page's startTest function. The result comes back through sendSpeedtestResult,
		// the JavascriptInterface method below.
		browser.loadUrl("javascript:startTest()");
	}	
	
	@JavascriptInterface
	public void sendSpeedtestResult(String cadena){
		 JSONObject json_data;
			try {
				json_data = new JSONObject(cadena);
				String sDownload = json_data.getString("download");
				double dDownload = Double.parseDouble(sDownload);
				benchmark.setDownload((long)(dDownload*MB_TO_B));
				double dPointsDownload = dDownload*DOWNLOAD_FACTOR;
				
				String sUpload = json_data.getString("upload");
				double dUpload = Double.parseDouble(sUpload);
				benchmark.setUpload((long)(dUpload*MB_TO_B));
				double dPointsUpload =dUpload*UPLOAD_FACTOR;
				
				String sLatency = json_data.getString("latency");
				// Latency is parsed as an int for storage and as a double for points. A
				// non-integer string throws NumberFormatException, which leaves this method
				// because only JSONException is caught.
				benchmark.setLatency(Integer.parseInt(sLatency));
				double dLatency = Double.parseDouble(sLatency);
				double dPointsLatency = LATENCY_FACTOR/dLatency;
				
				// The speed test score is stored and displayed, but it is not added to the
				// Benchmark total or to the wheel.
				final double score = dPointsDownload + dPointsUpload + dPointsLatency;
				
				mainActivity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	
		            	pb_speedtest.setVisibility(View.GONE);
		            	tv_speedtest_score.setVisibility(View.VISIBLE);
						tv_speedtest_score.setText(""+noDigitFormat.format(score));
		            	benchmark.setSpeedtest(score);
		            	paintSpeedtestFace(score);
						testsComplete++;
						testsComplete();	             
		      }
		  });
				
			} catch (JSONException e1) {
			e1.printStackTrace();
				
			}
		
			 
			    
	}

	private void paintSpeedtestFace(double score) {
		
		// Thresholds are strict: exactly 700 shows the normal face and exactly 400 the sad one.
		if(score > 700){
		   iv_speedtest_face.setImageResource(R.drawable.ic_face_happy); 
	   }else if(score > 400){
		   iv_speedtest_face.setImageResource(R.drawable.ic_face_normal); 
	   }else{
		   iv_speedtest_face.setImageResource(R.drawable.ic_face_sad); 
	   }
		
	   iv_speedtest_face.setVisibility(View.VISIBLE);
		
	}
	
	private void startSignalTest(){
		
		asyncktask_signal = new AsyncTask<Void, Void, Double>() {
			  @Override
			  protected Double doInBackground(Void... params) {		  
				  
				  	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				  
				     double score = 0;
				     // The value is read from shared preferences under the network-info key. If it
				     // is absent or not positive, the score stays 0.
				     int auxDbm = preferences.getInt(PreferencesFields.KEY_DBM_NETWORK_INFO_RECEIVER, 0);		    
				     Log.i(TAG+" auxDbm "+auxDbm);
				     final double START_VALUE = 3880;
				     final double FACTOR = 22;
				     if(auxDbm > 0){
				    	 // The score falls by 22 per unit from 3880. A stored 80 gives 3880-1760 =
				    	 // 2120, which shows the happy face. A value of 177 or more gives a
				    	 // negative result, which is clamped to 0.
				    	 score = START_VALUE - (FACTOR*auxDbm);
				    	 if(score < 0) score = 0;
				    	 
				     }
				     
				     try {
		   					// Each background test sleeps two seconds after measuring, so its
		   					// result appears at least that long after it starts.
		   					Thread.sleep(2000);
		   				} catch (InterruptedException e) {
		   					e.printStackTrace();
		   				}
				     
				     
				     
				     return score;
			  }
			  @Override
			  protected void onPostExecute(Double score) {
				  
				  // Both fields are set before the timer starts because the timer animates from
				  // the previous total to the new one using them.
				  auxScore = score;
				  auxTotalScore+=auxScore;				  
				startProgressBarAction();
				  	  
					pb_signal.setVisibility(View.GONE);
					tv_signal_score.setVisibility(View.VISIBLE);
					tv_signal_score.setText(""+noDigitFormat.format(score));
					benchmark.setSignal(score);
					// Adds to the stored total, which is the value comprobarRecords later submits
					// to the leaderboard.
					benchmark.setTotal(benchmark.getTotal()+score);
					paintSignalFace(score);
					testsComplete++;
					testsComplete();

			  }

		}.execute();	
		
		
	}

	
	private void paintSignalFace(double score) {
		// Strict comparisons: a signal score of exactly 2000 shows the normal face.
		if(score > 2000){
		   iv_signal_face.setImageResource(R.drawable.ic_face_happy); 
	   }else if(score > 1000){
		   iv_signal_face.setImageResource(R.drawable.ic_face_normal); 
	   }else{
		   iv_signal_face.setImageResource(R.drawable.ic_face_sad); 
	   }
	   iv_signal_face.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * Called after every completion but acts only when the count equals six. The next increment
	 * would move past it, so one run inserts the Benchmark once.
	 */
	private void testsComplete(){
		
		if(testsComplete == NUM_TESTS){
			
			BenchmarkRepository benchmarkRepo = new BenchmarkRepository(context);
			
			// The network type is read when the results are saved, not when the tests started.
			setBenchmarkTypeNetwork();
			benchmark.setDate(new DateTime().getMillis());
		
			// The insert happens before comprobarRecords, so the repository count and first record
			// read there already include this run.
			benchmarkRepo.insert(benchmark);			
			
			//Guardamos las puntuaciones en los leaderboards si se ha firmado previamente con google play.
			switch (BuildConfig.APPTYPE) {
			case FlavorsFields.APPTYPE_SIGNALS:
				comprobarRecords();
				break;

			default:
				break;
			}
			
			bt_back_benchmark.setVisibility(View.VISIBLE);
		}
	}
			
	private void comprobarRecords() {
		
		// Converts the stored download bytes back to the parsed value times 100, so 10485760 bytes
		// gives 1000. punctuationScore truncates the total toward zero.
		int speedScore = (int) (benchmark.getDownload()*100/MB_TO_B);
		long punctuationScore = benchmark.getTotal().longValue();
				
		if(SignalsApplication.isSignedIn()){
			
			BenchmarkRepository benchmarkRepo = new BenchmarkRepository(context);
			long countBenchmarks = benchmarkRepo.count();
			Benchmark firstBenchmark = benchmarkRepo.find_first();
			
			// SUBIR PUNTUACION A LEADERBOARD
			Games.Leaderboards.submitScore(SignalsApplication.getApiClient(),
					getString(R.string.leaderboard_best_punctuation), punctuationScore);
			
	
				// Chooses between the WiFi and mobile speed leaderboards using the label written
				// by setBenchmarkTypeNetwork. Every other label, including "Unknown Network", goes
				// to the mobile board.
				if(benchmark.getNetwork().equals("WIFI")){ // Descarga wifi
					Games.Leaderboards.submitScore(SignalsApplication.getApiClient(),
							getString(R.string.leaderboard_best_speed_wifi), speedScore);
				}else{ // Descarga red movil
					Games.Leaderboards.submitScore(SignalsApplication.getApiClient(),
							getString(R.string.leaderboard_best_speed), speedScore);
					
				}
				
				//DESBLOQUEAR LOGROS
				Games.Achievements.unlock(SignalsApplication.getApiClient(),
						getString(R.string.achievement_do_first_benchmark));
				
				// The count includes this run. With 10 or more stored runs, both the 5-test and
				// 10-test achievements are unlocked in the same pass.
				if(countBenchmarks>=5)	{
					Games.Achievements.unlock(SignalsApplication.getApiClient(),
							getString(R.string.achievement_do_5_tests));
					
					if(countBenchmarks>=10)	{
						Games.Achievements.unlock(SignalsApplication.getApiClient(),
								getString(R.string.achievement_do_10_tests));
					}					
				}		
				
				// Compares against the record returned by find_first. A first total of 4000
				// against a current 8000 unlocks both achievements; a current 6000 unlocks only
				// the first.
				if(firstBenchmark.getTotal() < benchmark.getTotal()){
					Games.Achievements.unlock(SignalsApplication.getApiClient(),
							getString(R.string.achievement_improve_your_first_punctuation));
					
					if((firstBenchmark.getTotal()*2) <= benchmark.getTotal()){
						Games.Achievements.unlock(SignalsApplication.getApiClient(),
								getString(R.string.achievement_duplicate_your_first_punctuation));
						
					}
					
				}
				
				
		}else{	
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			boolean google_play_signed =  preferences.getBoolean(PreferencesFields.KEY_GOOGLE_PLAY_SIGNED, false);
			
			// Sign-in is started again only for users whose preference records an earlier Google
			// Play sign-in. Everyone else gets no submission.
			if(google_play_signed){
				
				//Si habia firmado previamente con google play.
				SignalsApplication.beginUserInitiatedSignIn();	
			}
		}
		
	}

	private void startHardwareBenchmark(){
		
		asyncktask_hardware = new AsyncTask<Void, Void, Double>() {
			  @Override
			  protected Double doInBackground(Void... params) {		  
				     HardwareBenchmark hardwareBenchamrk = new HardwareBenchmark(context,mainActivity);
				     // The raw result is scaled by HARDWARE_FACTOR here, so the display, total and
				     // face all use the halved value.
				     double score = hardwareBenchamrk.start()*HARDWARE_FACTOR;
				     
				    try {
		   					Thread.sleep(2000);
		   				} catch (InterruptedException e) {
		   					e.printStackTrace();
		   				}
		
				     return score;
			  }

			  @Override
			  protected void onPostExecute(Double score) {
				  	
				  	auxScore = score;
					auxTotalScore+=auxScore;				  
					startProgressBarAction();
				  	  
					pb_hardware.setVisibility(View.GONE);
					tv_hardware_score.setVisibility(View.VISIBLE);
					tv_hardware_score.setText(""+noDigitFormat.format(score));
					benchmark.setHardware(score);
					benchmark.setTotal(benchmark.getTotal()+score);
					paintHardwareFace(score);
					testsComplete++;
					testsComplete();
			  }

		}.execute();
	}

	private void paintHardwareFace(double score) {
		// A hardware score of exactly 3000 shows the normal face and exactly 2000 the sad one.
		if(score > 3000){
		   iv_hardware_face.setImageResource(R.drawable.ic_face_happy); 
	   }else if(score > 2000){
		   iv_hardware_face.setImageResource(R.drawable.ic_face_normal); 
	   }else{
		   iv_hardware_face.setImageResource(R.drawable.ic_face_sad); 
	   }
		
	   iv_hardware_face.setVisibility(View.VISIBLE);
		
	}


	private void startCPUBenchmark() {
		asyncktask_cpu = new AsyncTask<Void, Void, Double>() {
			  @Override
			  protected Double doInBackground(Void... params) {		  
				  	
				     CpuBenchmark cpuBenchmark = new CpuBenchmark(context);
				     // The CPU result is used unscaled, unlike the hardware result.
				     double score = cpuBenchmark.start();
				     
				     try {
		   					Thread.sleep(2000);
		   				} catch (InterruptedException e) {
		   					e.printStackTrace();
		   				}
		
				     return score;
			  }
			  @Override
			  protected void onPostExecute(Double score) {
				  
				  	auxScore = score;
				  	auxTotalScore+=auxScore;				  
					startProgressBarAction();
				  	  
					pb_cpu.setVisibility(View.GONE);
					tv_cpu_score.setVisibility(View.VISIBLE);
					tv_cpu_score.setText(""+noDigitFormat.format(score));
					benchmark.setCpu(score);
					benchmark.setTotal(benchmark.getTotal()+score);
					paintCpuFace(score);
					testsComplete++;
					testsComplete();

			  }

		}.execute();
		
	}
	private void paintCpuFace(double score) {
		// CPU happy and normal faces start above 3000 and 1500.
		if(score > 3000){
		   iv_cpu_face.setImageResource(R.drawable.ic_face_happy); 
	   }else if(score > 1500){
		   iv_cpu_face.setImageResource(R.drawable.ic_face_normal); 
	   }else{
		   iv_cpu_face.setImageResource(R.drawable.ic_face_sad); 
	   }
		
	   iv_cpu_face.setVisibility(View.VISIBLE);
		
	}


	
	private void startRamBenchmark() {
		
		asyncktask_ram = new AsyncTask<Void, Void, Double>() {
			  @Override
			  protected Double doInBackground(Void... params) {		  
				  	
				     RamBenchmark ramBenchmark = new RamBenchmark(context);
				     // The RAM result is used unscaled. Its handler paints the face before adding
				     // to the total; that order has no effect on either value.
				     double score = ramBenchmark.start();
				     
				     try {
		   					Thread.sleep(2000);
		   				} catch (InterruptedException e) {
		   					e.printStackTrace();
		   				}
				     return score;
			  }
			  @Override
			  protected void onPostExecute(Double score) {
				  
				  	auxScore = score;
				  	auxTotalScore+=auxScore;				  
					startProgressBarAction();
				  	  
				  	pb_ram.setVisibility(View.GONE);
					tv_ram_score.setVisibility(View.VISIBLE);
					tv_ram_score.setText(""+noDigitFormat.format(score));
					benchmark.setRam(score);
					paintRamFace(score);
					benchmark.setTotal(benchmark.getTotal()+score);
					testsComplete++;
					testsComplete();

			  }

		}.execute();
		
		
	}
	private void paintRamFace(double score) {
		
		// The RAM and both storage faces share the 1800/900 thresholds.
		if(score > 1800){
			   iv_ram_face.setImageResource(R.drawable.ic_face_happy); 
		   }else if(score > 900){
			   iv_ram_face.setImageResource(R.drawable.ic_face_normal); 
		   }else{
			   iv_ram_face.setImageResource(R.drawable.ic_face_sad); 
		   }
			
			iv_ram_face.setVisibility(View.VISIBLE);
		
	}
	
	
	private void startStorage() {
		
		asyncktask_storage = new AsyncTask<Void, Void, Double[]>() {
			  @Override
			  protected Double[] doInBackground(Void... params) {		  
				  	
				     IOStorageBenchmark ioStorageBenchmark = new IOStorageBenchmark(context);
				     // Index 0 carries the internal score and index 1 the external score.
				     // onPostExecute relies on that order.
				     Double[] scores = new Double[2];
				      
				     // start() must run before the getters, which return the scores it produced.
				     ioStorageBenchmark.start();
				     
				     double iScore = ioStorageBenchmark.getInternScore();
				     double eScore = ioStorageBenchmark.getExternScore();
				     
				     try {
		   					Thread.sleep(2000);
		   				} catch (InterruptedException e) {
		   					e.printStackTrace();
		   				}
				     
				     scores[0]=iScore;
				     scores[1]=eScore;
				     return scores;
			  }
			  @Override
			  protected void onPostExecute(Double[] score) {
				  	
				  	// Both storage scores feed a single wheel step and count as one completion.
				  	// For example, 1200 internal and 600 external add 1800 to the total.
				  	auxScore = score[0] + score[1];
				  	auxTotalScore+=auxScore;				  
					startProgressBarAction();
					
				  	tv_intern_score.setVisibility(View.VISIBLE);
					tv_extern_score.setVisibility(View.VISIBLE);
					pb_intern.setVisibility(View.GONE);
					pb_extern.setVisibility(View.GONE);
					tv_intern_score.setText(""+noDigitFormat.format(score[0]));
					tv_extern_score.setText(""+noDigitFormat.format(score[1]));
					benchmark.setInternstorage(score[0]);
					benchmark.setExternstorage(score[1]);
									
					paintStorageInternFace(score[0]);
					paintStorageExternFace(score[1]);
					
					// Both parts are added to the stored total, so it includes internal and
					// external storage separately.
					benchmark.setTotal(benchmark.getTotal()+score[0]+score[1]);
					
					testsComplete++;
					testsComplete();

			  }

		}.execute();
	
		
	}
	private void paintStorageInternFace(double score) {
		
		if(score > 1800){
			   iv_intern_face.setImageResource(R.drawable.ic_face_happy); 
		   }else if(score > 900){
			   iv_intern_face.setImageResource(R.drawable.ic_face_normal); 
		   }else{
			   iv_intern_face.setImageResource(R.drawable.ic_face_sad); 
		   }
			
			iv_intern_face.setVisibility(View.VISIBLE);
		
	}
	private void paintStorageExternFace(double score) {
		
			if(score > 1800){
			   iv_extern_face.setImageResource(R.drawable.ic_face_happy); 
		   }else if(score > 900){
			   iv_extern_face.setImageResource(R.drawable.ic_face_normal); 
		   }else{
			   iv_extern_face.setImageResource(R.drawable.ic_face_sad); 
		   }
			
			iv_extern_face.setVisibility(View.VISIBLE);  
	}
	
	

	private void setBenchmarkTypeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo() returns null when there is no active network, which is stored
		// as "Unknown Network".
		int typeNetwork = activeNetwork != null ? activeNetwork.getType() : -1;
		int subTypeNetwork = activeNetwork != null ? activeNetwork.getSubtype() : 0;
		// Only mobile connections are labelled by subtype. WiFi gets "WIFI", and every other type
		// gets "Unknown Network".
		if (typeNetwork == ConnectivityManager.TYPE_MOBILE) {
			switch (subTypeNetwork) {
			// An unlisted subtype is stored as "Unknown Network".
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				benchmark.setNetwork("Unknown Network");
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				benchmark.setNetwork("GPRS");
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				benchmark.setNetwork("EDGE");
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				benchmark.setNetwork("UMTS");
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				benchmark.setNetwork("CDMA");
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				benchmark.setNetwork("EVDO_0");
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				benchmark.setNetwork("EVDO_A");
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				benchmark.setNetwork("1xRTT");
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				benchmark.setNetwork("HSDPA");
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				benchmark.setNetwork("HSUPA");
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				benchmark.setNetwork("HSPA");
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				benchmark.setNetwork("IDEN");
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				benchmark.setNetwork("EVDO_B");
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				benchmark.setNetwork("LTE");
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				benchmark.setNetwork("EHRPD");
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				benchmark.setNetwork("HSPAP");
				break;
			default:
				benchmark.setNetwork("Unknown Network");
				break;
			}
		} else if (typeNetwork == ConnectivityManager.TYPE_WIFI) {

			benchmark.setNetwork("WIFI");
		} else {
			benchmark.setNetwork("Unknown Network");
		}
	}
	

	
	private void disableViews(){
		bt_start_benchmark.setEnabled(false);
		ll_google_play.setEnabled(false);
		ll_more_information.setEnabled(false);
		bt_details.setEnabled(false);
	}
	
	private void enableViews(){
		bt_start_benchmark.setEnabled(true);
		ll_google_play.setEnabled(true);
		ll_more_information.setEnabled(true);
		bt_details.setEnabled(true);
	}
	
	private void startProgressBarAction() {
		
		// Counts down one second in 10 ms steps. Each tick shows the total minus the share of the
		// latest score not yet revealed. With auxScore 2000 and auxTotalScore 5000, at 500 ms left
		// x is 1000, so the wheel shows 4000*360/20000 = 72 and the text shows 4000.
		progressBarCountDown = new CountDownTimer(1000, 10) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
				 double x = auxScore*(millisUntilFinished/1000.0);
				 progressBar = ((auxTotalScore-x)*360.0/BEST_SCORE);
				 pw_score.setProgress((int)progressBar);
				 tv_score.setText(""+noDigitFormat.format(auxTotalScore-auxScore*(millisUntilFinished/1000.0)));
			}
	
			@Override
			public void onFinish() {
				// Sets the exact final values, because the last tick can fire before
				// millisUntilFinished reaches 0.
				progressBar = auxTotalScore * 360.0 /BEST_SCORE;
				pw_score.setProgress((int)progressBar);
				 tv_score.setText(""+noDigitFormat.format(auxTotalScore));
				
			}
		}.start();
	}
	
	

	
	
	private void switchFragment(Fragment newFrag){		

		Bundle args = new Bundle();
		
		// The next fragment receives a flag set to true and the Benchmark, as a Parcelable under
		// "benchmark".
		args.putBoolean("security_gplay", true);
        args.putParcelable("benchmark", benchmark);
        newFrag.setArguments(args);
		
		
		// The container is looked up in the activity, and its views are removed before the replace
		// so none of the current layout remains.
		ViewGroup mContainer = (ViewGroup) getActivity().findViewById(R.id.rl_container);
	      mContainer.removeAllViews();
	      
		// Insert the fragment by replacing any existing fragment
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.rl_container, newFrag).commit();
	}

}
