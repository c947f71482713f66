/*
 * Gives one unit of work its own set of the ten DAOs. The constructor clones each DaoConfig that
 * DaoMaster collected and sets the requested identity scope on the clone. It then builds each DAO
 * on its clone and registers it under its entity class for the base class's generic entity
 * operations. clear empties those per-session caches, and the getters return the DAOs built once
 * in the constructor.
 */
package com.veldato.signals.database.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding the DAOs of this schema.
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These configs belong to this session alone, because they are clones, so their identity
     * scopes are not shared with other sessions.
     */
    private final DaoConfig antennaDaoConfig;
    private final DaoConfig wifiDaoConfig;
    private final DaoConfig signalhistoryDaoConfig;
    private final DaoConfig callDaoConfig;
    private final DaoConfig smsDaoConfig;
    private final DaoConfig appdatalistDaoConfig;
    private final DaoConfig applatestdataregisterDaoConfig;
    private final DaoConfig speedtesthistoryDaoConfig;
    private final DaoConfig benchmarkDaoConfig;
    private final DaoConfig roamingDaoConfig;

    /**
     * Each DAO is created once per session and shared by every caller of its getter.
     */
    private final AntennaDao antennaDao;
    private final WifiDao wifiDao;
    private final SignalhistoryDao signalhistoryDao;
    private final CallDao callDao;
    private final SmsDao smsDao;
    private final AppdatalistDao appdatalistDao;
    private final ApplatestdataregisterDao applatestdataregisterDao;
    private final SpeedtesthistoryDao speedtesthistoryDao;
    private final BenchmarkDao benchmarkDao;
    private final RoamingDao roamingDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps the database handle that all the DAOs below run against.
        super(db);

        // Cloning keeps the identity scope set next from touching DaoMaster's shared config. The
        // lookup needs the DAO class to have been registered in DaoMaster, or get returns null and
        // this line throws.
        antennaDaoConfig = daoConfigMap.get(AntennaDao.class).clone();
        antennaDaoConfig.initIdentityScope(type);

        wifiDaoConfig = daoConfigMap.get(WifiDao.class).clone();
        wifiDaoConfig.initIdentityScope(type);

        signalhistoryDaoConfig = daoConfigMap.get(SignalhistoryDao.class).clone();
        signalhistoryDaoConfig.initIdentityScope(type);

        callDaoConfig = daoConfigMap.get(CallDao.class).clone();
        callDaoConfig.initIdentityScope(type);

        smsDaoConfig = daoConfigMap.get(SmsDao.class).clone();
        smsDaoConfig.initIdentityScope(type);

        appdatalistDaoConfig = daoConfigMap.get(AppdatalistDao.class).clone();
        appdatalistDaoConfig.initIdentityScope(type);

        applatestdataregisterDaoConfig = daoConfigMap.get(ApplatestdataregisterDao.class).clone();
        applatestdataregisterDaoConfig.initIdentityScope(type);

        speedtesthistoryDaoConfig = daoConfigMap.get(SpeedtesthistoryDao.class).clone();
        speedtesthistoryDaoConfig.initIdentityScope(type);

        benchmarkDaoConfig = daoConfigMap.get(BenchmarkDao.class).clone();
        benchmarkDaoConfig.initIdentityScope(type);

        roamingDaoConfig = daoConfigMap.get(RoamingDao.class).clone();
        roamingDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is ready, because each constructor takes its
        // config, and `this` links the DAO back to the session.
        antennaDao = new AntennaDao(antennaDaoConfig, this);
        wifiDao = new WifiDao(wifiDaoConfig, this);
        signalhistoryDao = new SignalhistoryDao(signalhistoryDaoConfig, this);
        callDao = new CallDao(callDaoConfig, this);
        smsDao = new SmsDao(smsDaoConfig, this);
        appdatalistDao = new AppdatalistDao(appdatalistDaoConfig, this);
        applatestdataregisterDao = new ApplatestdataregisterDao(applatestdataregisterDaoConfig, this);
        speedtesthistoryDao = new SpeedtesthistoryDao(speedtesthistoryDaoConfig, this);
        benchmarkDao = new BenchmarkDao(benchmarkDaoConfig, this);
        roamingDao = new RoamingDao(roamingDaoConfig, this);

        // Maps each entity class to its DAO so that the base class's generic methods, given just
        // an entity, can find the right DAO.
        registerDao(Antenna.class, antennaDao);
        registerDao(Wifi.class, wifiDao);
        registerDao(Signalhistory.class, signalhistoryDao);
        registerDao(Call.class, callDao);
        registerDao(Sms.class, smsDao);
        registerDao(Appdatalist.class, appdatalistDao);
        registerDao(Applatestdataregister.class, applatestdataregisterDao);
        registerDao(Speedtesthistory.class, speedtesthistoryDao);
        registerDao(Benchmark.class, benchmarkDao);
        registerDao(Roaming.class, roamingDao);
    }
    
    /**
     * Drops every cached entity in the ten identity scopes, so later loads read fresh objects from
     * the database; rows in the database are not touched.
     */
    public void clear() {
        antennaDaoConfig.getIdentityScope().clear();
        wifiDaoConfig.getIdentityScope().clear();
        signalhistoryDaoConfig.getIdentityScope().clear();
        callDaoConfig.getIdentityScope().clear();
        smsDaoConfig.getIdentityScope().clear();
        appdatalistDaoConfig.getIdentityScope().clear();
        applatestdataregisterDaoConfig.getIdentityScope().clear();
        speedtesthistoryDaoConfig.getIdentityScope().clear();
        benchmarkDaoConfig.getIdentityScope().clear();
        roamingDaoConfig.getIdentityScope().clear();
    }

    public AntennaDao getAntennaDao() {
        return antennaDao;
    }

    public WifiDao getWifiDao() {
        return wifiDao;
    }

    public SignalhistoryDao getSignalhistoryDao() {
        return signalhistoryDao;
    }

    public CallDao getCallDao() {
        return callDao;
    }

    public SmsDao getSmsDao() {
        return smsDao;
    }

    public AppdatalistDao getAppdatalistDao() {
        return appdatalistDao;
    }

    public ApplatestdataregisterDao getApplatestdataregisterDao() {
        return applatestdataregisterDao;
    }

    public SpeedtesthistoryDao getSpeedtesthistoryDao() {
        return speedtesthistoryDao;
    }

    public BenchmarkDao getBenchmarkDao() {
        return benchmarkDao;
    }

    public RoamingDao getRoamingDao() {
        return roamingDao;
    }

}
