/*
 * Shows one benchmark result next to a reference benchmark for the same network, and explains its
 * weak areas. onCreate takes the Benchmark from the launching intent and sets the window
 * background from preferences. It then binds the views, wires the close icon and writes each score
 * with a face icon. Last, it compares each score with 90% of the reference value. Most sections
 * are hidden when the score reaches that threshold and get opinion text when it falls below. Three
 * estimate lines turn the measured download value into load times for fixed file sizes.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.R;
import com.veldato.signals.database.greendao.Benchmark;
import com.veldato.signals.database.repository.BenchmarkRepository;
import com.veldato.signals.resources.Log;
import com.veldato.signals.statics.PreferencesFields;

import java.text.DecimalFormat;

public class BenchmarkInformationActivity extends Activity {
	
	final String TAG = "BenchmarkInformationDialog";
	
	
	TextView tv_hardware_score;
	TextView tv_cpu_score;
	TextView tv_ram_score;
	TextView tv_intern_score;
	TextView tv_extern_score;
	TextView tv_signal_score;
	TextView tv_speedtest_score;
	
	TextView tv_hardware_opinion;
	TextView tv_cpu_opinion;
	TextView tv_ram_opinion;
	TextView tv_intern_opinion;
	TextView tv_extern_opinion;
	
	TextView tv_signal_opinion;
	TextView tv_facebook_opinion;
	TextView tv_whatsapp_opinion;
	TextView tv_google_opinion;
	TextView tv_speedtest_opinion;
	
	ImageView iv_hardware_face;
	ImageView iv_cpu_face;
	ImageView iv_ram_face;
	ImageView iv_intern_face;
	ImageView iv_extern_face;
	ImageView iv_signal_face;
	ImageView iv_speedtest_face;
	
	
	ImageView st_close1;
	
	XYPlot xyPlot;
	
	
	/**
	 * Fraction of each reference value that a score must reach to hide its section; a reference
	 * CPU score of 2000 gives a threshold of 1800.
	 */
	final static double MEDIAN_UMBRAL = 0.9;
	
	Context context;
	
	/**
	 * Set once in onCreate from the intent; every load and analyze step reads it, so it must not
	 * be null.
	 */
	Benchmark benchmark;
	
	/**
	 * Two-decimal format for the load-time estimates; it is created at the end of loadData, so
	 * analyzeResults must run after loadData.
	 */
	DecimalFormat doubleDecimalFormat;
	
	
	LinearLayout ll_hardware;
	LinearLayout ll_cpu;
	LinearLayout ll_ram;
	LinearLayout ll_intern;
	LinearLayout ll_extern;
	
	LinearLayout ll_signal;
	LinearLayout ll_facebook;
	LinearLayout ll_whatsapp;
	LinearLayout ll_google;
	LinearLayout ll_speedtest;
	
	final int SWIPE_MIN_DISTANCE = 120;
    final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_benchmark_information);
		
		context = this;
		// The launching intent must carry a Benchmark under the key "benchmark"; without it
		// getParcelableExtra returns null and the first getter call below throws.
		benchmark = getIntent().getParcelableExtra("benchmark");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String background = prefs.getString(PreferencesFields.KEY_BACKGROUND,null);
		// The preference holds a drawable name. getIdentifier returns 0 for an unknown name, and
		// getDrawable then throws Resources.NotFoundException, so only names of existing drawables
		// work. With no preference set, the background1 drawable is used.
		if (background != null) {
			BenchmarkInformationActivity.this.getWindow().setBackgroundDrawable(
				context.getResources().getDrawable(
				context.getResources().getIdentifier("drawable/"+background, null, context.getPackageName()) ));
		} else {
			BenchmarkInformationActivity.this.getWindow().setBackgroundDrawable(
				context.getResources().getDrawable(
				context.getResources().getIdentifier("drawable/background1", null, context.getPackageName()) ));
		}
		
		// Order matters: loadViews fills the view fields the other steps write to, and loadData
		// creates doubleDecimalFormat, which the estimate methods called from analyzeResults need.
		loadViews();
		loadListeners();
		loadData();
		
		analyzeResults();
		
	}
	
	
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the fade-in/slide-out pair for leaving this screen; the close icon also routes
        // here, so both exits animate the same way.
        this.overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
        this.finish();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
        // finish is called only when the destruction is not part of a configuration change such as
        // a rotation.
        if (!isChangingConfigurations())
            this.finish();
    }
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Paired with activityStop in onStop so the analytics tracker records the span in which
		// this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	
	private void analyzeResults() {
		BenchmarkRepository benchmarkRepository = new BenchmarkRepository(context);
		// The benchmark that checkBenchmark returns for this result's network is the reference for
		// every threshold below; the log lines only print its fields.
		Benchmark meanBenchmark = benchmarkRepository.checkBenchmark(benchmark.getNetwork());
		
		Log.i(TAG + "============== MEDIAS =============================================");
		Log.i(TAG + " hardware: " + meanBenchmark.getHardware());
		Log.i(TAG + " cpu: " + meanBenchmark.getCpu());
		Log.i(TAG + " ram: " + meanBenchmark.getRam());
		Log.i(TAG + " intern: " + meanBenchmark.getInternstorage());
		Log.i(TAG + " extern: " + meanBenchmark.getExternstorage());
		Log.i(TAG + " signal: " + meanBenchmark.getSignal());
		Log.i(TAG + " speedtest: " + meanBenchmark.getSpeedtest());
		
		// Each hardware category keeps its section only when the score is strictly below 90% of
		// the reference. For example, RAM 850 against a reference of 1000 gives a threshold of
		// 900; 850 < 900, so the RAM opinion is shown, while a RAM score of exactly 900 hides the
		// section.
		analyzeHardware(meanBenchmark.getHardware()*MEDIAN_UMBRAL);
		analyzeCPU(meanBenchmark.getCpu()*MEDIAN_UMBRAL);
		analyzeRam(meanBenchmark.getRam()*MEDIAN_UMBRAL);
		analyzeIntern(meanBenchmark.getInternstorage()*MEDIAN_UMBRAL);
		analyzeExtern(meanBenchmark.getExternstorage()*MEDIAN_UMBRAL);
		
		// The three load-time estimates use only this result's download value and are always
		// shown, whatever the reference.
		analyzeFacebook();
		analyzeWhatsapp();
		analyzeGoogle();		
		
		analyzeSignal(meanBenchmark.getSignal()*MEDIAN_UMBRAL);
		// The download threshold is truncated to long: a reference download of 1001 gives 900.9,
		// which is cast to 900.
		analyzeDownload((long)(meanBenchmark.getDownload()*MEDIAN_UMBRAL));
		
	}
	
	
	
	private void analyzeHardware(double hardware) {
		if (benchmark.getHardware() < hardware) {
			String hardwareOpinion = "";
			tv_hardware_opinion.setVisibility(View.VISIBLE);
			hardwareOpinion += context.getString(R.string.hardware_opinion);
			tv_hardware_opinion.setText(hardwareOpinion);
		} else {
			ll_hardware.setVisibility(View.GONE);
		}
	}
	
	private void analyzeCPU(double cpu) {
		if(benchmark.getCpu() < cpu) {
			String cpuOpinion = "";
			tv_cpu_opinion.setVisibility(View.VISIBLE);
			cpuOpinion += context.getString(R.string.cpu_opinion);
			tv_cpu_opinion.setText(cpuOpinion);
		} else {
			ll_cpu.setVisibility(View.GONE);
		}
	}
	
	private void analyzeRam(double ram) {
		if (benchmark.getRam() < ram) {
			String ramOpinion = "";
			tv_ram_opinion.setVisibility(View.VISIBLE);
			ramOpinion += context.getString(R.string.ram_opinion);
			tv_ram_opinion.setText(ramOpinion);
		} else {
			ll_ram.setVisibility(View.GONE);
		}
	}
	
	private void analyzeIntern(double internstorage) {
		if (benchmark.getInternstorage() < internstorage) {
			String internOpinion = "";
			tv_intern_opinion.setVisibility(View.VISIBLE);
			internOpinion += context.getString(R.string.intern_opinion);
			tv_intern_opinion.setText(internOpinion);
		} else {
			ll_intern.setVisibility(View.GONE);
		}
	}
	
	private void analyzeExtern(double externstorage) {
		if(benchmark.getExternstorage() < externstorage) {
			String externOpinion = "";
			tv_extern_opinion.setVisibility(View.VISIBLE);
			externOpinion += context.getString(R.string.extern_opinion);
			tv_extern_opinion.setText(externOpinion);
		} else {
			ll_extern.setVisibility(View.GONE);
		}
	}
	
	private void analyzeFacebook() {
		tv_facebook_opinion.setVisibility(View.VISIBLE);
		
		// 2048*1024 bytes becomes 16 megabits after the conversion below; with a download value of
		// 4*1024*1024 the estimate is 16/4 = 4, shown as "4s".
		double FACEBOOK_FILE = 2048*1024; //bytes
		// Converts bytes to megabits and divides by the download in Mb/s (stored as Mb/s times
		// 1024 * 1024). A download of 0 makes sec Infinity, which is not below 1, so the formatted
		// text is shown.
		double sec = (8*FACEBOOK_FILE/(1024*1024))/(((double)benchmark.getDownload()/(1024*1024))); // Mb/Mb/s
		// Estimates under one second are shown as "< 1s" instead of a decimal figure.
		if(sec < 1) { 
			tv_facebook_opinion.setText(context.getString(R.string.facebook_opinion)+ " < 1s");
		} else {
			tv_facebook_opinion.setText(context.getString(R.string.facebook_opinion)+ " " + doubleDecimalFormat.format(sec) + "s");
		}
	}

	private void analyzeWhatsapp() {
		tv_whatsapp_opinion.setVisibility(View.VISIBLE);
		
		// 300*1024 bytes is 2.34375 megabits; at a download value of 4*1024*1024 the estimate is
		// about 0.59, so "< 1s" is shown.
		double WHATSAPP_FILE = 300*1024; //bytes
		double sec = (8*WHATSAPP_FILE/(1024*1024))/(((double)benchmark.getDownload()/(1024*1024))); // Mb/Mb/s
		if(sec < 1) {
			tv_whatsapp_opinion.setText(context.getString(R.string.whatsapp_opinion)+ " < 1s");
		} else {
			tv_whatsapp_opinion.setText(context.getString(R.string.whatsapp_opinion)+ " " + doubleDecimalFormat.format(sec) + "s");
		}
	}
	
	private void analyzeGoogle() {
		tv_google_opinion.setVisibility(View.VISIBLE);
		
		// 467*1024 bytes is about 3.648 megabits; at a download value of 2*1024*1024 the estimate
		// is 1.824, formatted as "1.82s".
		double GOOGLE_FILE = 467*1024; //bytes
		double sec = (8*GOOGLE_FILE/(1024*1024))/(((double)benchmark.getDownload()/(1024*1024))); // Mb/Mb/s
		if(sec < 1) {
			tv_google_opinion.setText(context.getString(R.string.google_opinion)+ " < 1s");
		} else {
			tv_google_opinion.setText(context.getString(R.string.google_opinion)+ " " + doubleDecimalFormat.format(sec) + "s");
		}
	}
	
	private void analyzeSignal(double signal) {
		String signalOpinion = "";
		// Below the threshold, the five-line advice is set and its view made visible.
		if(benchmark.getSignal() < signal) {
			tv_signal_opinion.setVisibility(View.VISIBLE);
			
			signalOpinion += context.getString(R.string.signal_opinion1)+"\n";
			signalOpinion += context.getString(R.string.signal_opinion2)+"\n";
			signalOpinion += context.getString(R.string.signal_opinion3)+"\n";
			signalOpinion += context.getString(R.string.signal_opinion4)+"\n";
			signalOpinion += context.getString(R.string.signal_opinion5)+"\n";
			
			tv_signal_opinion.setText(signalOpinion);
			
		} else if (signal < 2000) {
			// Reached when the score meets the threshold but the threshold itself is under 2000,
			// that is, a reference under about 2222. The same advice is set without changing the
			// view's visibility, and the section stays. For example, a reference of 2000 gives a
			// threshold of 1800, so a score of 1900 lands here.
			signalOpinion += context.getString(R.string.signal_opinion1)+"\n";
			signalOpinion += context.getString(R.string.signal_opinion2)+"\n";
			signalOpinion += context.getString(R.string.signal_opinion3)+"\n";
			signalOpinion += context.getString(R.string.signal_opinion4)+"\n";
			signalOpinion += context.getString(R.string.signal_opinion5)+"\n";
			
			tv_signal_opinion.setText(signalOpinion);
		} else {
			// The signal section is hidden only when the threshold is 2000 or more and the score
			// is not below it.
			ll_signal.setVisibility(View.GONE);
		}
	}
	
	
	private void analyzeDownload(long download) {
		// The download value is compared here, not the speedtest score shown in loadData. Below
		// the threshold, the seven-line advice is set without a visibility change; otherwise the
		// section is hidden.
		if(benchmark.getDownload() < download) {
			String speedtestOpinion = "";
			
			speedtestOpinion += context.getString(R.string.speedtest_opinion1)+"\n";
			speedtestOpinion += context.getString(R.string.speedtest_opinion2)+"\n";
			speedtestOpinion += context.getString(R.string.speedtest_opinion3)+"\n";
			speedtestOpinion += context.getString(R.string.speedtest_opinion4)+"\n";
			speedtestOpinion += context.getString(R.string.speedtest_opinion5)+"\n";
			speedtestOpinion += context.getString(R.string.speedtest_opinion6)+"\n";
			speedtestOpinion += context.getString(R.string.speedtest_opinion7)+"\n";
			tv_speedtest_opinion.setText(speedtestOpinion);
		} else {
			ll_speedtest.setVisibility(View.GONE);
		}
		
	}

	
	private void loadViews() {
		
		// Binds the score, face, opinion and section fields that loadData and the analyze methods
		// write to, so this must run before them.
		xyPlot = (XYPlot) findViewById(R.id.xyplot);
		
		tv_hardware_score = (TextView) findViewById(R.id.tv_hardware_score);
		tv_cpu_score = (TextView) findViewById(R.id.tv_cpu_score);
		tv_ram_score = (TextView) findViewById(R.id.tv_ram_score);
		tv_intern_score = (TextView) findViewById(R.id.tv_intern_score);
		tv_extern_score = (TextView) findViewById(R.id.tv_extern_score);
		tv_signal_score = (TextView) findViewById(R.id.tv_signal_score);
		tv_speedtest_score = (TextView) findViewById(R.id.tv_speedtest_score);
		
		
		iv_signal_face = (ImageView) findViewById(R.id.iv_signal_face);
		iv_hardware_face = (ImageView) findViewById(R.id.iv_hardware_face);
		iv_cpu_face = (ImageView) findViewById(R.id.iv_cpu_face);
		iv_ram_face = (ImageView) findViewById(R.id.iv_ram_face);
		iv_intern_face = (ImageView) findViewById(R.id.iv_intern_face);
		iv_extern_face = (ImageView) findViewById(R.id.iv_extern_face);
		iv_speedtest_face = (ImageView) findViewById(R.id.iv_speedtest_face);
		
		tv_hardware_opinion = (TextView) findViewById(R.id.tv_hardware_opinion);
		tv_cpu_opinion = (TextView) findViewById(R.id.tv_cpu_opinion);
		tv_ram_opinion = (TextView) findViewById(R.id.tv_ram_opinion);
		tv_intern_opinion = (TextView) findViewById(R.id.tv_intern_opinion);
		tv_extern_opinion = (TextView) findViewById(R.id.tv_extern_opinion);
		
		tv_facebook_opinion = (TextView) findViewById(R.id.tv_facebook_opinion);
		tv_google_opinion = (TextView) findViewById(R.id.tv_google_opinion);
		tv_whatsapp_opinion = (TextView) findViewById(R.id.tv_whatsapp_opinion);
		tv_signal_opinion = (TextView) findViewById(R.id.tv_signal_opinion);
		tv_speedtest_opinion = (TextView) findViewById(R.id.tv_speedtest_opinion);
		
		ll_hardware = (LinearLayout) findViewById(R.id.ll_hardware);
		ll_cpu = (LinearLayout) findViewById(R.id.ll_cpu);
		ll_ram = (LinearLayout) findViewById(R.id.ll_ram);
		ll_intern = (LinearLayout) findViewById(R.id.ll_intern);
		ll_extern = (LinearLayout) findViewById(R.id.ll_extern);
		
		ll_facebook = (LinearLayout) findViewById(R.id.ll_facebook);
		ll_whatsapp = (LinearLayout) findViewById(R.id.ll_whatsapp);
		ll_google = (LinearLayout) findViewById(R.id.ll_google);
		ll_signal = (LinearLayout) findViewById(R.id.ll_signal);
		ll_speedtest = (LinearLayout) findViewById(R.id.ll_speedtest);
		
	}
	
	private void loadListeners() {
		
		// The close icon goes through onBackPressed, so it gets the same exit animation and finish
		// as the back key.
		st_close1 = (ImageView) findViewById(R.id.st_close1);
		
	    st_close1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}		
		});
	    
	}
	
	
	private void loadData() {
		// Pattern "#" prints no fraction digits and rounds half-even, so 2.5 shows as "2" and 3.5
		// as "4".
		DecimalFormat decimalFormat = new DecimalFormat("#");
		tv_hardware_score.setText(""+decimalFormat.format(benchmark.getHardware()));
		tv_cpu_score.setText(""+decimalFormat.format(benchmark.getCpu()));
		tv_ram_score.setText(""+decimalFormat.format(benchmark.getRam()));
		tv_intern_score.setText(""+decimalFormat.format(benchmark.getInternstorage()));
		tv_extern_score.setText(""+decimalFormat.format(benchmark.getExternstorage()));
		tv_signal_score.setText(""+decimalFormat.format(benchmark.getSignal()));
		tv_speedtest_score.setText(""+decimalFormat.format(benchmark.getSpeedtest()));
		
		paintHardwareFace(benchmark.getHardware());
		paintCpuFace(benchmark.getCpu());
		paintRamFace(benchmark.getRam());
		paintStorageInternFace(benchmark.getInternstorage());
		paintStorageExternFace(benchmark.getExternstorage());
		paintSignalFace(benchmark.getSignal());
		paintSpeedtestFace(benchmark.getSpeedtest());
		
		doubleDecimalFormat = new DecimalFormat("#.##");
		
	}

	
	private void paintSpeedtestFace(double score) {
		// Thresholds are strict: a score of exactly 700 gets the normal face, and exactly 400 gets
		// the sad one.
		if (score > 700) {
			iv_speedtest_face.setImageResource(R.drawable.ic_face_happy);
		} else if (score > 400) {
			iv_speedtest_face.setImageResource(R.drawable.ic_face_normal);
		} else {
			iv_speedtest_face.setImageResource(R.drawable.ic_face_sad);
		}		
	}
	
	private void paintSignalFace(double score) {
		// Same three-band rule with 2000 and 1000; a signal score of 1500 gets the normal face.
		if (score > 2000) {
			iv_signal_face.setImageResource(R.drawable.ic_face_happy);
		} else if (score > 1000) {
			iv_signal_face.setImageResource(R.drawable.ic_face_normal);
		} else {
			iv_signal_face.setImageResource(R.drawable.ic_face_sad);
		}	
	}
	
	private void paintHardwareFace(double score) {
		// Hardware uses 3000 and 2000, while CPU uses 3000 and 1500, so a score of 1800 is sad for
		// hardware but normal for CPU.
		if (score > 3000) {
			iv_hardware_face.setImageResource(R.drawable.ic_face_happy);
		} else if (score > 2000) {
			iv_hardware_face.setImageResource(R.drawable.ic_face_normal);
		} else {
			iv_hardware_face.setImageResource(R.drawable.ic_face_sad);
		}	
	}
	
	
	private void paintCpuFace(double score) {
		if (score > 3000) {
			iv_cpu_face.setImageResource(R.drawable.ic_face_happy);
		} else if (score > 1500) {
			iv_cpu_face.setImageResource(R.drawable.ic_face_normal);
		} else {
			iv_cpu_face.setImageResource(R.drawable.ic_face_sad);
		}	
	}
	
	private void paintRamFace(double score) {
		// RAM and both storage faces share the 1800 and 900 bands.
		if (score > 1800) {
			iv_ram_face.setImageResource(R.drawable.ic_face_happy);
		} else if (score > 900) {
			iv_ram_face.setImageResource(R.drawable.ic_face_normal);
		} else {
			iv_ram_face.setImageResource(R.drawable.ic_face_sad);
		}	
	}
	
	private void paintStorageInternFace(double score) {
		if (score > 1800) {
			iv_intern_face.setImageResource(R.drawable.ic_face_happy);
		} else if (score > 900) {
			iv_intern_face.setImageResource(R.drawable.ic_face_normal);
		} else {
			iv_intern_face.setImageResource(R.drawable.ic_face_sad);
		}	
	}
	
	private void paintStorageExternFace(double score) {
		if (score > 1800) {
			iv_extern_face.setImageResource(R.drawable.ic_face_happy);
		} else if (score > 900) {
			iv_extern_face.setImageResource(R.drawable.ic_face_normal);
		} else {
			iv_extern_face.setImageResource(R.drawable.ic_face_sad);
		}	
	}

}
