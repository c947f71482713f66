/*
 * Runs five device benchmarks one after another on the calling thread, keeps each returned score
 * in a field and logs all five. Call startBenchmark() before the getters, which return 0.0 until
 * then. The network test blocks on I/O, so this call belongs off the Android main thread.
 */
package com.veldato.signals.utils.benchmark;

import android.app.Activity;
import android.content.Context;

import com.veldato.signals.resources.Log;

public class Benchmark {
	static String TAG = "Benchmark";
	
	Context context;
	Activity activity;
	
	double scoreHardware;
	double scoreCpu;
	double scoreIOStorage;
	double scoreSpeedtest;
	double scoreRam;
	
	public Benchmark(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}
	
	public void startBenchmark() {
		// Only the hardware test receives the Activity; every later test needs just the Context.
		HardwareBenchmark hb = new HardwareBenchmark(context, activity);
		scoreHardware = hb.start();
		
		CpuBenchmark cb = new CpuBenchmark(context);
		scoreCpu = cb.start();
		
		IOStorageBenchmark isb = new IOStorageBenchmark(context);
		scoreIOStorage = isb.start();
		
		SpeedtestBenchmark sb = new SpeedtestBenchmark(context);
		scoreSpeedtest = sb.start();
		
		RamBenchmark rb = new RamBenchmark(context);
		scoreRam = rb.start();
		
		// Logging happens only after all five runs, so an exception in any of them skips every
		// line.
		Log.i(TAG + " scoreHardware: " + scoreHardware);
		Log.i(TAG + " scoreCpu: " + scoreCpu);
		Log.i(TAG + " scoreIOStorage: " + scoreIOStorage);
		Log.i(TAG + " scoreSpeedtest: " + scoreSpeedtest);
		Log.i(TAG + " scoreRam: " + scoreRam);
	}
	
	public double getScoreHardware() {
		return scoreHardware;
	}
	
	public double getScoreCpu() {
		return scoreCpu;
	}
	
	public double getScoreIOStorage() {
		return scoreIOStorage;
	}
	
	public double getScoreSpeedtest() {
		return scoreSpeedtest;
	}
	
	public double getScoreRam() {
		return scoreRam;
	}
}
