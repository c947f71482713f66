/*
 * Reads and writes per-app traffic rows through the greenDAO session held by the application
 * object. Each instance fetches that shared session and the table's DAO once, in its constructor.
 * Lookups by uid, package name or id return one row or null. The ranking queries sort by total
 * mobile or Wi-Fi bytes.
 */
package com.veldato.signals.database.repository;

import android.content.Context;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Appdatalist;
import com.veldato.signals.database.greendao.AppdatalistDao;
import com.veldato.signals.database.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class AppdatalistRepository {
    DaoSession daoSession;
    
    AppdatalistDao dao;
    
    Context context;
    
    public AppdatalistRepository(Context context) {
	// The application context must be the app's SignalsApplication, or this cast throws
	// ClassCastException.
	daoSession = ((SignalsApplication) context.getApplicationContext()).getDaoSession();
	dao = daoSession.getAppdatalistDao();
	this.context = context;
    }
    
    public int count() {
	return (int) dao.count();
    }
    
    public Appdatalist getAppByUid(int uid) {
	QueryBuilder<Appdatalist> qb = dao.queryBuilder();
	// limit(1) keeps unique() from throwing when several rows share the uid. No order is set, so
	// which of those rows comes back is not defined.
	return qb.where(AppdatalistDao.Properties.Uid.eq(uid)).limit(1).unique();
    }
    
    /**
     * The app stored under this package name (not its label), or null.
     */
    public Appdatalist getAppByName(String packagename) {
	QueryBuilder<Appdatalist> qb = dao.queryBuilder();
	return qb.where(AppdatalistDao.Properties.Packagename.eq(packagename)).limit(1).unique();
    }
    
    public long insert(Appdatalist entity) {
	return dao.insert(entity);
    }
    
    public void update(Appdatalist entity) {
	dao.update(entity);
    }
    
    public Appdatalist getAppById(long id) {
	return dao.load(id);
    }
    
    public void deleteAll() {
	dao.deleteAll();
    }
    
    /**
     * Apps with mobile traffic, at home or in roaming; unordered.
     */
    public List<Appdatalist> find_all_with_mobile_data() {
	QueryBuilder<Appdatalist> qb = dao.queryBuilder();
	// whereOr joins the two conditions with OR. An app with 0 home bytes and 5 roaming bytes is
	// therefore included.
	return qb.whereOr(AppdatalistDao.Properties.Totalmobile.gt(0), AppdatalistDao.Properties.Totalmobileroaming.gt(0)).list();
    }
    
    /**
     * Apps with Wi-Fi traffic; unordered.
     */
    public List<Appdatalist> find_all_with_wifi_data() {
	QueryBuilder<Appdatalist> qb = dao.queryBuilder();
	return qb.where(AppdatalistDao.Properties.Totalwifi.gt(0)).list();
    }
    
    /**
     * The app at this rank (0 first) by mobile usage, highest first.
     */
    public Appdatalist find_byPosition(int position) {
	QueryBuilder<Appdatalist> qb = dao.queryBuilder();
	// offset(position) skips that many rows in descending order, so position 2 returns the
	// third-heaviest mobile user. Past the end the result is null. Ties have no secondary order,
	// so their rank can change between calls.
	return qb.orderDesc(AppdatalistDao.Properties.Totalmobile).limit(1).offset(position).unique();
    }
    
    public Appdatalist find_byBetter_Mobile() {
	QueryBuilder<Appdatalist> qb = dao.queryBuilder();
	// Returns the top row even when its total is 0; the result is null only on an empty table.
	return qb.orderDesc(AppdatalistDao.Properties.Totalmobile).limit(1).unique();
    }
    
    public Appdatalist find_byBetter_Wifi() {
	QueryBuilder<Appdatalist> qb = dao.queryBuilder();
	// As with mobile, a top Wi-Fi row is returned even at 0 bytes.
	return qb.orderDesc(AppdatalistDao.Properties.Totalwifi).limit(1).unique();
    }
    
}
