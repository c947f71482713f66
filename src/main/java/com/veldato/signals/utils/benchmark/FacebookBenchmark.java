/*
 * Measures download throughput by reading a fixed URL to the end, one byte at a time, and weights
 * the rate by network type. start() records the active network type and then runs getSpeedTest(),
 * which times the read. calculate() turns the byte count and milliseconds into kilobits per
 * second, and calculateScore() multiplies that rate by a per-network factor. If the download
 * throws, kilobits keeps its earlier value, which is 0 on a first run.
 */
package com.veldato.signals.utils.benchmark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldato.signals.resources.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.joda.time.DateTime;

/**
 * netType is the active network's ConnectivityManager type, read when start() runs.
 */
public class FacebookBenchmark {
	final String TAG = "FacebookBenchmark";
	
	static final String DOWNLOAD_FILE = "https://es-es.facebook.com/ExamplePage";
	/**
	 * These multipliers scale the kilobits/s: mobile gets 4 and Wi-Fi gets 1. Any other type, or
	 * no network at all, gets 0.
	 */
	static final double SPEED_FACTOR_MOBILE = 4;
	static final double SPEED_FACTOR_WIFI = 1;
	static final double EDGE_THRESHOLD = 176;
	/**
	 * 8 bits per byte divided by 1024 bits per kilobit gives 1/128, which turns bytes/s into
	 * kilobits/s.
	 */
	static final double BYTE_TO_KILOBIT = 1.0 / 128;
	static final double KILOBIT_TO_MEGABIT = 1.0 / 1024;
	static final int UPDATE_THRESHOLD = 300;
	static final int EXPECTED_SIZE_IN_BYTES = 1048576;
	int netType;
	double scoreTotal;
	
	double kilobits = 0;
	double megabits = 0;
	double downspeed = 0.0;
	
	Context context;
	
	public FacebookBenchmark(Context context) {
		this.context = context;
	}
	
	public double start() {
		NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// -1 matches neither TYPE_WIFI nor TYPE_MOBILE, so with no active network the score is 0.
		netType = activeNetwork != null ? activeNetwork.getType() : -1;
		getSpeedTest();
		calculateScore();
		
		return scoreTotal;
	}
	
	private int calculateScore() {
		// Example: 19.53125 kbit/s on mobile gives 19.53125 * 4 = 78.125.
		double speedFactor = 0;
		
		if (netType == ConnectivityManager.TYPE_WIFI) {
			speedFactor = SPEED_FACTOR_WIFI;
		} else if (netType == ConnectivityManager.TYPE_MOBILE) {
			speedFactor = SPEED_FACTOR_MOBILE;
		}
		
		scoreTotal = kilobits * speedFactor;
		
		Log.i(TAG + " scoreTotal kilobits: " + scoreTotal);
		
		return (int) scoreTotal;
	}
	
	private void getSpeedTest() {
		URL url = null;
		int len = 0;
		InputStream in = null;
		
		try {
			long startTCPTick = System.currentTimeMillis();
			
			url = new URL(DOWNLOAD_FILE);
			URLConnection urlConn = url.openConnection();
			
			// Turning caches off makes the bytes come over the network instead of from a stored
			// copy.
			urlConn.setUseCaches(false);
			
			long endTCPTick = System.currentTimeMillis();
			
			in = urlConn.getInputStream();
			
			// The clock starts after getInputStream() returns, so connecting and waiting for the
			// response are not timed.
			long startTimeTick = System.currentTimeMillis();
			
			len = 0;
			int size = 0;
			int data2 = 0;
			long startTick = startTimeTick;
			long endTick = System.currentTimeMillis();
			
			// read() returns one byte per call and -1 at end of stream; len ends as the total byte
			// count.
			while ((data2 = in.read()) != -1) {
				len++;
				size++;
				
				if (endTick - startTick >= UPDATE_THRESHOLD) {
					startTick = System.currentTimeMillis();
					size = 0;
				}
				endTick = System.currentTimeMillis();
			}
			endTick = System.currentTimeMillis();
			
			long totalTimeTick = endTick - startTimeTick;
			// A body read within one millisecond would otherwise divide by zero, so the duration
			// is raised to 1 ms.
			if (totalTimeTick == 0) {
				totalTimeTick = 1;
			}
			
			// This call is skipped when the URL or any read throws, so the rate fields stay as
			// they were.
			calculate(totalTimeTick, len);
			
		} catch (MalformedURLException e) {
			Log.e(TAG + " " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG + " " + e.getMessage());
		} finally {
			// in stays null when opening the stream failed. A failure to close is dropped because
			// the measurement is already done.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}
			
		}
		
	}
	
	/**
	 * Bytes per second, in floating point. Example: 5000 bytes in 2000 ms gives 2500 bytes/s,
	 * then 2500 / 128 = 19.53125.
	 */
	private void calculate(long totalTimeTick, long total) {
		// Multiplying by 1000.0 forces floating-point division, which keeps fractions for short
		// downloads.
		downspeed = total * 1000.0 / totalTimeTick;
		kilobits = downspeed * BYTE_TO_KILOBIT;
		
		// DateTime reads the duration as milliseconds after the epoch; "ss:SSS" prints its seconds
		// and milliseconds.
		Log.i(TAG + " Kilobytes: " + total / 1024 + " - Kilobits/s:" + kilobits + " - Long: " + totalTimeTick + " - Time:"
				+ new DateTime(totalTimeTick).toString("ss:SSS"));
		
		// For example, 19.53125 kbit/s / 1024 is about 0.019 Mbit/s.
		megabits = kilobits * KILOBIT_TO_MEGABIT;
	}
}
