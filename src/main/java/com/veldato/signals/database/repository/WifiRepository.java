/*
 * Gives access to stored Wifi records by wrapping the greenDAO WifiDao taken from the
 * application's shared DaoSession; each method delegates to that DAO or to a query built on it.
 */
package com.veldato.signals.database.repository;

import android.content.Context;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.DaoSession;
import com.veldato.signals.database.greendao.Wifi;
import com.veldato.signals.database.greendao.WifiDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class WifiRepository {
    DaoSession daoSession;
    
    WifiDao dao;
    
    Context context;
    
    public WifiRepository(Context context) {
	// The application context must be a SignalsApplication, or the cast throws.
	daoSession = ((SignalsApplication) context.getApplicationContext()).getDaoSession();
	dao = daoSession.getWifiDao();
	this.context = context;
    }
    
    public int count() {
	// Loads every row only to read the list size.
	return getAll().size();
    }
    
    public List<Wifi> getAll() {
	return dao.loadAll();
    }
    
    public List<Wifi> getAllDescend() {
	QueryBuilder<Wifi> qb = dao.queryBuilder();
	return qb.orderDesc(WifiDao.Properties.Id).list();
    }
    
    public void insertAll(List<Wifi> entities) {
	dao.insertInTx(entities);
    }
    
    public void deleteAll() {
	dao.deleteAll();
    }
    
    public long insert(Wifi entity) {
	return dao.insert(entity);
    }
    
    public void update(Wifi entity) {
	dao.update(entity);
    }
    
    public Wifi find_bySsid(String ssid) {
	QueryBuilder<Wifi> qb = dao.queryBuilder();
	// limit(1) stops unique() from failing when several rows share an SSID; the result is null
	// when none match.
	return qb.where(WifiDao.Properties.Ssid.eq(ssid)).limit(1).unique();
    }
    
    public long getCurrentWifi() {
	QueryBuilder<Wifi> qb = dao.queryBuilder();
	// Sorting by Date newest first makes element 0 the latest record; an empty table makes get(0)
	// throw.
	List<Wifi> wifis = qb.orderDesc(WifiDao.Properties.Date).list();
	return wifis.get(0).getId();
    }
    
}
