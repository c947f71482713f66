package com.veldato.signals.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import org.joda.time.DateTime;

public class Utils {
	
	/**
	 * Example: 300 px at densityDpi 480 (density 3) gives 100 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// densityDpi / 160 is the scale factor, so at 160 dpi pixels and dp are equal.
		return px / (metrics.densityDpi / 160f);
	}

	/**
	 * The given date moved to the billing day of its month; a day past the month's end gives the
	 * month's last day. Example: day 31 in April 2024 gives 30 April 2024.
	 */
	public static DateTime billingDayIn(DateTime month, int day) {
		// getMaximumValue is this month's own length, leap years included: day 31 in February 2024
		// gives the 29th.
		return month.dayOfMonth().setCopy(Math.min(day, month.dayOfMonth().getMaximumValue()));
	}
}
