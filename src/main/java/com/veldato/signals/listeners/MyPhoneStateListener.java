package com.veldato.signals.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.veldato.signals.statics.PreferencesFields;

public class MyPhoneStateListener extends PhoneStateListener {
    public static String TAG = "MyPhoneStateListener";
    Context context;

    public MyPhoneStateListener(Context c) {
        context = c;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        if (signalStrength != null) {
            int dbm;

            if (signalStrength.isGsm()) {
                dbm = signalStrength.getGsmSignalStrength();
            } else if (signalStrength.getCdmaDbm() > 0) {
                dbm = signalStrength.getCdmaDbm();
            } else {
                dbm = signalStrength.getEvdoEcio();
            }

            // The raw reading becomes |2x - 113|; for example a GSM reading of 10 gives |20 - 113|
            // = 93. The result is never negative, so a stored value of 0 cannot come from this
            // line for odd 113 minus an even number.
            dbm = Math.abs(dbm * 2 - 113);
            if (dbm != 0) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                sharedPref.edit().putInt(PreferencesFields.KEY_DBM_NETWORK_INFO_RECEIVER, dbm).commit();
            }
        }
    }
}
