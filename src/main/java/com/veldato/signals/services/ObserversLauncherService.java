/*
 * Keeps content observers on the SMS and MMS-SMS providers alive for as long as the service lives,
 * and restarts DataCounterService whenever it is found stopped. Both onCreate and each
 * onStartCommand call registerContentObserver. Null checks on the two listener fields keep repeat
 * calls from registering again, while the data-service check runs on every call. onDestroy
 * unregisters both observers.
 */
package com.veldato.signals.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.listeners.PhoneMmsListener;
import com.veldato.signals.listeners.PhoneSmsListener;
import com.veldato.signals.resources.Log;

public class ObserversLauncherService extends Service {
    final String TAG = "ObserversLauncherService";



    /**
     * Null until registered; a non-null listener marks its observer as already registered for this
     * service instance.
     */
    private PhoneSmsListener smsListener;
    private PhoneMmsListener mmsListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG + " onCreate");


        registerContentObserver();



    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG + " onStartCommand");
        registerContentObserver();


        return START_STICKY;
    }

    private void registerContentObserver() {
        if (smsListener == null) {
            // Registered with notifyForDescendants true, so changes under any sub-URI of the SMS
            // provider also reach the listener.
            Uri uriSms = Uri.parse("content://sms");
            smsListener = new PhoneSmsListener(new Handler(), getApplicationContext());

            ContentResolver contentResolver = getContentResolver();

            contentResolver.registerContentObserver(uriSms, true, smsListener);
        }

        if (mmsListener == null) {
            Uri uriMms = Uri.parse("content://mms-sms/");
            // Each listener gets a new Handler bound to the calling thread's looper, which here is
            // the main thread.
            mmsListener = new PhoneMmsListener(new Handler(), getApplicationContext());

            ContentResolver contentResolver = getContentResolver();

            contentResolver.registerContentObserver(uriMms, true, mmsListener);
        }


        // Checked on every call, not just the first, so each start command can relaunch a stopped
        // data service.
        if (!SignalsApplication.isDataServiceRunning(this)) {
            Intent intentDataListener = new Intent(this, DataCounterService.class);
            startService(intentDataListener);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG + " onDestroy");
        getContentResolver().unregisterContentObserver(smsListener);
        getContentResolver().unregisterContentObserver(mmsListener);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }


}
