/*
 * Shows the details of one saved speed test and plots its samples against a threshold line.
 * onCreate reads the Speedtesthistory record and the animation flag from the intent, fills the
 * text fields, and parses the record's JSON test list into tests. For Wi-Fi records the threshold
 * comes from preferences and only positive samples are plotted. For other records the threshold
 * comes from a per-network rate table and every sample is plotted. Both paths fill the sample
 * list, serieumbralNumbers and top before calling loadPlot, which builds the two series from those
 * fields and sizes the axes from top and the sample count.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.BuildConfig;
import com.veldato.signals.R;
import com.veldato.signals.database.greendao.Speedtesthistory;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.FlavorsFields;
import com.veldato.signals.utils.android_plot.SplineLineAndPointFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedtestActivity extends Activity {
	
	TextView st_date, st_type, st_network, st_download, st_latency;
	TextView st_upload, st_testserver, st_ip, st_hostname, st_jitter;
	RelativeLayout st_container_details;
	/**
	 * Parsed from the record's tests string in onCreate. Each element is an object whose "test"
	 * value is either a number or "undefined".
	 */
	JSONArray tests;
	/**
	 * series1Numbers holds Wi-Fi samples and series2Numbers holds samples for other types.
	 * serieumbralNumbers repeats the threshold once per plotted sample so both lines have the same
	 * length.
	 */
	ArrayList<Float> series1Numbers, series2Numbers, serieumbralNumbers;
	XYPlot myXYPlot;
	XYSeries serieumbral;
	LineAndPointFormatter selectionumbralFormatter;
	/**
	 * Largest sample or threshold seen, truncated to int. loadPlot sets the range top to at least
	 * top + 5.
	 */
	int top;
	Context context;
	
	Speedtesthistory speedtesthistory;
	String animation;
	
	// Fling related
	final int SWIPE_MIN_DISTANCE = 120;
	final int SWIPE_THRESHOLD_VELOCITY = 200;
	GestureDetector detector;
	
	ImageView st_close1, st_close2;
	
	// Byte multiples
	final int B_IN_GB = 1073741824;
	final int B_IN_MB = 1048576;
	final int B_IN_KB = 1024;

	final int SPEED_KB = 2;
	final int SPEED_MB = 3;
	final int SPEED_GB = 4;
	
	/**
	 * Threshold value drawn as a flat line across the plot.
	 */
	float umbral = 5;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speedtest_details);

		// Record sent as a Parcelable by the history screen under this key.
		speedtesthistory = getIntent().getParcelableExtra("speedtesthistory");
		animation = getIntent().getStringExtra("animation");
		
		st_close1 = (ImageView) findViewById(R.id.st_close1);
		st_close2 = (ImageView) findViewById(R.id.st_close2);
		
		// The "animation" extra must be present, since equals is called on it. "vertical" shows
		// st_close1 and anything else shows st_close2; onBackPressed picks the matching exit
		// animation the same way.
		if(animation.equals("vertical")) {
			st_close1.setVisibility(View.VISIBLE);
			st_close2.setVisibility(View.GONE);
		} else {
			st_close1.setVisibility(View.GONE);
			st_close2.setVisibility(View.VISIBLE);
		}
		
		context = this;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Client variant is fixed at build time
		switch(BuildConfig.APPTYPE) {
			case FlavorsFields.APPTYPE_SIGNALS:				
				String background = prefs.getString(PreferencesFields.KEY_BACKGROUND, null);
		        if(background != null) {
						getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/" + background, null, context.getPackageName())));
		        } else {
					getWindow().setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("drawable/background1", null, context.getPackageName())));
				}
				break;
			case FlavorsFields.APPTYPE_INRETEL:
				getWindow().setBackgroundDrawable(context.getDrawable(R.color.color_inretel_background));
				break;
		}
		
		
		try {
			this.tests = new JSONArray(speedtesthistory.getTests());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		st_date = (TextView) findViewById(R.id.st_date);
		DateTime fecha = new DateTime(speedtesthistory.getDate());
		st_date.setText(fecha.toString("dd MMM HH:mm"));
		
		st_type = (TextView) findViewById(R.id.st_type);
		st_type.setText(speedtesthistory.getType());
		
		st_network = (TextView) findViewById(R.id.st_network);
		st_network.setText(speedtesthistory.getNetwork());

		// CONVERT TO MBPS
		float totalUpload = speedtesthistory.getUpload();
		float totalDownload = speedtesthistory.getDownload();

		st_download = (TextView) findViewById(R.id.st_download);
		// Bytes are divided by 2^20 for the label, so a download of 2,097,152 shows as 2.00 Mbps.
		// String.format uses the default locale, so the decimal separator can be a comma.
		st_download.setText(String.format("%.2f", (totalDownload/B_IN_MB)) + " Mbps");	

		st_upload = (TextView) findViewById(R.id.st_upload);
		st_upload.setText(String.format("%.2f", (totalUpload/B_IN_MB)) + " Mbps");
		
		st_latency = (TextView) findViewById(R.id.st_latency);
		st_latency.setText(speedtesthistory.getLatency() + " ms");

		st_testserver = (TextView) findViewById(R.id.st_testserver);
		st_testserver.setText(speedtesthistory.getTestserver());
		
		st_ip = (TextView) findViewById(R.id.st_ip);
		st_ip.setText(speedtesthistory.getIptest());
		
		st_hostname = (TextView) findViewById(R.id.st_hostname);
		st_hostname.setText(speedtesthistory.getHostname());
		
		st_jitter = (TextView) findViewById(R.id.st_jitter);
		st_jitter.setText(speedtesthistory.getJitter() + " ms");	
		
		st_container_details = (RelativeLayout) findViewById(R.id.st_container_details);
		
		myXYPlot = (XYPlot) findViewById(R.id.download_plot);
		
		// Wifi
		if(speedtesthistory.getType().equals("wifi")) {
			
			// The Wi-Fi threshold is the user's setting; a stored 0 or negative value falls back
			// to 5.
			umbral = prefs.getInt(PreferencesFields.KEY_WIFI_SPEED, 5);
			if(umbral <= 0) {
				umbral = 5;
			}
			// Fill the series with data from the JSON
			series1Numbers = new ArrayList<Float>();
			serieumbralNumbers = new ArrayList<Float>();
			top = 0;
			for(int i=0; i<tests.length(); i++) {
				try {
					String sValue = ((JSONObject) tests.get(i)).getString("test");
					float num = sValue.equals("undefined") ? 0 : Float.parseFloat(sValue);
					// On Wi-Fi, samples of zero or below, and "undefined" ones, are left out of
					// the plot, yet the threshold list still grows only with them, so both series
					// stay the same length.
					if(num > 0) {
						series1Numbers.add(num);
						serieumbralNumbers.add(umbral);
					}
					// Trace: samples "3.7", "12.4" and "undefined" plot 3.7 and 12.4 and set top
					// to 12. The threshold 5 is below that, so top stays 12 and the range reaches
					// at least 17.
					if(num > top) {
						top = (int) num;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if(umbral > top)
				top = (int) umbral;
			
			loadPlot(speedtesthistory.getType());
		} else {
		// Mobile
			series2Numbers = new ArrayList<Float>();
			serieumbralNumbers = new ArrayList<Float>();
			
			String networkType = speedtesthistory.getNetwork();
			// Network names not listed in the switch keep SPEED_MB and leave umbral unchanged.
			int typeSpeedCount = SPEED_MB;
			
			// Each value is a rate in bits turned into bytes by dividing by 8, then scaled below to
			// the plot's Mbps axis. For LTE: 83,886,080 / 8 = 10,485,760 bytes, and / 1,048,576 =
			// 10. For GPRS: 819,200 / 8 = 102,400, and / 1,048,576 = 0.098.
			switch(networkType) {
				case "GPRS": umbral = 819200/8f; 	typeSpeedCount = SPEED_KB; break;
				case "EDGE": umbral = 409600/8f; 	typeSpeedCount = SPEED_KB; break;				
				case "1xRTT": umbral = 409600/8f; 	typeSpeedCount = SPEED_KB; break;
				case "CDMA": umbral = 114688/8f; 	typeSpeedCount = SPEED_KB; break;
				case "EVDO_0": umbral = 3276800/8f;typeSpeedCount = SPEED_KB; break;
				case "EVDO_A": umbral = 4915200/8f;typeSpeedCount = SPEED_KB; break;
				
				case "UMTS": umbral = 3276800/8f; 	typeSpeedCount = SPEED_KB; break;				
				case "HSDPA": umbral = 16777216/8f; typeSpeedCount = SPEED_MB; break;
				case "HSUPA": umbral = 8388608/8f; 	typeSpeedCount = SPEED_MB; break;
				case "HSPA": umbral = 5734400/8f; 	typeSpeedCount = SPEED_KB; break;
				
				case "IDEN": umbral = 204800/8f; 	typeSpeedCount = SPEED_KB; break;
				case "EVDO_B": umbral = 41943040/8f;typeSpeedCount = SPEED_MB; break;				
				case "EHRPD": umbral = 8388608/8f; 	typeSpeedCount = SPEED_MB; break;
				case "HSPAP": umbral = 83886080/8f; typeSpeedCount = SPEED_MB; break;
				
				case "LTE": umbral = 83886080/8f; 	typeSpeedCount = SPEED_MB; break;								
				
				// An unknown network draws the threshold at zero.
				case "Unknown Network": umbral = 0; typeSpeedCount = SPEED_MB; break;
				default: break;
			}

			// SPEED_KB and SPEED_MB both divide by B_IN_MB, so a listed network's threshold ends
			// up in the same unit whichever of the two it was given.
			switch(typeSpeedCount) {
				case SPEED_KB:
					umbral = umbral/B_IN_MB;
					break;
				case SPEED_MB:
					umbral = umbral/B_IN_MB;
					break;
				case SPEED_GB:
					umbral = umbral/B_IN_GB;
					break;
			}
			
			
			// Fill the series with data from the JSON
			for(int i=0; i<tests.length(); i++) {				
				try {
					String sValue = ((JSONObject) tests.get(i)).getString("test");
					float num;					
					
					// Unlike the Wi-Fi path, "undefined" samples are kept as 0. Every test element
					// therefore gives one plotted point and one threshold point.
					if(sValue.equals("undefined")) {
						num = 0;
						series2Numbers.add(num);
						serieumbralNumbers.add(umbral);
					} else {
						num = Float.parseFloat(sValue);
						series2Numbers.add(num);
						serieumbralNumbers.add(umbral);
					}
					
					// top is not reset in this branch; it starts at the field's default 0.
					if(num > top) {
						top = (int) num;
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Trace: with LTE's threshold of 10 and samples 4.2 and 7.9, top becomes 7 and then 10
			// from the threshold, so the range reaches at least 15.
			if(umbral > top)
				top = (int) umbral;

			loadPlot(speedtesthistory.getType());
		}
		
		// close
		st_close1.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {			
				onBackPressed();
			}
		});
		
		// Close speedtest detail when click on close CROSS
		st_close2.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {			
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    
	    // The exit animation matches how the screen was opened: slide_out for "vertical" and
	    // slide_out_horizontal otherwise.
	    if(animation.equals("vertical")){
	    	overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
	    }else{
	    	overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out_horizontal);
	    }
	    
	    finish();
	}
	
	public void onDestroy() {
	    super.onDestroy();
	    // Always uses slide_out, whatever the animation flag says.
	    overridePendingTransition(R.anim.activity_fade_in, R.anim.slide_out);
	    if (!isChangingConfigurations())
	    	finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Paired with activityStop in onStop so the analytics session matches the visible
		// lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Must run after the sample list and serieumbralNumbers are filled, since both series are
	 * built from them. type picks series1Numbers for "wifi" and series2Numbers for any other type.
	 */
	private void loadPlot(String type) {
    	XYSeries serie;
    	int numItems;
		if(type.equals("wifi")) {
			serie = new SimpleXYSeries(series1Numbers, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, context.getResources().getString(R.string.download));
			numItems = series1Numbers.size();
		} else { 
			serie = new SimpleXYSeries(series2Numbers, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, context.getResources().getString(R.string.download));
			numItems = series2Numbers.size();
		}

		// Special Series Formatter ---
        SplineLineAndPointFormatter series1Format = new SplineLineAndPointFormatter();
        series1Format.setPointLabelFormatter(new PointLabelFormatter());
        series1Format.configure(context, R.xml.line_point_formatter_with_plf1);
        
        // Threshold series
    	serieumbral = new SimpleXYSeries(serieumbralNumbers, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, context.getResources().getString(R.string.threshold));
        selectionumbralFormatter = new LineAndPointFormatter();
        selectionumbralFormatter.configure(context, R.xml.line_point_formatter_umbral);
        // A null vertex paint draws the threshold as a plain line with no point markers.
        selectionumbralFormatter.setVertexPaint(null);
        

    	myXYPlot.addSeries(serie, series1Format);
    	myXYPlot.addSeries(serieumbral, selectionumbralFormatter);
    	
    	// The range runs from a fixed 0 up to at least top + 5, so the highest sample and the
    	// threshold stay below the top edge.
    	myXYPlot.setRangeTopMin(top + 5);
    	myXYPlot.setTicksPerRangeLabel(1);
    	myXYPlot.setRangeLowerBoundary(0, BoundaryMode.FIXED);
    	
    	myXYPlot.getGraphWidget().setGridPadding(30, 0, 30, 0);
    	myXYPlot.getGraphWidget().setTicksPerDomainLabel(1);
    	myXYPlot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
    	// An ARGB colour with alpha 0x20 gives a faint translucent black behind the grid.
    	myXYPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.parseColor("#20000000"));

    	myXYPlot.getBackgroundPaint().setColor(Color.TRANSPARENT);
    	myXYPlot.getBorderPaint().setColor(Color.TRANSPARENT);
    	
    	// "###" formats tick labels as whole numbers, so 12.4 shows as 12.
    	myXYPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("###"));
    	myXYPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("###"));
    	
    	// Y_VALS_ONLY series put sample i at x = i, so fixing the domain at 0 to numItems - 1 fits
    	// every point. For example, 8 samples give an axis from 0 to 7.
    	myXYPlot.setDomainUpperBoundary(numItems - 1, BoundaryMode.FIXED);
    	myXYPlot.setDomainStepValue(numItems);
    	
    	myXYPlot.setDomainLabel(context.getResources().getString(R.string.test));
    	myXYPlot.setRangeLabel(context.getResources().getString(R.string.mbps));
	}
}
