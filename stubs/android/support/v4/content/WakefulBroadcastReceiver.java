// Stand-in for support-v4's WakefulBroadcastReceiver, which r7 lacks. DataCounterReceiver only
// extends it and starts its service with startService, so a plain BroadcastReceiver is enough.
package android.support.v4.content;

import android.content.BroadcastReceiver;

/**
 * There is no startWakefulService or completeWakefulIntent here, so no wake lock is held, unlike
 * support-v4.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
