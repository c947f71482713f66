package com.veldato.signals.utils.benchmark;

import android.content.Context;
import android.os.Environment;

import com.veldato.signals.resources.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Times writing (with sync) and reading back a test file in internal and in external storage.
 * Each score is STORAGE_FACTOR divided by the milliseconds taken; higher means faster.
 */
public class IOStorageBenchmark {
	static final String TAG = "IOStorageBenchmark";
	
	static final double STORAGE_FACTOR = 400000;
	static final String TEST_FILE_NAME = "io_storage_benchmark.tmp";
	/**
	 * 1 MiB per block; with NUM_BLOCKS it makes a 4 MiB test file.
	 */
	static final int BLOCK_SIZE = 1048576;
	static final int NUM_BLOCKS = 4;
	double scoreIntern;
	double scoreExtern;
	double scoreTotal;
	
	Context context;
	
	public IOStorageBenchmark(Context context) {
		this.context = context;
	}
	
	public double start() {
		scoreIntern = getScore(context.getFilesDir());
		scoreExtern = getExternScoreDir();
		calculateScore();
		
		return scoreTotal;
	}
	
	private void calculateScore() {
		// A device without usable external storage gets 0 there, so its total is the internal
		// score alone.
		scoreTotal = scoreIntern + scoreExtern;
		
		Log.i(TAG + " scoreIntern: " + scoreIntern);
		Log.i(TAG + " scoreExtern: " + scoreExtern);
	}
	
	/**
	 * 0 when there is no external storage: not mounted, or no app folder on it.
	 */
	private double getExternScoreDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			return 0;
		}
		return getScore(dir);
	}
	
	/**
	 * Example: 4 MB written and read in 200 ms gives 400000 / 200 = 2000. The time counts as at
	 * least 1 ms, so the score never exceeds 400000. A failed write or read scores 0. The test
	 * file is deleted in every case.
	 */
	private double getScore(File dir) {
		File file = new File(dir, TEST_FILE_NAME);
		byte[] buffer = new byte[BLOCK_SIZE];
		// The byte cast wraps, so the buffer repeats 0..255 instead of holding all zeros.
		for (int i = 0; i < BLOCK_SIZE; i++) {
			buffer[i] = (byte) i;
		}
		
		try {
			long startTime = System.nanoTime();
			
			FileOutputStream out = new FileOutputStream(file);
			try {
				for (int i = 0; i < NUM_BLOCKS; i++) {
					out.write(buffer);
				}
				// Without the sync the write would only reach the page cache.
				out.getFD().sync();
			} finally {
				out.close();
			}
			
			FileInputStream in = new FileInputStream(file);
			try {
				// Reads to the end into the same buffer. Only the time counts, not the data.
				while (in.read(buffer) != -1) {
				}
			} finally {
				in.close();
			}
			
			long endTime = System.nanoTime();
			
			// nanoTime differences measure elapsed time whatever the wall clock does.
			double millis = Math.max((endTime - startTime) / 1000000.0, 1);
			return STORAGE_FACTOR / millis;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			// Runs after a failed write as well, so no partial test file is left behind. The
			// result of delete is not checked.
			file.delete();
		}
	}
	
	public double getInternScore() {
		return scoreIntern;
	}
	
	public double getExternScore() {
		return scoreExtern;
	}
}
