/*
 * Scores CPU speed by timing a fixed floating-point loop, first four runs in sequence and then
 * four runs on parallel threads. Each timing becomes a constant factor divided by the elapsed
 * time. The two results are summed and scaled by CPU_FACTOR. start() keeps this order because
 * calculateScore() reads both fields.
 */
package com.veldato.signals.utils.benchmark;

import android.content.Context;

public class CpuBenchmark {
	static final String TAG = "CpuBenchmark";
	
	static final double CPU_FACTOR = 0.018d;
	static final double SINGLE_THREAD_FACTOR = 80000000;
	static final double MULTI_THREAD_FACTOR = 40000000;
	double scoreSingleThread;
	double scoreMultiThread;
	double scoreTotal;
	
	Context context;
	
	public CpuBenchmark(Context context) {
		this.context = context;
	}
	
	public double start() {
		getSingleThreadScore();
		getMultiThreadScore();
		calculateScore();
		
		return scoreTotal;
	}
	
	private void calculateScore() {
		// Example: 40,000 single plus 50,000 multi gives 90,000 * 0.018 = 1,620.
		scoreTotal = scoreSingleThread + scoreMultiThread;
		scoreTotal *= CPU_FACTOR;
	}
	
	public void getSingleThreadScore() {
		long startTime = System.nanoTime();
		
		piOperation();
		piOperation();
		piOperation();
		piOperation();
		
		long endTime = System.nanoTime();
		
		// Nanoseconds divided by 1,000,000 give milliseconds. For example, 2,000 ms yields
		// 80,000,000 / 2,000 = 40,000. A zero interval gives Infinity, not an exception.
		double seconds = (endTime - startTime) / 1000000.0;
		scoreSingleThread = SINGLE_THREAD_FACTOR / seconds;
	}
	
	private void getMultiThreadScore() {
		long startTime = System.nanoTime();
		
		Thread t0 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				piOperation();
			}
		});
		Thread t1 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				piOperation();
			}
		});
		Thread t2 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				piOperation();
			}
		});
		Thread t3 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				piOperation();
			}
		});
		
		t0.start();
		t1.start();
		t2.start();
		t3.start();
		
		// Joining all four means the end time covers the slowest thread. If the wait is
		// interrupted, the score still uses the time measured so far.
		try {
			t0.join();
			t1.join();
			t2.join();
			t3.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		long endTime = System.nanoTime();
		
		double seconds = (endTime - startTime) / 1000000.0;
		scoreMultiThread = MULTI_THREAD_FACTOR / seconds;
	}
	
	private void piOperation() {
		double soma = 0.0;
		double y = 1.0;
		// Adds alternating +1/i and -1/i over odd i below 18,000,000, about nine million divisions
		// per call.
		for (int i = 1; i < 18000000; i += 2) {
			soma = soma + y / i;
			y = -y;
		}
	}
	
}
