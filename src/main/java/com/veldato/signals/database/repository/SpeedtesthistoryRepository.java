package com.veldato.signals.database.repository;

import android.content.Context;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.DaoSession;
import com.veldato.signals.database.greendao.Speedtesthistory;
import com.veldato.signals.database.greendao.SpeedtesthistoryDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SpeedtesthistoryRepository {
    DaoSession daoSession;
    
    SpeedtesthistoryDao dao;
    
    Context context;
    
    public SpeedtesthistoryRepository(Context context) {
	daoSession = ((SignalsApplication) context.getApplicationContext()).getDaoSession();
	dao = daoSession.getSpeedtesthistoryDao();
	this.context = context;
    }
    
    public long count() {
	return dao.count();
    }
    
    public Speedtesthistory find_last() {
	QueryBuilder<Speedtesthistory> qb = dao.queryBuilder();
	// Null when no test is stored.
	return qb.orderDesc(SpeedtesthistoryDao.Properties.Date).limit(1).unique();
    }
    
    /**
     * Tests of one history choice, newest first: "wifi", "mobile" or "mobile roaming". A test is
     * stored with type "wifi" or "mobile" and a separate roaming flag, so "mobile roaming" is the
     * mobile tests made in roaming and "mobile" the other mobile tests.
     */
    public List<Speedtesthistory> getAllDescendByType(String type) {
	QueryBuilder<Speedtesthistory> qb = dao.queryBuilder();
	// type must not be null; equals() would throw.
	if(type.equals("mobile roaming")) {
	    qb.where(SpeedtesthistoryDao.Properties.Type.eq("mobile"), SpeedtesthistoryDao.Properties.Roaming.eq(true));
	} else if(type.equals("mobile")) {
	    qb.where(SpeedtesthistoryDao.Properties.Type.eq("mobile"), SpeedtesthistoryDao.Properties.Roaming.eq(false));
	} else {
	    // "wifi" ignores the roaming flag; any other string is matched against the stored type as
	    // is.
	    qb.where(SpeedtesthistoryDao.Properties.Type.eq(type));
	}
	return qb.orderDesc(SpeedtesthistoryDao.Properties.Date).list();
    }
    
    public long insert(Speedtesthistory entity) {
	return dao.insert(entity);
    }
    
    public void deleteAll() {
	dao.deleteAll();
    }
    
}
