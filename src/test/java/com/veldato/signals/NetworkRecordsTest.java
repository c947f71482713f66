/*
 * Robolectric tests of what the app writes to its local database and preferences when
 * connectivity, phone state and ANTENNA_ACTION broadcasts arrive. setUp fakes a GSM cell, an
 * operator code and roaming on the shadow telephony service, and it seeds the stored dBm
 * preference that the tests expect to see in recorded rows. Each test sends broadcasts through the
 * application and idles the main looper so the queued receivers run. It then reads rows back
 * through the repositories. Small helpers build signal strengths and read or write the dBm
 * preference.
 */
package com.veldato.signals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.veldato.signals.database.greendao.Antenna;
import com.veldato.signals.database.greendao.Signalhistory;
import com.veldato.signals.database.greendao.Wifi;
import com.veldato.signals.database.repository.AntennaRepository;
import com.veldato.signals.database.repository.SignalhistoryRepository;
import com.veldato.signals.database.repository.WifiRepository;
import com.veldato.signals.statics.PreferencesFields;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkRecordsTest {

    /**
     * The Robolectric application, fetched again for each test in setUp.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(100, 200);
        shadowOf(telephony).setCellLocation(cell);
        // The tests expect operator "21407" to come back as MCC 214 and MNC 7: the first three
        // digits, then "07" read as an integer.
        shadowOf(telephony).setNetworkOperator("21407");
        shadowOf(telephony).setIsNetworkRoaming(true);
        // Seeds the stored dBm at 85, the value the first test expects in its reading row.
        dbm(85);
    }

    /** CONNECTIVITY_CHANGE on Wi-Fi stores the network in use and a signal reading (cell, dBm, location); the same readings again store nothing new. */
    @Test
    public void connectivityChangeStoresWifiAndSignalReading() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setRssi(-60);
        shadowOf(info).setLinkSpeed(72);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.4);
        here.setLongitude(-3.7);
        here.setAccuracy(25);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        // The broadcast is sent twice, with an idle after each so the receiver runs before the
        // next one. This checks that an unchanged Wi-Fi network and signal reading add no second
        // row.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<Wifi> networks = new WifiRepository(app).getAll();
        assertEquals(1, networks.size());
        // Link speed 72 is expected back as the string "72", while the RSSI stays an integer.
        assertEquals(Arrays.asList("Home", -60, "72"),
                Arrays.asList(networks.get(0).getSsid(), networks.get(0).getRssi(), networks.get(0).getLinkspeed()));
        // The widest bounds, so that no stored reading is left out.
        List<Signalhistory> readings = new SignalhistoryRepository(app).find_byDay_ge(0, Long.MAX_VALUE);
        assertEquals(1, readings.size());
        Signalhistory reading = readings.get(0);
        // Expected values: MCC and MNC from the operator code, LAC 100 and CID 200 from the cell,
        // 85 from the seeded preference, the simulated latitude and longitude, and roaming true.
        assertEquals(Arrays.<Object>asList(214, 7, 100, 200, 85, 40.4, -3.7, true),
                Arrays.<Object>asList(reading.getMcc(), reading.getMnc(), reading.getLac(), reading.getCid(),
                        reading.getDbm(), reading.getLatitud(), reading.getLongitud(), reading.getRoaming()));
    }

    /** ANTENNA_ACTION (as MainActivity sends it) stores the current cell as an antenna; the same cell again only refreshes its dBm. */
    @Test
    public void antennaActionStoresTheCurrentCell() {
        app.sendBroadcast(new Intent("ANTENNA_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the stored dBm between the two broadcasts shows that the second one updates the
        // existing antenna instead of adding another.
        dbm(70);
        app.sendBroadcast(new Intent("ANTENNA_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();

        AntennaRepository antennas = new AntennaRepository(app);
        assertEquals(1, antennas.count());
        // Arguments are CID then LAC, matching the cell set with setLacAndCid(100, 200).
        Antenna antenna = antennas.find_byCid_Lac(200, 100);
        assertEquals(Arrays.<Object>asList(214, 7, 70, true),
                Arrays.<Object>asList(antenna.getMcc(), antenna.getMnc(), antenna.getDbm(), antenna.getRoaming()));
    }

    /** PHONE_STATE leaves one signal listener however often it comes; it stores a GSM reading in dBm, not an unknown one (ASU 99). */
    @Test
    public void phoneStateKeepsOneSignalListener() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        dbm(70);
        // Two PHONE_STATE broadcasts. If each one registered its own listener, the unregistering
        // step below would leave one behind.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A default SignalStrength carries no valid GSM reading, so the stored 70 must survive.
        shadowOf(telephony).setSignalStrength(new SignalStrength());
        assertEquals(70, storedDbm());
        // A GSM reading of -93 dBm is stored as the positive value 93.
        shadowOf(telephony).setSignalStrength(signal(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-93, 0, 0)));
        assertEquals(93, storedDbm());
        // Removes the listener the shadow reports as registered. Afterwards a -73 reading must
        // leave 93 in place, which fails if a second listener is still attached.
        telephony.listen(shadowOf(telephony).getListener(), PhoneStateListener.LISTEN_NONE);
        shadowOf(telephony).setSignalStrength(signal(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-73, 0, 0)));
        assertEquals(93, storedDbm());
    }

    /** On a CDMA phone the reading is its dBm, and a connectivity change and ANTENNA_ACTION store it with no GSM cell. */
    @Test
    public void cdmaPhoneStoresItsReadings() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty CDMA cell location replaces the GSM one, so the rows are expected with LAC and
        // CID 0.
        shadowOf(telephony).setCellLocation(new CdmaCellLocation());
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the CDMA part carries values. Its first value, -97 dBm, is expected to be stored as
        // 97.
        shadowOf(telephony).setSignalStrength(signal(new CellSignalStrengthCdma(-97, -90, -80, -65, 7), new CellSignalStrengthGsm()));
        assertEquals(97, storedDbm());

        // Both broadcasts are queued before a single idle, so the two receivers run in turn on the
        // main looper.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent("ANTENNA_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Signalhistory> readings = new SignalhistoryRepository(app).find_byDay_ge(0, Long.MAX_VALUE);
        assertEquals(1, readings.size());
        assertEquals(Arrays.<Object>asList(214, 7, 0, 0, 97),
                Arrays.<Object>asList(readings.get(0).getMcc(), readings.get(0).getMnc(), readings.get(0).getLac(),
                        readings.get(0).getCid(), readings.get(0).getDbm()));
        assertEquals(97, (int) new AntennaRepository(app).find_byCid_Lac(0, 0).getDbm());
    }

    /**
     * Builds a SignalStrength from the given CDMA and GSM parts, with default values for every
     * other technology.
     */
    static SignalStrength signal(CellSignalStrengthCdma cdma, CellSignalStrengthGsm gsm) {
        return new SignalStrength(cdma, gsm, new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(), new CellSignalStrengthNr());
    }

    /**
     * Reads the dBm the app keeps in preferences, or 0 when none is stored.
     */
    int storedDbm() {
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(PreferencesFields.KEY_DBM_NETWORK_INFO_RECEIVER, 0);
    }

    /**
     * Writes the dBm preference with commit, so the value is in place before the next broadcast.
     */
    void dbm(int value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(PreferencesFields.KEY_DBM_NETWORK_INFO_RECEIVER, value).commit();
    }
}
