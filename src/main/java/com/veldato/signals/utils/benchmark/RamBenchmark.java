/*
 * Scores memory from total RAM, the share of it reported as available, and the number of running
 * app processes. start() fills a MemoryInfo first. Then getRamTotal(), getRamPercentage() and
 * getRunningProcesses() run in that order, because each step reads fields set by an earlier one.
 * calculateScore() adds the three parts.
 */
package com.veldato.signals.utils.benchmark;

import android.app.ActivityManager;
import android.content.Context;

import com.veldato.signals.resources.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RamBenchmark {
	final String TAG = "RamBenchmark";
	
	static final double RAM_PERCENTAGE_FACTOR = 1000;
	static final double RAM_RUNNING_PROCESSES_FACTOR = 1000;
	double ramPercentage;
	double numRunningProcessesScore;
	int ramTotal;
	int ramUsage;
	int numRunningProcesses;
	double scoreTotal;
	
	ActivityManager activityManager;
	ActivityManager.MemoryInfo mi;
	
	Context context;
	
	public RamBenchmark(Context context) {
		this.context = context;
	}
	
	public double start() {
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		
		getRamTotal();
		getRamPercentage();
		getRunningProcesses();
		calculateScore();
		
		return scoreTotal;
	}
	
	private void calculateScore() {
		// Inverting the percentage makes less available memory score higher. For example, 1000 /
		// 39 is about 25.64, and a percentage of 0 gives Infinity.
		ramPercentage = RAM_PERCENTAGE_FACTOR / ramPercentage;
		numRunningProcessesScore = RAM_RUNNING_PROCESSES_FACTOR / numRunningProcesses;
		
		Log.i(TAG + " ramTotal: " + ramTotal);
		Log.i(TAG + " ramPercentage: " + ramPercentage);
		Log.i(TAG + " numRunningProcessesScore: " + numRunningProcessesScore);
		
		// Example: 3800 + 25.64 + 1000 / 5 processes = 4025.64.
		scoreTotal = ramTotal + ramPercentage + numRunningProcessesScore;
	}
	
	/**
	 * Takes only the first /proc/meminfo line, expected to be "MemTotal: N kB".
	 */
	private void getRamTotal() {
		String load = null;
		
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		if (load != null) {
			// Stripping spaces, "kB" and the label leaves only digits. For example, 3891200
			// becomes 3800 MiB after dividing by 1024.
			load = load.replace(" ", "");
			load = load.replace("kB", "");
			load = load.replace("kB", "");
			load = load.replace("MemTotal:", "");
		}
		
		// ramUsage takes availMem as whole MiB.
		ramUsage = Integer.parseInt(String.valueOf(mi.availMem / 1048576L));
		ramTotal = (Integer.parseInt(load)) / 1024;
	}
	
	private void getRamPercentage() {
		// Integer arithmetic truncates before the result is stored as a double: 1500 * 100 / 3800
		// = 39.
		ramPercentage = ramUsage * 100 / ramTotal;
	}
	
	private void getRunningProcesses() {
		numRunningProcesses = activityManager.getRunningAppProcesses().size();
	}
}
