/*
 * Turns every broadcast it receives, whatever its action or extras, into a plain start request for
 * ObserversLauncherService; the intent contents are not passed on.
 */
package com.veldato.signals.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldato.signals.services.ObserversLauncherService;

public class ObserversLauncherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent observerLauncher = new Intent(context, ObserversLauncherService.class);
        context.startService(observerLauncher);
    }
}
