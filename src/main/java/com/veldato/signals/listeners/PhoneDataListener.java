/*
 * Measures per-application network traffic on each call to updateData and adds it to running
 * totals for each connection type. setAppMonitorTest works out whether the active connection is
 * mobile, mobileroaming or wifi. It links each numeric entry under /proc/uid_stat to a stored
 * Appdatalist row, reusing, relinking or creating one, and gives every mapped app an
 * Applatestdataregister snapshot. It then reads cumulative byte counters per UID, from
 * TrafficStats or from the uid_stat files, subtracts the stored snapshot, hands the difference to
 * acumulateByApp and overwrites the snapshot with the new counters. The preferences
 * KEY_LAST_TYPE_DATA and KEY_TRAFFICSTATS_AVAIBLE carry state from one pass to the next.
 */
package com.veldato.signals.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Appdatalist;
import com.veldato.signals.database.greendao.Applatestdataregister;
import com.veldato.signals.database.repository.AppdatalistRepository;
import com.veldato.signals.database.repository.ApplatestdataRepository;
import com.veldato.signals.resources.Log;
import com.veldato.signals.statics.PreferencesFields;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.List;
import java.util.Scanner;

import org.joda.time.DateTime;

/**
 * Keeps only the context as instance state; the UID map and counters are locals of each pass, and
 * anything carried between passes lives in the default shared preferences and the repositories.
 */
public class PhoneDataListener {

    /**
     * Path pieces are joined as SYS_CLASS_NET plus interface plus suffix, for example
     * /sys/class/net/wlan0/statistics/rx_bytes, by readLong and isUp.
     */
    private final String SYS_CLASS_NET = "/sys/class/net/";
    final String CARRIER = "/carrier";
    final String RX_BYTES = "/statistics/rx_bytes";
    final String TX_BYTES = "/statistics/tx_bytes";
    final String WIRELESS = "/wireless";
    /**
     * PROC_UID_STAT plus a uid plus one of the four protocol suffixes names a per-UID counter
     * file, for example /proc/uid_stat/10023/tcp_rcv; listing the directory itself gives the UIDs
     * walked by setAppMonitorTest.
     */
    final String PROC_UID_STAT = "/proc/uid_stat/";
    final String TCP_SND = "/tcp_snd";
    final String TCP_RCV = "/tcp_rcv";
    final String UDP_SND = "/udp_snd";
    final String UDP_RCV = "/udp_rcv";

    /**
     * Fallback names treated as wireless by isWireless when an interface has no wireless
     * subdirectory.
     */
    private String[] WIFI_INTERFACES = { "eth0", "tiwlan0", "wlan0", "athwlan0", "eth1" };

    private Context context;

    String TAG = "PhoneDataListener";

    public PhoneDataListener(Context context){
        this.context =context;
    };


    /**
     * One call performs one full sampling pass; nothing happens when there is no active network.
     */
    public void updateData(){
        Log.i("DataService - Method registering");
        setAppMonitorTest();
        Log.i("DataService - Method stoping");
    }

    /**
     * Locks both this instance and the context object, so passes from listeners that share the
     * same context cannot run at the same time and interleave their snapshot reads and writes.
     */
    private synchronized void setAppMonitorTest(){
        synchronized(context) {
            Log.i("AsyncTask AppMonitor->starts");
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);

            // Starts true. Once the system UID reports no TrafficStats bytes, the flag is saved as
            // false and later passes read the uid_stat files instead.
            boolean TrafficStatsStatus = preferences.getBoolean(PreferencesFields.KEY_TRAFFICSTATS_AVAIBLE, true);

            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            // Si no estamos conectados no actualizamos
            if (activeNetwork != null) {
                // Obtenemos el tipo de datos que estamos utilizando
                String typeData = activeNetwork.getTypeName();

                // Lowercased so the equality checks below match the connection type name whatever
                // its case.
                typeData = typeData.toLowerCase(Locale.ROOT);

                // Obtenemos el ultimo tipo de datos que estamos utilizando
                String lastTypeData = preferences.getString(
                        PreferencesFields.KEY_LAST_TYPE_DATA, typeData);

                // Obtenemos si estamos en roaming o no
                boolean roaming = SignalsApplication.isRoaming(context);

                // Any type name other than mobile is counted as wifi; a mobile connection becomes
                // mobileroaming when the roaming check is true.
                if (typeData.equals("mobile") && !roaming) {
                    typeData = "mobile";
                } else if (typeData.equals("mobile") && roaming) {
                    typeData = "mobileroaming";
                } else {
                    typeData = "wifi";
                }

                // The current type is saved here, but lastTypeData still holds the value saved by
                // the previous pass, or the current type on the first pass. New snapshots and the
                // byte increment accumulated below are filed under that previous type.
                preferences.edit()
                        .putString(PreferencesFields.KEY_LAST_TYPE_DATA, typeData)
                        .commit();

                // Obtenemos el paquete manager
                PackageManager pm = context.getPackageManager();

                // Obtenemos una lista con los UID de las aplicaciones instaladas
                String[] children = new File(PROC_UID_STAT).list();

                // Aquí se almacenaran los uid => app id
                SparseArray<Long> apps = new SparseArray<>();

                // Scratch variables reused across all loops of the pass.
                int uid;
                ApplicationInfo applicationInfo;
                String[] packages;
                long idApp;

                AppdatalistRepository appdatalistRepository =
                        new AppdatalistRepository(context);
                // list() gives null when the directory is absent or unreadable; then no UID is
                // mapped and both loops below do nothing.
                if (children != null) {
                    // Aplicamos un bucle con todos los uid de las aplicaciones instaladas
                    for (String child : children) {
                        // Obtenemos el UID
                        uid = Integer.parseInt(child);

                        // Con el paquete manager obtenemos el package que nos interesa obtener
                        packages = pm.getPackagesForUid(uid);

                        // Si el package no es null creamos la aplicacion en la base de datos
                        if (packages != null) {
                            // Obtenemos los datos de la aplicacion
                            Appdatalist appdatalist = appdatalistRepository.getAppByName(packages[0]);

                            // Only packages[0] is used, so several packages sharing a UID are
                            // recorded under the first one. Any exception in this block skips only
                            // the current UID: it is not added to apps and so gets no snapshot and
                            // no accumulation on this pass.
                            try {
                                if (appdatalist != null) {
                                    // Cuando el UID es reutilizado por una nueva aplicacion,
                                    // solo hay que cambiar el UID de la aplicacion usando
                                    // el UID eliminado. La identificacion de la aplicacion
                                    // sera la misma y por tanto los datos totales tambien.
                                    appdatalist.setUid(uid);
                                    // An already known package is moved to the UID it has now,
                                    // keeping its row id and so its accumulated totals.
                                    appdatalistRepository.update(appdatalist);
                                } else {
                                    // A package not yet stored may still match an existing row by
                                    // UID; that row is then reused unchanged, with its stored
                                    // package name.
                                    appdatalist = appdatalistRepository.getAppByUid(uid);
                                    if (appdatalist == null){
                                        try {
                                            // Obtenemos los datos de la aplicacion
                                            applicationInfo = pm.getApplicationInfo(
                                                    packages[0], 0);

                                            // A new row starts with all three totals at zero; its
                                            // id is left null so that the insert generates one.
                                            appdatalist = new Appdatalist();
                                            appdatalist.setId(null);
                                            appdatalist.setUid(uid);
                                            appdatalist.setPackagename(packages[0]);
                                            appdatalist.setName(pm.getApplicationLabel(applicationInfo).toString());
                                            appdatalist.setTotalmobile(0L);
                                            appdatalist.setTotalmobileroaming(0L);
                                            appdatalist.setTotalwifi(0L);

                                            // insert returns the generated id, which is set back
                                            // on the object so that the map below links the UID to
                                            // the new row.
                                            idApp = appdatalistRepository.insert(appdatalist);
                                            appdatalist.setId(idApp);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Relacionamos el id => uid
                                apps.put(uid, appdatalist.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                Applatestdataregister newlatestRegister = new Applatestdataregister();
                ApplatestdataRepository applatestdatarepository = new ApplatestdataRepository(context);
                // Obtenemos toda la informacion de todas las aplicaciones y la
                // almacenamos en la base de datos
                for (int i = apps.size() - 1; i >= 0; i--) {
                    // Obtenemos el UID
                    uid = apps.keyAt(i);
                    // Obtenemos los datos de la aplicacion
                    idApp = apps.get(uid);
                    // Si todavia no existe el UID lo insertamos en la base de datos
                    if (applatestdatarepository.getApplicationLatestDataRegistry(idApp) == null){
                            // Gives a first-seen app a snapshot with zero counters, stamped with
                            // the previous pass's type and the current hour, so that the update at
                            // the end of the next loop has a row to work on.
                            newlatestRegister = new Applatestdataregister();
                            newlatestRegister.setType(lastTypeData);
                            newlatestRegister.setTransmit(0L);
                            newlatestRegister.setReceived(0L);
                            newlatestRegister.setDate(getDataDateFormat());
                            newlatestRegister.setAppid(idApp);
                            applatestdatarepository.insert(newlatestRegister);
                    }
                }

                long transmit;
                long received;

                long totalTransmit;
                long totalReceived;

                Applatestdataregister latestRegister;

                // SparseArray keeps its keys sorted, so both loops visit UIDs from the highest
                // down to the lowest.
                for (int i = apps.size() - 1; i >= 0; i--) {
                    // Obtenemos el UID
                    uid = apps.keyAt(i);
                    // Obtenemos el id de la aplicacion
                    idApp = apps.get(uid);

                    // Obtenemos los bytes trasmitidos
                    totalTransmit = getTxBytesUID(uid, TrafficStatsStatus);
                    // Obtenemos los bytes recibidos
                    totalReceived = getRxBytesUID(uid, TrafficStatsStatus);

                    // A system UID total below 1 byte is taken to mean that TrafficStats gives no
                    // per-UID data. The switch applies only to UIDs read after it in this pass,
                    // which are the lower ones, and to every later pass through the preference.
                    if (uid == android.os.Process.SYSTEM_UID && (totalTransmit+totalReceived) < 1) {
                        TrafficStatsStatus = false;
                        preferences.edit().putBoolean(PreferencesFields.KEY_TRAFFICSTATS_AVAIBLE, false).commit();
                    }


                    // Utilizamos el total total de datos transmitidos menos el ultimo registro y
                    // totalReceived datos recibidos menos el ultimo registro para obtener el total de datos
                    transmit = totalTransmit - applatestdatarepository.totalDataCountTransmit(idApp);
                    // Increments are the current cumulative counters minus what the repository
                    // reports for the app's stored snapshot.
                    received = totalReceived - applatestdatarepository.totalDataCountReceived(idApp);

                    // A negative difference means the counter is now below the snapshot, so the
                    // whole current value is counted instead; for example a snapshot of 9000 and a
                    // counter of 1200 gives -7800, which is replaced by 1200.
                    if (transmit < 0 || received < 0) {
                        transmit = totalTransmit;
                        received = totalReceived;
                    }

                    // Si transmit y totalReceived son 0 no registramos nada
                    if (transmit != 0 || received != 0) {
                        // Only nonzero increments are logged and added to the app totals.
                        Log.i("debug APPID:"+idApp+" tr:"+transmit+" re:"+received);
                        // Acumulamos lo datos con el total de la aplicacion
                        acumulateByApp(appdatalistRepository,  idApp, lastTypeData, roaming, received, transmit);
                    }

                    // The snapshot always stores the raw counters, not the increment, and is
                    // stamped with the current hour and the current type, so the next pass
                    // computes its difference against these values.
                    latestRegister = applatestdatarepository.getApplicationLatestDataRegistry(idApp);
                    latestRegister.setTransmit(totalTransmit);
                    latestRegister.setReceived(totalReceived);
                    latestRegister.setDate(getDataDateFormat());
                    latestRegister.setType(typeData);
                    applatestdatarepository.update(latestRegister);

                }

                // Saves the current type again at the end of the pass.
                preferences.edit().putString(PreferencesFields.KEY_LAST_TYPE_DATA, typeData)
                        .commit();
                apps.clear();
                Log.i("AsyncTask AppMonitor()->ends");
            }
        }
    }



    /**
     * Adds received plus transmit to one of the app row's three totals. A type starting with
     * mobile goes to the roaming total when the roaming flag passed in is true, or else to the
     * mobile total. The type wifi goes to the wifi total, and a type matching neither leaves the
     * totals unchanged but still writes the row. For example type mobile, not roaming, 300 plus
     * 700 bytes on a stored 4000 gives 5000.
     */
    private synchronized void acumulateByApp(
            AppdatalistRepository appdatalistRepository, long appId,
            String type, boolean roaming, long received, long transmit) {
        long latestTotal;
        long total;
        // Obtenemos los datos de la aplicacion
        Appdatalist appdatalist = appdatalistRepository.getAppById(appId);
        if (appdatalist != null){
            // Obtenemos el total de datos consumidos
            total = received + transmit;
            if (total != 0) {
                // Comprobamos si el tipo de dato es movil
                if (type.startsWith("mobile")) {
                    // Obtenemos si somos usuarios en roaming o no
                    if (roaming) {
                        // Obtenemos el ultimo total para trabajar con el
                        latestTotal = appdatalist.getTotalmobileroaming();

                        // Obtenemos el total de datos acumulados
                        total = total + latestTotal;

                        // Actualizamos el total de datos movil en roaming
                        appdatalist.setTotalmobileroaming(total);
                    } else {
                        // Obtenemos el ultimo total para trabajar con el
                        latestTotal = appdatalist.getTotalmobile();

                        // Obtenemos el total de datos acumulados
                        total = total + latestTotal;

                        // Actualizamos el total de datos movil
                        appdatalist.setTotalmobile(total);
                    }
                    // Comprobamos si el tipo de dato es wifi
                } else if (type.equals("wifi")) {
                    // Obtenemos el ultimo total para trabajar con el
                    latestTotal = appdatalist.getTotalwifi();

                    // Obtenemos el total de datos acumulados
                    total = total + latestTotal;

                    // Actualizamos el total de datos wifi
                    appdatalist.setTotalwifi(total);
                }
                appdatalistRepository.update(appdatalist);
            }
        }
    }


    /**
     * Adds the TCP and UDP counters; a file that is missing or unreadable adds 0.
     */
    private long getUidRxBytes (int uid){
        return getUidBytesByType(uid, TCP_RCV) + getUidBytesByType(uid, UDP_RCV);
    }

    private long getUidTxBytes (int uid){
        return getUidBytesByType(uid, TCP_SND) + getUidBytesByType(uid, UDP_SND);
    }

    /**
     * Reads the first line of /proc/uid_stat/<uid><type> as a long; any failure, such as a missing
     * file or a line that is not a number, gives 0.
     */
    private long getUidBytesByType (int uid, String type) {
        long bytes = 0;
        RandomAccessFile raf = null;
        try{
            StringBuilder aux = new StringBuilder();
            aux.append(PROC_UID_STAT).append(uid).append(type);
            raf = getFile(aux.toString());
            bytes = Long.valueOf(raf.readLine());
        }catch (Exception e){}finally {
            if(raf != null){
                try{
                    raf.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Returns the first stored snapshot for the type and roaming flag. When there is none, it
     * inserts and returns a zeroed one that has no date and no app id.
     */
    public Applatestdataregister getLatestDataRegistry(boolean roaming, String typeData) {
        ApplatestdataRepository latestdataRepository = new ApplatestdataRepository(context);
        List<Applatestdataregister> latestdataregisterList = latestdataRepository.get(typeData, roaming);
        Applatestdataregister applatestdataregister;

        if (latestdataregisterList.isEmpty()) {
            applatestdataregister = new Applatestdataregister();
            applatestdataregister.setType(typeData);
            applatestdataregister.setReceived(0L);
            applatestdataregister.setTransmit(0L);
            latestdataRepository.insert(applatestdataregister);
        } else {
            applatestdataregister = latestdataregisterList.get(0);
        }
        return applatestdataregister;
    }

    /**
     * Gives true as soon as any address is not loopback; an empty enumeration gives false.
     */
    private boolean isActiveIp(Enumeration<InetAddress> enumIpAddr) {
        while(enumIpAddr.hasMoreElements()) {
            InetAddress inetAddress = enumIpAddr.nextElement();
            if (!inetAddress.isLoopbackAddress()){
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only day-of-year numbers and ignores the year, so on 1 January the check is 0 ==
     * 365 or 366 and gives false for 31 December.
     */
    private boolean isJustBeforeDay(long date) {
        DateTime dateJustBeforeDay = new DateTime();
        DateTime dateToday = new DateTime();

        dateJustBeforeDay = dateJustBeforeDay.withMillis(date);

        return dateToday.getDayOfYear() - 1 == dateJustBeforeDay.getDayOfYear();
    }

    /**
     * Compares only hour-of-day numbers, so during hour 0 the check is -1 == 23 and gives false.
     */
    private boolean isJustBefore(long date) {
        DateTime dateJustBeforeHour = new DateTime();
        DateTime dateToday = new DateTime();

        dateJustBeforeHour = dateJustBeforeHour.withMillis(date);

        return dateToday.getHourOfDay() - 1 == dateJustBeforeHour.getHourOfDay();
    }

    /**
     * Truncates the current local time to the start of its hour; for example 14:37:12.500 becomes
     * the millis of 14:00:00.000.
     */
    private long getDataDateFormat() {
        DateTime dateTime = new DateTime();
        dateTime = dateTime.withTime(dateTime.getHourOfDay(), 0, 0, 0);

        return dateTime.getMillis();
    }

    /**
     * Reads the first line of the interface's carrier file and gives false when the file is
     * missing or empty.
     */
    private boolean isUp(String interf) {
        StringBuilder aux= new StringBuilder();
        aux.append(SYS_CLASS_NET).append(interf).append(CARRIER);
        try {
            FileInputStream fstream = new FileInputStream(aux.toString());
            Scanner scanner = new Scanner(fstream, "UTF-8");

            if (scanner.hasNextLine()) {
                String active = scanner.nextLine();
                scanner.close();
                // '1' means the carrier is up; any other value means disconnected
                return active.equals("1");
            }
        } catch (FileNotFoundException e) {e.printStackTrace();}
        return false;
    }

    /**
     * An interface counts as wireless when /sys/class/net/<interf>/wireless is a directory or when
     * its name is in WIFI_INTERFACES.
     */
    private boolean isWireless(String interf){
        StringBuilder aux = new StringBuilder();
        aux.append(SYS_CLASS_NET).append(interf).append(WIRELESS);
        File dir = new File(aux.toString());
        boolean isDirectory = dir.isDirectory();
        if (isDirectory) {
            return isDirectory;
        }

        // Fall back to the list of known wireless interface names
        return Arrays.asList(WIFI_INTERFACES).contains(interf);
    }

    /**
     * Gives true when the stored time falls in another year or day, or in an earlier hour of the
     * same day. Stored 09:50 with the clock at 10:05 gives true; stored 10:01 with the clock at
     * 10:59 gives false.
     */
    private boolean isNewPeriod(long date) {
        DateTime dtClock = new DateTime();
        DateTime dtLatest = new DateTime();

        boolean newPeriod = false;

        dtLatest = dtLatest.withMillis(date);

        if (dtClock.getYear() != dtLatest.getYear()) {
            newPeriod = true;
        } else {
            if (dtClock.getDayOfYear() != dtLatest.getDayOfYear()) {
                newPeriod = true;
            } else {
                if (dtClock.getHourOfDay() > dtLatest.getHourOfDay()) {
                    newPeriod = true;
                }
            }
        }

        return newPeriod;
    }

    /**
     * Same as isNewPeriod but by calendar day only, so two times in different hours of the same
     * day give false.
     */
    private boolean isNewPeriodDay(long date) {
        DateTime dtClock = new DateTime();
        DateTime dtLatest = new DateTime();

        boolean newPeriod = false;

        dtLatest = dtLatest.withMillis(date);

        if (dtClock.getYear() != dtLatest.getYear()) {
            newPeriod = true;
        } else {
            if (dtClock.getDayOfYear() != dtLatest.getDayOfYear()) {
                newPeriod = true;
            }
        }

        return newPeriod;
    }

    private long getRxBytes (String interf)throws IOException {
        return readLong(interf,RX_BYTES);
    }

    private long getTxBytes (String interf)throws IOException {
        return readLong(interf,TX_BYTES);
    }

    private RandomAccessFile getFile(String filename)throws IOException {
        File f = new File(filename);
        return new RandomAccessFile(f, "r");
    }

    private long readLong(String interf,String file) {
        RandomAccessFile raf = null;
        long bytes = 0;
        try{
            StringBuilder aux = new StringBuilder();
            aux.append(SYS_CLASS_NET).append(interf).append(file);
            raf = getFile(aux.toString());
            bytes = Long.valueOf(raf.readLine());
        }catch (Exception e) {}finally{
            if(raf != null){
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Uses the TrafficStats counter when the flag is set, otherwise the summed TCP and UDP
     * uid_stat files.
     */
    private long getTxBytesUID(int uid, boolean useTrafficStats) {
        long tx;
        if (useTrafficStats) {
            tx = TrafficStats.getUidTxBytes(uid);
        } else {
            tx = getUidTxBytes(uid);
        }
        return tx;
    }

    private long getRxBytesUID(int uid, boolean useTrafficStats) {
        long rx;
        if (useTrafficStats) {
            rx = TrafficStats.getUidRxBytes(uid);
        } else {
            rx = getUidRxBytes(uid);
        }
        return rx;
    }
}
