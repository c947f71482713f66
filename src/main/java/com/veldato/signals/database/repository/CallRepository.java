package com.veldato.signals.database.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Call;
import com.veldato.signals.database.greendao.CallDao;
import com.veldato.signals.database.greendao.DaoSession;
import com.veldato.signals.statics.PreferencesFields;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.joda.time.DateTime;

public class CallRepository {
    DaoSession daoSession;
    
    CallDao dao;
    
    Context context;
    
    public CallRepository(Context context) {
	daoSession = ((SignalsApplication) context.getApplicationContext()).getDaoSession();
	dao = daoSession.getCallDao();
	this.context = context;
    }
    
    public long count() {
	return dao.count();
    }
    
    /**
     * Number of calls dated from minDate on.
     */
    public long count_minDate(long minDate) {
	// ge(): a call dated exactly minDate is counted.
	return dao.queryBuilder().where(CallDao.Properties.Date.ge(minDate)).count();
    }
    
    /**
     * Deletes the n oldest calls.
     */
    public void delete_byNumber(int n) {
	QueryBuilder<Call> qb = dao.queryBuilder();
	// A delete query would drop the order and the limit, so the rows are loaded and then deleted.
	List<Call> calls = qb.orderAsc(CallDao.Properties.Date, CallDao.Properties.Id).limit(n).list();
	dao.deleteInTx(calls);
    }
    
    /**
     * Deletes the calls made before date, in epoch milliseconds.
     */
    public void delete_byDate(long date) {
	QueryBuilder<Call> qb = dao.queryBuilder();
	// lt(): a call dated exactly at date is kept.
	List<Call> calls = qb.where(CallDao.Properties.Date.lt(date)).list();
	dao.deleteInTx(calls);
    }
    
    public void deleteAll() {
	dao.deleteAll();
    }
    
    public Call find_byDate(long date) {
	QueryBuilder<Call> qb = dao.queryBuilder();
	// Null when no call with that date is stored.
	return qb.where(CallDao.Properties.Date.eq(date)).limit(1).unique();
    }
    
    public long insert(Call entity) {
	return dao.insert(entity);
    }
    
    /**
     * One page of the calls made from minDate on, newest first.
     */
    public List<Call> getAllDescend_byNum_minDate(int offset, int limit, long minDate) {
	QueryBuilder<Call> qb = dao.queryBuilder();
	return qb.where(CallDao.Properties.Date.ge(minDate)).orderDesc(CallDao.Properties.Date)
		.limit(limit).offset(offset).list();
    }
    
    public Call find_last() {
	QueryBuilder<Call> qb = dao.queryBuilder();
	// Null when no call is stored.
	return qb.orderDesc(CallDao.Properties.Date).limit(1).unique();
    }
    
    /**
     * Seconds of call time since the start of the current billing cycle. As in PhoneCallReceiver,
     * the cycle starts one month before the stored billing date, at midnight.
     */
    public int find_byDay_ge() {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	// withTimeAtStartOfDay uses the default time zone. Example: a billing date on the 15th at
	// 14:30 gives a cycle start on the 15th of the month before at 00:00; minusMonths clamps to
	// month end, so the 31st of March gives the last day of February.
	DateTime dateStartCycle = new DateTime(prefs.getLong(PreferencesFields.KEY_BILLING_DATE, 0)).minusMonths(1).withTimeAtStartOfDay();
	QueryBuilder<Call> qb = dao.queryBuilder();
	List<Call> calls = qb.where(CallDao.Properties.Date.ge(dateStartCycle.getMillis())).list();
	int seconds = 0;
	for(Call call : calls) {
	    // Durations are taken as seconds and summed in an int.
	    seconds += call.getDuration();
	}
	return seconds;
    }
    
}
