/*
 * Stores signal readings through the application's shared greenDAO session and reads them back by
 * a half-open time window. Adjacent windows, such as consecutive days, never both count a reading
 * that lies on their boundary.
 */
package com.veldato.signals.database.repository;

import android.content.Context;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.DaoSession;
import com.veldato.signals.database.greendao.Signalhistory;
import com.veldato.signals.database.greendao.SignalhistoryDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SignalhistoryRepository {
    DaoSession daoSession;
    
    SignalhistoryDao dao;
    
    Context context;
    
    public SignalhistoryRepository(Context context) {
	// The application must be SignalsApplication, or this cast throws.
	daoSession = ((SignalsApplication) context.getApplicationContext()).getDaoSession();
	dao = daoSession.getSignalhistoryDao();
	this.context = context;
    }
    
    public long insert(Signalhistory entity) {
	return dao.insert(entity);
    }
    
    /**
     * Readings taken in [minDate, maxDate), in epoch milliseconds, oldest first.
     */
    public List<Signalhistory> find_byDay_ge(long minDate, long maxDate) {
	QueryBuilder<Signalhistory> qb = dao.queryBuilder();
	// Both conditions in one where() are joined with AND, so with minDate at or after maxDate the
	// list is empty.
	return qb.where(SignalhistoryDao.Properties.Datetime.ge(minDate), SignalhistoryDao.Properties.Datetime.lt(maxDate))
		.orderAsc(SignalhistoryDao.Properties.Datetime).list();
    }
    
    public void deleteAll() {
	dao.deleteAll();
    }
    
}
