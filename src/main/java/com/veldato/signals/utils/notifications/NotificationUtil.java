/*
 * Posts one high-priority notification that opens MainActivity when tapped and dismisses itself.
 * On API 21 and up it uses the platform builder with an accent color; older devices use the
 * support builder. Both paths take their vibration pattern from vibrate.
 */
package com.veldato.signals.utils.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.veldato.signals.MainActivity;
import com.veldato.signals.R;

public class NotificationUtil {

	public static void createNotification(Context context, String title,
			String text) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, MainActivity.class);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

		// setColor exists on the platform builder only from API 21, so older devices take the
		// compat path without an accent color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Notification.Builder mBuilderLollipop = new Notification.Builder(
					context)
					.setSmallIcon(R.drawable.ic_notification)
					.setLargeIcon(icon)
					.setContentTitle(title)
					.setPriority(Notification.PRIORITY_HIGH)
					.setVibrate(vibrate(3))
					.setTicker(text)
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
					.setColor(
							context.getResources().getColor(R.color.color_blue))
					.setContentText(text);

			// The fixed id 1 makes each call replace the notification already shown instead of
			// adding another.
			mNotificationManager.notify(1, mBuilderLollipop.build());
		} else {

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.ic_notification)
					.setLargeIcon(icon)
					.setTicker(text)
					.setAutoCancel(true)
					.setContentTitle(title)
					.setPriority(Notification.PRIORITY_HIGH)
					.setVibrate(vibrate(3))
					.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
					.setContentText(text);
			mNotificationManager.notify(1, mBuilder.build());
		}
		vibrate(3);

	}

	

	/**
	 * The first entry is the delay before vibrating, then on and off times alternate in
	 * milliseconds. For 3 this gives {0, 200, 200, 200}: start at once, buzz 200 ms, pause 200 ms,
	 * buzz 200 ms. Inputs 1 and 2 give identical arrays; any other value gives all zeros.
	 */
	private static long[] vibrate(int patron) {

		final int OFF = 0;
		final int ON = 100;
		final int VERY_MUCH = 200;

		long pattern[] = { OFF, OFF, OFF, OFF }; // default
		if (patron == 1) {
			long patron1[] = { OFF, ON, ON, VERY_MUCH };
			pattern = patron1;
		} else if (patron == 2) {
			long patron2[] = { OFF, ON, ON, VERY_MUCH };
			pattern = patron2;
		} else if (patron == 3) {
			long patron3[] = { OFF, VERY_MUCH, VERY_MUCH, VERY_MUCH };
			pattern = patron3;
		}
		return pattern;
	}
}
