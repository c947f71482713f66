/*
 * Android application class that, at startup, snapshots per-app network byte counters into the
 * local database once after setup, registers the install with a web service until it gets HTTP
 * 201, and trims stored call and SMS records. Per-app counts come from TrafficStats or, when it
 * reports nothing for the system UID, from the /proc/uid_stat files. Each snapshot is tagged with
 * the current network kind (mobile, mobileroaming or wifi), chosen with help from isRoaming.
 * Default shared preferences carry the state between calls: billing date, last data type,
 * TrafficStats availability and sign-in flag. The Play Games wrappers need mHelper to be set
 * before they are called.
 */
package com.veldato.signals;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;
import com.veldato.signals.database.greendao.Appdatalist;
import com.veldato.signals.database.greendao.Applatestdataregister;
import com.veldato.signals.database.greendao.DaoMaster;
import com.veldato.signals.database.greendao.DaoSession;
import com.veldato.signals.database.repository.AppdatalistRepository;
import com.veldato.signals.database.repository.ApplatestdataRepository;
import com.veldato.signals.database.repository.CallRepository;
import com.veldato.signals.database.repository.SmsRepository;
import com.veldato.signals.platform.privates.WsseToken;
import com.veldato.signals.platform.publics.WebServicesBASE;
import com.veldato.signals.resources.Log;
import com.veldato.signals.services.DataCounterService;
import com.veldato.signals.services.ObserversLauncherService;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Extends Application and receives Play Games sign-in results through onSignInSucceeded and
 * onSignInFailed.
 */
public class SignalsApplication extends Application  implements GameHelper.GameHelperListener {

    /** SQL **/
    DaoMaster daoMaster;
    /**
     * Created lazily by getDaoSession; each call to initGreenDaoSession replaces it, the master
     * and db.
     */
    DaoSession daoSession;
    SQLiteDatabase db;

    /** Identification web services **/
    public static WsseToken wsseToken;
    
	/** TrafficStat **/
    static final String PROC_UID_STAT = "/proc/uid_stat/";
    /**
     * Appended after "/proc/uid_stat/<uid>"; each file holds one decimal byte count, and TCP and
     * UDP are summed per direction.
     */
    static final String UDP_RCV = "/udp_rcv";
    static final String TCP_RCV = "/tcp_rcv";
    static final String UDP_SND = "/udp_snd";
    static final String TCP_SND = "/tcp_snd";
    
	/** Measure **/
	public static int lastDbm;

    // Records directory name
    public static final String INRETEL_RECORDS_DIRECTORY_NAME = "Inretel";

    // Speedtest url
    public static final String SPEEDTEST_URL = "http://speedtest.example/TestVelocidad/index.html";
    // Speedtest benchmark url
    public static final String SPEEDTEST_BENCHMARK_URL = "http://speedtest.example/TestVelocidad/initialTest.html";

    /**
     * Upper bound kept by borrarLlamadas on each start; borrarSMS uses MAX_NUM_SMS the same way.
     */
    static final int MAX_NUM_CALLS = 300;
    static final int MAX_NUM_SMS = 300;

    /** Google Play Games **/
    public static GameHelper mHelper;
    /**
     * Holds 1, the value of CLIENT_GAMES, which is a compile-time constant, so declaring it after
     * this line is fine.
     */
    public static int mRequestedClients = SignalsApplication.CLIENT_GAMES;
    public static final int CLIENT_GAMES = 1;
    /**
     * Null until the end of onCreate, when it is set to this application instance.
     */
    public static GameHelper.GameHelperListener helperListener;

    @Override
    public void onCreate() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Se comprueba si el usuario ha realizado la configuración inicial
        boolean configured = prefs.getBoolean(PreferencesFields.KEY_CONFIGURED, false);
        boolean firstJoin = prefs.getBoolean(PreferencesFields.KEY_FIRST_JOIN, true);
        // The snapshot runs only on the first start after setup is done; the flag is cleared after
        // initNetworkStats returns, so an exception inside it leaves the snapshot to run again on
        // the next start.
        if(firstJoin && configured) {
            SharedPreferences.Editor editor = prefs.edit();
            initNetworkStats(getApplicationContext());
            editor.putBoolean(PreferencesFields.KEY_FIRST_JOIN, false).commit();
        }
        boolean platformRegister = prefs.getBoolean(PreferencesFields.KEY_PLATFORM_REGISTER, true);
        // KEY_PLATFORM_REGISTER defaults to true, so registration is tried on every configured
        // start until a post succeeds.
        if(platformRegister && configured) {
            final SharedPreferences.Editor finalEditor = prefs.edit();
            // The network call runs on a background thread; onPostExecute runs on the main thread,
            // and only there is the flag written.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                int code;

                @Override
                protected Void doInBackground(Void... voidings) {

                    WebServicesBASE b = new WebServicesBASE(getApplicationContext());
                    code = b.postApp();

                    return null;
                }

                @Override
                protected void onPostExecute(Void nothing) {
                    super.onPostExecute(nothing);

                    // Only 201 Created clears the flag; any other code, including 200, leaves it
                    // set for the next start.
                    if(code == HttpURLConnection.HTTP_CREATED)
                        finalEditor.putBoolean(PreferencesFields.KEY_PLATFORM_REGISTER, false).commit();
                }
            };

            task.execute();

        }


        // Both trims run on every start, on the main thread, whether or not setup is done.
        borrarLlamadas();
        borrarSMS();

        helperListener = this;
    }

    public static void calculateKeyBillingDate(Context context) {
        // Overwrites KEY_BILLING_DATE each time; initNetworkStats calls it on every snapshot.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        DateTime d = new DateTime();
        int billingDay = prefs.getInt(PreferencesFields.KEY_BILLING_DAY, 1);

        // Billing day still ahead this month: use it this month. Otherwise use next month. For
        // example, on the 10th, billing day 15 gives the 15th of this month, while billing day 10
        // or 5 gives the 10th or 5th of next month. A day past the month's end counts as the
        // month's last day, so day 31 on 30 April gives 31 May.
        if(Utils.billingDayIn(d, billingDay).getDayOfMonth() > d.getDayOfMonth()) {
            d = Utils.billingDayIn(d, billingDay);
        }else {
            d = Utils.billingDayIn(d.plusMonths(1), billingDay);
        }
        // Stored as midnight of the chosen day in the default time zone, as epoch milliseconds.
        prefs.edit().putLong(PreferencesFields.KEY_BILLING_DATE,d.withTimeAtStartOfDay().getMillis()).commit();
    }

    /**
     * Keeps at most MAX_NUM_CALLS calls and removes those older than three months.
     */
    private void borrarLlamadas() {
        CallRepository callRepository = new CallRepository(this);
        DateTime d = new DateTime();

        // Example: 350 stored calls give 50 to delete; 300 or fewer give zero or less, so nothing
        // is removed by count. The date pass runs in both cases.
        long numLlamadas = callRepository.count() - MAX_NUM_CALLS;
        if(numLlamadas > 0) {
            callRepository.delete_byNumber((int) numLlamadas);
        }
        callRepository.delete_byDate(d.minusMonths(3).getMillis());
    }

    /**
     * Keeps at most MAX_NUM_SMS messages and removes those older than three months.
     */
    private void borrarSMS() {
        SmsRepository smsRepository = new SmsRepository(this);
        DateTime d = new DateTime();

        // Same rule as borrarLlamadas, but the count is cast to int before subtracting.
        int numSms = (int) smsRepository.count() - MAX_NUM_SMS;
        if(numSms > 0) {
            smsRepository.delete_byNumber(numSms);
        }
        smsRepository.delete_byDate(d.minusMonths(3).getMillis());
    }

    /**
     * Get GreenDao session
     *
     * @return daoSession from Application
     */
    public DaoSession getDaoSession(){
        // Not synchronized; two threads that arrive here together can each open a session.
        if(daoSession==null){
            initGreenDaoSession();
        }
        return daoSession;
    }

    public void initGreenDaoSession(){
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes,
        // so stored rows do not survive a schema upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), PreferencesFields.KEY_DATABASE, null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }


    public static int initNetworkStats(Context context) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Primero cargamos el tipo de datos y el billing dates
		
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, only the billing date below is refreshed and nothing is
        // recorded.
        NetworkInfo net = cm.getActiveNetworkInfo();

        // Generamos la clave de la fecha para que se genere dicha clave si no existe
        calculateKeyBillingDate(context);
		DateTime d = null;
		
		if(net != null) {

            // Cargamos la fecha
            long time = prefs.getLong(PreferencesFields.KEY_BILLING_DATE, 0);

            if(time!=0){
                d = new DateTime(time);
            }else{
                d = new DateTime();
            }
            // Rounded down to the hour; a stored 0 falls back to the current hour instead.
            d = d.withTime(d.getHourOfDay(), 0, 0, 0);


            long billingDate = d.getMillis();
			// getTypeName gives names such as "MOBILE" or "WIFI"; Locale.ROOT keeps lower-casing
			// free of locale-specific rules.
			String dataNet = net.getTypeName().toLowerCase(Locale.ROOT);
			
			if(dataNet == null) {
				dataNet = "mobile";
			}
			
			boolean roaming = isRoaming(context);
			
			// Any type that is not "mobile", such as "ethernet", is counted as "wifi".
			if(dataNet.equals("mobile") && !roaming) {
				dataNet = "mobile";
			} else if(dataNet.equals("mobile") && roaming) {
				dataNet = "mobileroaming";
			} else {
				dataNet = "wifi";
			}

            prefs.edit().putString(PreferencesFields.KEY_LAST_TYPE_DATA, dataNet).commit();
			
			// UID  y Nombre de las aplicaciones
			PackageManager pm = context.getPackageManager();
			// One entry per UID the kernel tracks; list returns null when the directory is absent,
			// and then no apps are registered.
			String[] uidList = new File(PROC_UID_STAT).list();
			int uid = 0;
			SparseArray<Long> appIds = new SparseArray<>();
			String[] packageNamesForUid;
			ApplicationInfo app;
			
			AppdatalistRepository rep1 = new AppdatalistRepository(context);
			Appdatalist appData;
			Appdatalist appData2;
			long idx;
			
			if (uidList != null) {
				
				for(String uidx : uidList) {
					
					// Entry names are read as decimal UIDs; this parse sits outside the try, so a
					// non-numeric name throws out of the method.
					uid = Integer.parseInt(uidx);
					// UIDs with no package are skipped.
					packageNamesForUid = pm.getPackagesForUid(uid);

                    if(packageNamesForUid != null) {

                        try {

                            appData = rep1.getAppByUid(uid);

                            // Only the first package of a shared UID is named and stored; later
                            // runs find the row by UID and reuse it.
                            if (appData == null) {
                                app = pm.getApplicationInfo(packageNamesForUid[0], 0);

                                appData2 = new Appdatalist();

                                appData2.setUid(uid);
                                appData2.setPackagename(packageNamesForUid[0]);
                                appData2.setName(pm.getApplicationLabel(app).toString());
                                appData2.setTotalmobile(0L);
                                appData2.setTotalmobileroaming(0L);
                                appData2.setTotalwifi(0L);

                                idx = rep1.insert(appData2);

                                appData2.setId(idx);
                                appData = appData2;

                                Log.i(" - Nuevo appdatalist " + appData.getName());
                            }

                            // Maps each UID to its database row id, which the loop below uses as
                            // the app id for traffic registers.
                            appIds.put(uid, appData.getId());

                        } catch (Exception e) {
                            // A failure here, such as a package removed between the two
                            // PackageManager calls, skips only that UID.
                            e.printStackTrace();
                        }
                    }
				}
			}

            // TrafficStats is treated as unusable when the system UID reports zero bytes both
            // ways, or the calls are unsupported (-1). The per-UID files under /proc/uid_stat are
            // then read instead. The result is stored so other code can make the same choice.
            boolean TrafficStatsStatus = true; //We'll check if TrafficStats works
            try {
                long TxBytesTest = TrafficStats.getUidTxBytes(android.os.Process.SYSTEM_UID);
                long RxBytesTest = TrafficStats.getUidRxBytes(android.os.Process.SYSTEM_UID);
                if(TxBytesTest<=0 && RxBytesTest <=0){
                    TrafficStatsStatus = false;
                }else{
                    TrafficStatsStatus = true;
                }
                prefs.edit().putBoolean(PreferencesFields.KEY_TRAFFICSTATS_AVAIBLE,TrafficStatsStatus).commit();
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // Borrar todos los FETCH de aplicaciones
			
			ArrayList<Applatestdataregister> insertapplatestdataregisters = new ArrayList<>();
			ApplatestdataRepository applatestdatarepository = new ApplatestdataRepository(context);
			Applatestdataregister latestRegister = null;
			
			if(applatestdatarepository != null) {
				
				// BORRAR FETCH
				applatestdatarepository.deleteAll();

                // SparseArray keeps keys sorted, so this walks from the highest UID to the lowest.
                for(int i = appIds.size()-1; i >= 0; i--){

                    try {
                        uid = appIds.keyAt(i);
                        idx = appIds.get(uid);

                        // Runs after deleteAll; a register is built only when this lookup finds
                        // none for the app id.
                        latestRegister = applatestdatarepository.getApplicationLatestDataRegistry(idx);

                        if (latestRegister == null) {

                            latestRegister = new Applatestdataregister();

                            latestRegister.setType(dataNet);
                            // Stores cumulative counter values, not deltas; with TrafficStats, an
                            // unsupported UID gives -1, which is stored as is.
                            latestRegister.setTransmit(getTxBytesUID(uid, TrafficStatsStatus));
                            latestRegister.setReceived(getRxBytesUID(uid, TrafficStatsStatus));
                            // Each register gets the current time rounded down to the hour.
                            latestRegister.setDate(getDataDateFormat());
                            latestRegister.setAppid(idx);

                            insertapplatestdataregisters.add(latestRegister);

                        }

                    } catch (Exception e) {
                        Log.i("Error while loading appdatainfo");
                    }

                }

			    // New registers are handed over together after the loop instead of one insert per
			    // app.
			    applatestdatarepository.proccessInsertInTx(insertapplatestdataregisters);
				
			}
			
			insertapplatestdataregisters.clear();
			appIds.clear();
		}
		
		// Always 0, so callers get no status from the return value.
		return 0;
	}

    public static boolean isRoaming(Context context) {
		
		boolean roaming = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		boolean mvno = prefs.getBoolean("mvno", false);


		
		// When the "mvno" preference is false or missing, the radio's roaming flag alone decides.
		if(mvno) {
			
			// We get the operator which has been configured
			String operator = prefs.getString(PreferencesFields.KEY_OPERATOR, "0");
			String simCountryIso = tel.getSimCountryIso();
			String networkCountryIso = tel.getNetworkCountryIso();
			
			// Move app
			boolean moveApp = false;
			
			// For these four configured operator codes, the radio's roaming flag is used directly.
			if(operator.equals("21401") 
				|| operator.equals("21403")
				|| operator.equals("21404")
				|| operator.equals("21407")) {
				
				// Move app
				moveApp = true;
			}
			
			if(moveApp) {
				roaming = tel.isNetworkRoaming();
			} else {
				
				// Check if the Sim operator and the network operator is the same country. 
				if(simCountryIso != null 
					&& networkCountryIso != null 
					&& simCountryIso.length() == 2 
					&& networkCountryIso.length() == 2 
					&& simCountryIso.equals(networkCountryIso)) {
					// Not roaming
				} else {
					
					// Example: SIM "es" and network "es" count as not roaming even if the radio
					// says roaming; SIM "es" with network "fr", or a missing or non-two-letter ISO
					// code, defers to isNetworkRoaming.
					if(tel.isNetworkRoaming()) {
						roaming = true;
					}
				}
			}
		} else {
			
			roaming = tel.isNetworkRoaming();
		}
		
		return roaming;
	}
	
	public static boolean isDataServiceRunning(Context context) {

		if(context != null) {

			// Locks on the given context object, as isObserversLauncherServiceRunning does, so
			// both checks on one context run one at a time.
			synchronized(context) {

		        ActivityManager manager = null;

                try {
                    manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                }catch (NullPointerException e){}

		        if(manager != null) {

                    try {

                        // On newer Android versions getRunningServices returns only the caller's
                        // own services; also matching the package name keeps only this app's
                        // service.
                        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                            if (DataCounterService.class.getName().equals(service.service.getClassName()) && service.service.getPackageName().equals(context.getPackageName())) {
                                return true;
                            }
                        }

                    }catch (NullPointerException e) { e.printStackTrace();}


		        }
			}
		}

		// A null context, no ActivityManager or no matching service all end here.
		return false;
	}

    /**
     * Same scan as isDataServiceRunning, but matching ObserversLauncherService.
     */
    public static boolean isObserversLauncherServiceRunning(Context context) {

        if(context != null) {

            synchronized(context) {

                ActivityManager manager = null;

                try {
                    manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                }catch (NullPointerException e){}

                if(manager != null) {

                    try {

                        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                            if (ObserversLauncherService.class.getName().equals(service.service.getClassName()) && service.service.getPackageName().equals(context.getPackageName())) {
                                return true;
                            }
                        }

                    }catch (NullPointerException e) { e.printStackTrace();}


                }
            }
        }

        return false;
    }






	
	public static void setDbm(int dBm) {
    	
    	// Overwrites the shared static with no range check.
    	lastDbm = dBm;
    }
	
	/**
	 * @param uid App uid
	 * @return RX bytes for given uid or 0 in case exception occur
	 */
	private static long getUidRxBytesInFile(int uid) {
		
		// Each half is 0 when its file is missing or unreadable, so a UID with only TCP traffic
		// still reports its TCP count.
		long a = getUidBytesByType(uid, UDP_RCV);
		long b = getUidBytesByType(uid, TCP_RCV);
				
		return (a + b);
	}
	
	/**
	 * @param uid App uid
	 * @return TX bytes for given uid or 0 in case exception occur
	 */
	private static long getUidTxBytesInFile(int uid) {
		
		long a = getUidBytesByType(uid, UDP_SND);
		long b = getUidBytesByType(uid, TCP_SND);
		
		return (a + b);
	}
	
	private static long getUidBytesByType(int uid, String type) {
		
		StringBuilder path = new StringBuilder();
		// Example: uid 10057 with TCP_RCV gives "/proc/uid_stat/10057/tcp_rcv".
		path.append(PROC_UID_STAT).append(uid).append(type);
		RandomAccessFile file = null;
		long bytes = 0; 
		
		try {
			
			file = getFile(path.toString());
			// Only the first line is read; an empty file gives null, the parse then throws, and
			// bytes stays 0.
			bytes = Long.valueOf(file.readLine());
		} catch (Exception e) {
			// Missing or unreadable file counts as 0 bytes
		} finally {
			
			if(file != null) {
				
				try {
					// Closed in finally, so the handle is released even when the parse fails.
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bytes;
	}
	
	private static long getTxBytesUID(int uid, boolean TrafficStatsStatus) {
		
		long bytes;

        // The flag comes from the TrafficStats availability test in initNetworkStats.
        if(TrafficStatsStatus){
            bytes = TrafficStats.getUidTxBytes(uid);
        }
        else{
            bytes = getUidTxBytesInFile(uid);
        }
		
		return bytes;
	}
	
	private static long getRxBytesUID(int uid, boolean TrafficStatsStatus) {
		
		long bytes = 0;
		
		// Same source choice as getTxBytesUID.
		if(TrafficStatsStatus){
            bytes = TrafficStats.getUidRxBytes(uid);
		}
		else{
            bytes = getUidRxBytesInFile(uid);
                    }
		
		return bytes;
	}
	
	private static long getDataDateFormat() {
		
		DateTime d = new DateTime();
		// Example: 14:37:12.500 becomes 14:00:00.000 on the same day, in the default time zone.
		d = d.withTime(d.getHourOfDay(), 0, 0, 0);
		
		return d.getMillis();
	}
	
	/**
	 * Opens the given path and returns the RandomAccessFile.
	 * 
	 * @param path the full file path
	 * @return the RandomAccessFile object
	 * @throws IOException
	 */
	private static RandomAccessFile getFile(String path) throws IOException {
		File file = new File(path);
		// Opened read-only; an absent path throws FileNotFoundException, which getUidBytesByType
		// turns into 0.
		return new RandomAccessFile(file, "r");
	}

    /**
     * A failed sign-in changes no preference and sends no broadcast.
     */
    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        // Only set to true here; nothing in this class clears it.
        editor.putBoolean(PreferencesFields.KEY_GOOGLE_PLAY_SIGNED, true).commit();

        // Notifies connection
        Intent intent = new Intent();
        // A plain action string with no extras or target package, so any receiver registered for
        // it gets the broadcast.
        intent.setAction("ACTION_GOOGLE_PLAY_LOGIN");
        sendBroadcast(intent);
    }

    /**
     * True if signed in.
     * @return whether the user is signed in to Play Services
     */
    public static boolean isSignedIn(){return mHelper.isSignedIn();}

    /**
     * Start signIn to Play Services.
     */
    public static void beginUserInitiatedSignIn(){mHelper.beginUserInitiatedSignIn();}

    /**
     * GoogleApiClient getter
     * @return the helper's GoogleApiClient
     */
    public static GoogleApiClient getApiClient(){return mHelper.getApiClient();}


    public static String getImei(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId is called twice, and a null result becomes "0".
        String imei = tel.getDeviceId() == null ? "0" : tel.getDeviceId();

        //Emulator
        if(Build.MODEL.contains("sdk") || Build.MODEL.contains("SDK")) {
            // When the model name contains "sdk" or "SDK", the id becomes ten zeros plus the
            // stored "passwd" value; with the default this gives "000000000000000".
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String passwd = prefs.getString("passwd", "00000");
            imei = "0000000000" + passwd;
        }

        return imei;
    }

    public static String getMccMnc(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returned unchanged; getNetworkOperator gives the MCC and MNC digits of the registered
        // network, or an empty string when none is registered.
        String mccmnc = tel.getNetworkOperator();

        return mccmnc;
    }

    public static String getCountry(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tel.getSimCountryIso() == null ? "" : tel.getSimCountryIso();

        // Debug builds always report "es", whatever the SIM says.
        if(BuildConfig.BUILD_TYPE.equals("debug"))
            country = "es";

        if(country.equals("")) {
            //If it's not inserted the country, we get the countryIso value
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Only reached when there is no SIM country; it uses the stored country, or "us" when
            // none is stored.
            country = prefs.getString(PreferencesFields.KEY_COUNTRY_ISO, "us");

        }

        return country;

    }

}
