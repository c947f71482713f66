/*
 * Records Wi-Fi and cellular readings, but only when they have changed enough since the last
 * record. If Wi-Fi is connected and its SSID or RSSI differs enough from the values saved in
 * shared preferences, registerWifi inserts or updates the Wifi row and saves the new values. A
 * signal-strength listener is then registered for the length of this call. The network dBm stored
 * in preferences is compared with the last recorded one. On a large change or a new hour, a
 * Signalhistory row is inserted with cell ids, operator codes, location and roaming flag.
 */
package com.veldato.signals.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.google.android.gms.maps.model.LatLng;
import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Signalhistory;
import com.veldato.signals.database.greendao.Wifi;
import com.veldato.signals.database.repository.SignalhistoryRepository;
import com.veldato.signals.database.repository.WifiRepository;
import com.veldato.signals.listeners.MyPhoneStateListener;
import com.veldato.signals.statics.PreferencesFields;

import java.util.Date;

import org.joda.time.DateTime;

public class NetworkInfoReceiver extends BroadcastReceiver {
    TelephonyManager telManager;
    MyPhoneStateListener myListener;
    /**
     * Smallest dBm change, in either direction, that on its own triggers a new Signalhistory row.
     */
    final int DIFERENCE_STR = 12;

    @Override
    public void onReceive(Context context, Intent intent) {
        //Wifi
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo mWifi = connManager.
                    getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String ssid = preferences.getString(PreferencesFields.KEY_SSID, "");
                int wifiDBM = preferences.getInt(PreferencesFields.KEY_WIFI_DBM, 0);

                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

                // Re-records when the SSID changed or RSSI is 5 or more away from the saved
                // reading. With a saved -60, readings from -64 to -56 are skipped, while -65 or
                // -55 call registerWifi. Both sides of the SSID comparison are the raw value with
                // its quotes.
                if (!wifiInfo.getSSID().equals(ssid)
                    || wifiInfo.getRssi() <= (wifiDBM - 5)
                    || wifiInfo.getRssi() >= (wifiDBM + 5))
                {
                    registerWifi(context);
                }
            }
        }

        //Signal
        telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Latest network dBm kept in preferences; 0 means none has been stored yet, and then
            // the whole record step is skipped.
            int auxDbm = preferences.getInt(PreferencesFields.KEY_DBM_NETWORK_INFO_RECEIVER, 0);

            myListener = new MyPhoneStateListener(context);
            // The listener registered here is removed again at the end of this block, so the
            // registration only lasts for this call.
            telManager.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

            if (auxDbm != 0) {
                // dbm is the value last written to a Signalhistory row, and lastUpdate is the hour
                // in which that happened; both are 0 when missing.
                int dbm = preferences.getInt(PreferencesFields.KEY_UPDATED_DBM_NETWORK_INFO_RECEIVER, 0);
                DateTime lastUpdate = new DateTime(preferences.getLong(PreferencesFields.KEY_DBM_NETWORK_INFO_DATE, 0));
                DateTime now = new DateTime();
                lastUpdate.getYear();
                // Truncating now to the start of the hour makes the saved date an hour bucket, so
                // lastUpdate < now means the last record was made in an earlier hour.
                now = now.withTime(now.getHourOfDay(), 0, 0, 0);

                // Records when nothing was recorded before, when the change reaches DIFERENCE_STR,
                // or when the value differs at all from a record made in an earlier hour. Example:
                // a recorded -85 and a current -97 gives -97 <= -85 - 12, so a row is added. A
                // current -90 at 14:40, with the last record at 14:00, is skipped; the same -90 at
                // 15:05 is recorded.
                if (dbm == 0
                        || dbm >= (auxDbm + DIFERENCE_STR)
                        || dbm <= (auxDbm - DIFERENCE_STR)
                        || (lastUpdate.getMillis() < now.getMillis() && dbm != auxDbm))
                {
                    // The new baseline and hour are committed before the row is built, so the next
                    // broadcast compares against this reading even if the insert does not
                    // complete.
                    preferences.edit().putInt(PreferencesFields.KEY_UPDATED_DBM_NETWORK_INFO_RECEIVER, auxDbm).commit();
                    preferences.edit().putLong(PreferencesFields.KEY_DBM_NETWORK_INFO_DATE, now.getMillis()).commit();

                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    int lac = 0;
                    int cid = 0;
                    int psc = 0;
                    int mcc = 0;
                    int mnc = 0;
                    float accuracy = 0;
                    boolean roaming = false;
                    LatLng lat_long = null;

                    if (locationManager != null) {
                        // Only the network provider's last known fix is used and no new fix is
                        // requested, so the position can be old or absent; without it, accuracy
                        // and both coordinates are stored as 0.
                        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                accuracy = location.getAccuracy();
                                lat_long = new LatLng(location.getLatitude(), location.getLongitude());
                            }
                        }
                    }

                    CellLocation cellLocation = telManager.getCellLocation();
                    // Cell ids come only from a GSM cell location; other location types leave lac,
                    // cid and psc at 0.
                    if (cellLocation instanceof GsmCellLocation) {
                        GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                        lac = gsmCellLocation.getLac();
                        cid = gsmCellLocation.getCid();
                        psc = gsmCellLocation.getPsc();
                    }

                    String networkOperator = telManager.getNetworkOperator();
                    // The operator string is split after three characters into country and network
                    // codes, e.g. "310260" gives mcc 310 and mnc 260.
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
                    Signalhistory signalhistory = new Signalhistory();
                    signalhistory.setMcc(mcc);
                    signalhistory.setMnc(mnc);
                    signalhistory.setLac(lac);
                    signalhistory.setCid(cid);
                    signalhistory.setPsc(psc);
                    signalhistory.setDbm(auxDbm);
                    if (lat_long != null) {
                        signalhistory.setLatitud(lat_long.latitude);
                        signalhistory.setLongitud(lat_long.longitude);
                    } else {
                        signalhistory.setLatitud(0.0);
                        signalhistory.setLongitud(0.0);
                    }
                    signalhistory.setRoaming(roaming);
                    signalhistory.setAccuracy(accuracy);
                    signalhistory.setDatetime(new Date());

                    SignalhistoryRepository signalhistoryRepository = new SignalhistoryRepository(context);
                    signalhistoryRepository.insert(signalhistory);
                }
            }
            telManager.listen(myListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Stores the connected network under its SSID with the surrounding double quotes removed, then
     * saves the raw SSID and RSSI that onReceive compares against next time.
     */
    private void registerWifi(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID().replace("\"","") ;

            WifiRepository wifiRepository = new WifiRepository(context);
            Wifi wifi = wifiRepository.find_bySsid(ssid);

            // A first sighting stores the full connection details; a known SSID only gets its RSSI
            // refreshed, so BSSID, frequency and link speed keep their first values.
            if (wifi == null) {
                wifi = new Wifi();
                wifi.setSsid(ssid);
                // Frequency is read only above KITKAT; older SDK levels store 0.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    wifi.setFrequency(wifiInfo.getFrequency());
                } else {
                    wifi.setFrequency(0);
                }
                wifi.setBssid(wifiInfo.getBSSID());
                wifi.setLinkspeed(String.valueOf(wifiInfo.getLinkSpeed()));
                wifi.setRssi(wifiInfo.getRssi());
                wifi.setMacaddress(wifiInfo.getMacAddress());
                wifi.setDate(new DateTime().getMillis());
                wifiRepository.insert(wifi);
            } else {
                // Pongo siempre el nivel de RSSI actual
                wifi.setRssi(wifiInfo.getRssi());
                wifiRepository.update(wifi);
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().putString(PreferencesFields.KEY_SSID, wifiInfo.getSSID()).commit();
            preferences.edit().putInt(PreferencesFields.KEY_WIFI_DBM, wifiInfo.getRssi()).commit();
        }
    }
}
