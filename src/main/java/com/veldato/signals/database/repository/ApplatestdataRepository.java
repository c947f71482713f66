package com.veldato.signals.database.repository;

import android.content.Context;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Applatestdataregister;
import com.veldato.signals.database.greendao.ApplatestdataregisterDao;
import com.veldato.signals.database.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ApplatestdataRepository {
    DaoSession daoSession;
    
    ApplatestdataregisterDao dao;
    
    Context context;
    
    public ApplatestdataRepository(Context context) {
	daoSession = ((SignalsApplication) context.getApplicationContext()).getDaoSession();
	dao = daoSession.getApplatestdataregisterDao();
	this.context = context;
    }
    
    public void deleteAll() {
	dao.deleteAll();
    }
    
    /**
     * The app's latest register, holding its absolute traffic counters of the previous pass, or
     * null.
     */
    public Applatestdataregister getApplicationLatestDataRegistry(long appId) {
	QueryBuilder<Applatestdataregister> qb = dao.queryBuilder();
	// Id breaks date ties, so of two registers with the same date the one inserted last is
	// returned.
	return qb.where(ApplatestdataregisterDao.Properties.Appid.eq(appId))
		.orderDesc(ApplatestdataregisterDao.Properties.Date, ApplatestdataregisterDao.Properties.Id).limit(1).unique();
    }
    
    public void proccessInsertInTx(List<Applatestdataregister> entities) {
	// One transaction for the whole list: if an insert fails, none of the rows is kept.
	dao.insertInTx(entities);
    }
    
    public long insert(Applatestdataregister entity) {
	return dao.insert(entity);
    }
    
    public void update(Applatestdataregister entity) {
	dao.update(entity);
    }
    
    /**
     * Bytes transmitted by the app as of its latest register, or 0 without one.
     */
    public long totalDataCountTransmit(long appId) {
	Applatestdataregister latestRegister = getApplicationLatestDataRegistry(appId);
	return latestRegister != null ? latestRegister.getTransmit() : 0;
    }
    
    /**
     * Bytes received by the app as of its latest register, or 0 without one.
     */
    public long totalDataCountReceived(long appId) {
	Applatestdataregister latestRegister = getApplicationLatestDataRegistry(appId);
	return latestRegister != null ? latestRegister.getReceived() : 0;
    }
    
    /**
     * Registers of a data type, newest first. Roaming has no column of its own: mobile traffic in
     * roaming is stored with type "mobileroaming".
     */
    public List<Applatestdataregister> get(String type, boolean roaming) {
	// type must not be null. Only "mobile" is remapped; any other type, "wifi" included, is
	// queried as given even in roaming.
	if(roaming && type.equals("mobile")) {
	    type = "mobileroaming";
	}
	QueryBuilder<Applatestdataregister> qb = dao.queryBuilder();
	return qb.where(ApplatestdataregisterDao.Properties.Type.eq(type))
		.orderDesc(ApplatestdataregisterDao.Properties.Date, ApplatestdataregisterDao.Properties.Id).list();
    }
    
}
