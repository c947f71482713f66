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
                // The GSM reading is in ASU and becomes 2x - 113 dBm; ASU 99 means unknown and
                // gives 0, which is not stored.
                dbm = signalStrength.getGsmSignalStrength();
                dbm = dbm == 99 ? 0 : dbm * 2 - 113;
            } else if (signalStrength.getCdmaDbm() < 0) {
                dbm = signalStrength.getCdmaDbm();
            } else {
                dbm = signalStrength.getEvdoDbm();
            }

            // The dBm is stored without its sign; for example a GSM reading of 10 gives
            // |20 - 113| = 93, and a CDMA reading of -85 dBm gives 85.
            dbm = Math.abs(dbm);
            if (dbm != 0) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                sharedPref.edit().putInt(PreferencesFields.KEY_DBM_NETWORK_INFO_RECEIVER, dbm).commit();
            }
        }
    }
}
