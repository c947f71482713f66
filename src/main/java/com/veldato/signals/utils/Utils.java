package com.veldato.signals.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {
	
	/**
	 * Example: 300 px at densityDpi 480 (density 3) gives 100 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}
}
