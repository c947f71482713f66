package com.veldato.signals.database.repository;

import android.content.Context;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.DaoSession;
import com.veldato.signals.database.greendao.Sms;
import com.veldato.signals.database.greendao.SmsDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SmsRepository {
    DaoSession daoSession;
    
    SmsDao dao;
    
    Context context;
    
    public SmsRepository(Context context) {
	daoSession = ((SignalsApplication) context.getApplicationContext()).getDaoSession();
	dao = daoSession.getSmsDao();
	this.context = context;
    }
    
    public long count() {
	return dao.count();
    }
    
    /**
     * Number of messages dated from minDate on.
     */
    public long count_minDate(long minDate) {
	// ge(): a message dated exactly minDate is counted.
	return dao.queryBuilder().where(SmsDao.Properties.Date.ge(minDate)).count();
    }
    
    /**
     * Deletes the n oldest messages.
     */
    public void delete_byNumber(int n) {
	QueryBuilder<Sms> qb = dao.queryBuilder();
	// A delete query would drop the order and the limit, so the rows are loaded and then deleted.
	List<Sms> lSms = qb.orderAsc(SmsDao.Properties.Date, SmsDao.Properties.Id).limit(n).list();
	dao.deleteInTx(lSms);
    }
    
    /**
     * Deletes the messages dated before date, in epoch milliseconds.
     */
    public void delete_byDate(long date) {
	QueryBuilder<Sms> qb = dao.queryBuilder();
	// lt(): a message dated exactly at date is kept.
	List<Sms> lSms = qb.where(SmsDao.Properties.Date.lt(date)).list();
	dao.deleteInTx(lSms);
    }
    
    public void deleteAll() {
	dao.deleteAll();
    }
    
    /**
     * True when the same provider message, with the same provider id and date, is already stored.
     */
    public boolean exist(Sms sms) {
	QueryBuilder<Sms> qb = dao.queryBuilder();
	// Both fields must match, so a stored smsid with a different date counts as a new message.
	// insert() does no such check; call this first.
	return qb.where(SmsDao.Properties.Smsid.eq(sms.getSmsid()), SmsDao.Properties.Date.eq(sms.getDate())).count() > 0;
    }
    
    public long insert(Sms entity) {
	return dao.insert(entity);
    }
    
    public List<Sms> getAll() {
	// Loads every stored message into memory at once.
	return dao.loadAll();
    }
    
    /**
     * One page of the messages dated from minDate on, newest first.
     */
    public List<Sms> getAllDescend_byNum_minDate(int offset, int limit, long minDate) {
	QueryBuilder<Sms> qb = dao.queryBuilder();
	return qb.where(SmsDao.Properties.Date.ge(minDate)).orderDesc(SmsDao.Properties.Date)
		.limit(limit).offset(offset).list();
    }
    
    public Sms find_last() {
	QueryBuilder<Sms> qb = dao.queryBuilder();
	// Null when no message is stored.
	return qb.orderDesc(SmsDao.Properties.Date).limit(1).unique();
    }
    
}
