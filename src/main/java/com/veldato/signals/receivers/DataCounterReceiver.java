/*
 * Starts DataCounterService from any broadcast this wakeful receiver gets, unless
 * SignalsApplication reports the service as already running.
 */
package com.veldato.signals.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.services.DataCounterService;

public class DataCounterReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            // Checking first avoids sending a second start request to a service that is already
            // up.
            if (!SignalsApplication.isDataServiceRunning(context)) {
                Intent i = new Intent(context, DataCounterService.class);
                context.startService(i);
            }
        }
    }
}
