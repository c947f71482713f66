package com.veldato.signals.utils.benchmark;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.veldato.signals.resources.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Scores what the device has: processor cores times their top frequency, plus the screen's pixel
 * count and density. Nothing is timed, so the score is the same on every run of one device.
 */
public class HardwareBenchmark {
	static final String TAG = "HardwareBenchmark";
	
	/**
	 * Weights for the three terms of calculateScore; its example shows each term's share of the
	 * total.
	 */
	static final double CPU_FREQUENCY_FACTOR = 0.8d;
	static final double SCREEN_PIXELS_FACTOR = 0.0005d;
	static final double SCREEN_DENSITY_FACTOR = 1d;
	int numCores;
	int maxFrequency;
	int screenPixels;
	int screenDensity;
	double scoreTotal;
	
	Context context;
	Activity activity;
	
	public HardwareBenchmark(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}
	
	/**
	 * getNumCores must run before getMaxFrequency, which reads one file per counted core.
	 */
	public double start() {
		getNumCores();
		getMaxFrequency();
		getScreen();
		calculateScore();
		
		return scoreTotal;
	}
	
	/**
	 * Example: 4 cores at 1500 MHz and a 1080x1920 screen at 480 dpi give
	 * 4 * 1500 * 0.8 + 2073600 * 0.0005 + 480 * 1 = 4800 + 1036.8 + 480 = 6316.8.
	 */
	private void calculateScore() {
		scoreTotal = numCores * maxFrequency * CPU_FREQUENCY_FACTOR;
		scoreTotal += screenPixels * SCREEN_PIXELS_FACTOR;
		scoreTotal += screenDensity * SCREEN_DENSITY_FACTOR;
		
		Log.i(TAG + " numCores: " + numCores);
		Log.i(TAG + " maxFrequency: " + maxFrequency);
		Log.i(TAG + " screenPixels: " + screenPixels);
		Log.i(TAG + " screenDensity: " + screenDensity);
	}
	
	/**
	 * Counts the cpuN folders of /sys/devices/system/cpu, which include cores that are switched
	 * off at the moment; falls back to the processors the VM sees.
	 */
	private void getNumCores() {
		numCores = 0;
		File[] files = new File("/sys/devices/system/cpu").listFiles();
		// listFiles gives null when the folder is missing or cannot be read.
		if (files != null) {
			for (File file : files) {
				// Matches cpu0 or cpu12, but not cpufreq or cpuidle, which sit in the same folder.
				if (file.getName().matches("cpu[0-9]+")) {
					numCores++;
				}
			}
		}
		
		// Reached when nothing matched, so numCores is never left at 0.
		if (numCores == 0) {
			numCores = Runtime.getRuntime().availableProcessors();
		}
	}
	
	/**
	 * The highest cpuinfo_max_freq (kHz) of all cores, in MHz; on big.LITTLE chips the cores differ.
	 * Falls back to the "cpu MHz" line of /proc/cpuinfo, and to 0 when neither can be read.
	 */
	private void getMaxFrequency() {
		maxFrequency = 0;
		for (int i = 0; i < numCores; i++) {
			String load = readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
			if (load != null) {
				try {
					// The file holds kHz, and integer division drops the rest: 1512000 gives 1512.
					// A core whose file cannot be read or parsed is skipped.
					maxFrequency = Math.max(maxFrequency, Integer.parseInt(load.trim()) / 1000);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (maxFrequency == 0) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("cpu MHz")) {
						String value = line.substring(line.indexOf(':') + 1).trim();
						// The value may carry decimals, and the cast drops them. The largest line
						// wins, as with the per-core files.
						maxFrequency = Math.max(maxFrequency, (int) Double.parseDouble(value));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				close(reader);
			}
		}
	}
	
	private void getScreen() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		screenPixels = metrics.widthPixels * metrics.heightPixels;
		screenDensity = metrics.densityDpi;
	}
	
	/**
	 * Returns null when the file cannot be opened or read, and also when it is empty.
	 */
	private String readFirstLine(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			return reader.readLine();
		} catch (IOException e) {
			return null;
		} finally {
			close(reader);
		}
	}
	
	private void close(BufferedReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
