/*
 * Keeps one Antenna row per serving cell, keyed by cid and lac. Each broadcast reads the GSM cell
 * location, the operator codes, the roaming state and the dBm saved in preferences under the key
 * NetworkInfoReceiver also reads. A cell not yet stored is inserted, with extra values parsed from
 * the first CellInfo's text. A known cell only gets its dBm and date updated.
 */
package com.veldato.signals.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Antenna;
import com.veldato.signals.database.repository.AntennaRepository;
import com.veldato.signals.statics.PreferencesFields;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class RoamingStateReceiver extends BroadcastReceiver {
    final String TAG = "RoamingStateReceiver";
    TelephonyManager telManager;
    /**
     * These are fields rather than locals. When the cell location is not GSM they keep their
     * earlier values, 0 on a fresh instance, and that pair is used for the lookup.
     */
    protected int cid = 0;
    protected int lac = 0;
    protected Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            int psc = 0;
            int mcc = 0;
            int mnc = 0;
            boolean roaming = false;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // 0 when no dBm has been saved yet; it is stored as is.
            int dbm = preferences.getInt(PreferencesFields.KEY_DBM_NETWORK_INFO_RECEIVER, 0);

            CellLocation cellLocation = telManager.getCellLocation();
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                lac = gsmCellLocation.getLac();
                cid = gsmCellLocation.getCid();
                psc = gsmCellLocation.getPsc();
            }

            String networkOperator = telManager.getNetworkOperator();
            // Split after three characters, e.g. "310260" gives mcc 310 and mnc 260; shorter
            // strings leave both at 0.
            if (networkOperator != null && networkOperator.length() > 3) {
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    roaming = SignalsApplication.isRoaming(context);
                }
            }

            AntennaRepository antennaRepository = new AntennaRepository(context);
            Antenna auxAntenna = antennaRepository.find_byCid_Lac(cid, lac);

            if (auxAntenna == null) {
                Antenna antenna = new Antenna();
                // Defaults kept when CellInfo is unavailable or a value is not found in its text:
                // empty strings and -1.
                antenna.setTimestamptype("");
                antenna.setTimestamp("");
                antenna.setSs(-1);
                antenna.setBer(-1);
                // getAllCellInfo is used only from JELLY_BEAN_MR1 on, and only its first entry is
                // read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    List<CellInfo> celdas = telManager.getAllCellInfo();
                    if (celdas != null) {
                        if (celdas.size() > 0) {
                            CellInfo cellInfo = celdas.get(0);

                            // Each value is pulled from CellInfo.toString() by regex, and the last
                            // match wins if there are several. ss and ber match only unsigned
                            // digits, so a negative value leaves -1.
                            Pattern p = Pattern.compile("(mTimeStampType=)(\\w+)");
                            Matcher m = p.matcher(cellInfo.toString());
                            while (m.find()) {
                                antenna.setTimestamptype(m.group(2));
                            }
                            p = Pattern.compile("(mTimeStamp=)(\\d+)");
                            m = p.matcher(cellInfo.toString());
                            while (m.find()) {
                                antenna.setTimestamp(m.group(2));
                            }
                            p = Pattern.compile("(ss=)(\\d+)");
                            m = p.matcher(cellInfo.toString());
                            while (m.find()) {
                                antenna.setSs(Integer.parseInt(m.group(2)));
                            }
                            p = Pattern.compile("(ber=)(\\d+)");
                            m = p.matcher(cellInfo.toString());
                            while (m.find()) {
                                antenna.setBer(Integer.parseInt(m.group(2)));
                            }
                        }
                    }
                }
                antenna.setMcc(mcc);
                antenna.setMnc(mnc);
                antenna.setLac(lac);
                antenna.setCid(cid);
                antenna.setPsc(psc);
                antenna.setRoaming(roaming);
                antenna.setDbm(dbm);
                antenna.setDate(new DateTime().getMillis());
                antennaRepository.insert(antenna);
            } else {
                auxAntenna.setDbm(dbm);
                auxAntenna.setDate(new DateTime().getMillis());
                antennaRepository.update(auxAntenna);
            }
        }
    }
}
