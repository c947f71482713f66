package com.veldato.signals.database.repository;

import android.content.Context;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Antenna;
import com.veldato.signals.database.greendao.AntennaDao;
import com.veldato.signals.database.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class AntennaRepository {
    DaoSession daoSession;
    
    AntennaDao dao;
    
    Context context;
    
    public AntennaRepository(Context context) {
	// The context's application must be SignalsApplication, or this cast throws; every repository
	// takes its DaoSession from there.
	daoSession = ((SignalsApplication) context.getApplicationContext()).getDaoSession();
	dao = daoSession.getAntennaDao();
	this.context = context;
    }
    
    public long count() {
	return dao.count();
    }
    
    /**
     * One page of antennas, newest first. Ordered by id rather than date, since a revisit
     * refreshes the date and would move a row between pages.
     */
    public List<Antenna> getAllDescend_byNum(int offset, int limit) {
	QueryBuilder<Antenna> qb = dao.queryBuilder();
	// greenDAO accepts an offset only together with a limit; offset without limit throws.
	return qb.orderDesc(AntennaDao.Properties.Id).limit(limit).offset(offset).list();
    }
    
    public Antenna find_byCid_Lac(int cid, int lac) {
	QueryBuilder<Antenna> qb = dao.queryBuilder();
	// Null when the cell is not stored yet.
	return qb.where(AntennaDao.Properties.Cid.eq(cid), AntennaDao.Properties.Lac.eq(lac)).limit(1).unique();
    }
    
    public long insert(Antenna entity) {
	return dao.insert(entity);
    }
    
    public void update(Antenna entity) {
	dao.update(entity);
    }
    
    /**
     * Id of the antenna seen most recently (its date is refreshed on every revisit), or 0 when
     * the table is empty; row ids start at 1.
     */
    public long getCurrentAntenna() {
	QueryBuilder<Antenna> qb = dao.queryBuilder();
	// Id breaks ties between antennas with the same date, so the one inserted last wins.
	Antenna antenna = qb.orderDesc(AntennaDao.Properties.Date, AntennaDao.Properties.Id).limit(1).unique();
	return antenna != null ? antenna.getId() : 0;
    }
    
    public void deleteAll() {
	dao.deleteAll();
    }
    
}
