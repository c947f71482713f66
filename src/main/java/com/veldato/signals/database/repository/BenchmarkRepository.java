package com.veldato.signals.database.repository;

import android.content.Context;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Benchmark;
import com.veldato.signals.database.greendao.BenchmarkDao;
import com.veldato.signals.database.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class BenchmarkRepository {
    DaoSession daoSession;
    
    BenchmarkDao dao;
    
    Context context;
    
    public BenchmarkRepository(Context context) {
	daoSession = ((SignalsApplication) context.getApplicationContext()).getDaoSession();
	dao = daoSession.getBenchmarkDao();
	this.context = context;
    }
    
    public long count() {
	return dao.count();
    }
    
    public Benchmark find_last() {
	QueryBuilder<Benchmark> qb = dao.queryBuilder();
	// Null when no benchmark is stored.
	return qb.orderDesc(BenchmarkDao.Properties.Date).limit(1).unique();
    }
    
    public Benchmark find_first() {
	QueryBuilder<Benchmark> qb = dao.queryBuilder();
	return qb.orderAsc(BenchmarkDao.Properties.Date).limit(1).unique();
    }
    
    public long insert(Benchmark entity) {
	return dao.insert(entity);
    }
    
    /**
     * One page of the Wi-Fi benchmarks, newest first.
     */
    public List<Benchmark> getAllDescend_byNum_wifi(int offset, int limit) {
	QueryBuilder<Benchmark> qb = dao.queryBuilder();
	// SQLite compares case-sensitively here, so only rows stored as exactly "WIFI" count.
	return qb.where(BenchmarkDao.Properties.Network.eq("WIFI")).orderDesc(BenchmarkDao.Properties.Date)
		.limit(limit).offset(offset).list();
    }
    
    /**
     * Every benchmark not made on Wi-Fi, newest first, including those whose mobile network was
     * not named.
     */
    public List<Benchmark> getAllDescendByMobile() {
	QueryBuilder<Benchmark> qb = dao.queryBuilder();
	// In SQL, "<>" is never true for NULL, so without isNull() benchmarks with no network named
	// would be left out.
	return qb.whereOr(BenchmarkDao.Properties.Network.notEq("WIFI"), BenchmarkDao.Properties.Network.isNull())
		.orderDesc(BenchmarkDao.Properties.Date).list();
    }
    
    /**
     * An unsaved Benchmark holding the means of the stored benchmarks of this network: hardware,
     * cpu, ram, internal and external storage, signal, speed test and download. With none stored,
     * every mean is 0.
     */
    public Benchmark checkBenchmark(String network) {
	QueryBuilder<Benchmark> qb = dao.queryBuilder();
	// A null network is stored as NULL, which eq() cannot match.
	if(network != null) {
	    qb.where(BenchmarkDao.Properties.Network.eq(network));
	} else {
	    qb.where(BenchmarkDao.Properties.Network.isNull());
	}
	List<Benchmark> lBenchmark = qb.list();
	
	// The scores are summed as doubles; download is summed as a long, so its mean is cut by
	// integer division: downloads 3 and 4 give 3.
	double hardware = 0, cpu = 0, ram = 0, internstorage = 0, externstorage = 0, signal = 0, speedtest = 0;
	long download = 0;
	for(Benchmark benchmark : lBenchmark) {
	    hardware += benchmark.getHardware();
	    cpu += benchmark.getCpu();
	    ram += benchmark.getRam();
	    internstorage += benchmark.getInternstorage();
	    externstorage += benchmark.getExternstorage();
	    signal += benchmark.getSignal();
	    speedtest += benchmark.getSpeedtest();
	    download += benchmark.getDownload();
	}
	// At least 1 so an empty result does not divide by zero; all sums are then 0, so every mean is
	// 0.
	int n = Math.max(lBenchmark.size(), 1);
	
	Benchmark meanBenchmark = new Benchmark();
	meanBenchmark.setHardware(hardware / n);
	meanBenchmark.setCpu(cpu / n);
	meanBenchmark.setRam(ram / n);
	meanBenchmark.setInternstorage(internstorage / n);
	meanBenchmark.setExternstorage(externstorage / n);
	meanBenchmark.setSignal(signal / n);
	meanBenchmark.setSpeedtest(speedtest / n);
	meanBenchmark.setDownload(download / n);
	// The network is returned as given, null included, so the caller knows which group the means
	// cover.
	meanBenchmark.setNetwork(network);
	return meanBenchmark;
    }
    
}
