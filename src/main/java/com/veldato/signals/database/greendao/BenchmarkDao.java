/*
 * Maps Benchmark entities to rows of the BENCHMARK table through greenDAO's AbstractDao, with a
 * Long primary key. The static createTable and dropTable methods manage the schema and are called
 * from DaoMaster. On writes the base class calls bindValues to fill a prepared statement, then
 * updateKeyAfterInsert to store the new row id. On reads it calls readKey, readEntity or the
 * in-place readEntity with a cursor and a starting column offset. Every part relies on one fixed
 * column order: _id, the eight REAL scores, DOWNLOAD, UPLOAD, LATENCY, NETWORK and DATE.
 */
package com.veldato.signals.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BENCHMARK".
*/
public class BenchmarkDao extends AbstractDao<Benchmark, Long> {

    /**
     * Holds the same name that createTable and dropTable write as literals; neither reads this
     * constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "BENCHMARK";

    /**
     * Properties of entity Benchmark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the property's ordinal, which is the cursor offset readEntity uses
         * and one less than the bind index in bindValues; the last argument is the SQL column
         * name. Id is the only property flagged as primary key, and it maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Hardware = new Property(1, Double.class, "hardware", false, "HARDWARE");
        public final static Property Cpu = new Property(2, Double.class, "cpu", false, "CPU");
        public final static Property Internstorage = new Property(3, Double.class, "internstorage", false, "INTERNSTORAGE");
        public final static Property Externstorage = new Property(4, Double.class, "externstorage", false, "EXTERNSTORAGE");
        public final static Property Ram = new Property(5, Double.class, "ram", false, "RAM");
        public final static Property Total = new Property(6, Double.class, "total", false, "TOTAL");
        public final static Property Signal = new Property(7, Double.class, "signal", false, "SIGNAL");
        public final static Property Speedtest = new Property(8, Double.class, "speedtest", false, "SPEEDTEST");
        /**
         * Download and Upload are Long values kept in INTEGER columns; Latency, just below, is an
         * Integer that is bound as a long and read back with getInt.
         */
        public final static Property Download = new Property(9, Long.class, "download", false, "DOWNLOAD");
        public final static Property Upload = new Property(10, Long.class, "upload", false, "UPLOAD");
        public final static Property Latency = new Property(11, Integer.class, "latency", false, "LATENCY");
        public final static Property Network = new Property(12, String.class, "network", false, "NETWORK");
        public final static Property Date = new Property(13, Long.class, "date", false, "DATE");
    }


    /**
     * Builds the DAO without a session, so nothing links it to other DAOs through a DaoSession.
     */
    public BenchmarkDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used by DaoSession, which passes its own cloned config so that this DAO uses the session's
     * identity scope.
     */
    public BenchmarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false, execSQL throws if BENCHMARK already exists; true makes the
        // call a no-op in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals, the bind indices in bindValues and the
        // offsets in readEntity. Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid
        // alias.
        db.execSQL("CREATE TABLE " + constraint + "'BENCHMARK' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HARDWARE' REAL," + // 1: hardware
                "'CPU' REAL," + // 2: cpu
                "'INTERNSTORAGE' REAL," + // 3: internstorage
                "'EXTERNSTORAGE' REAL," + // 4: externstorage
                "'RAM' REAL," + // 5: ram
                "'TOTAL' REAL," + // 6: total
                "'SIGNAL' REAL," + // 7: signal
                "'SPEEDTEST' REAL," + // 8: speedtest
                "'DOWNLOAD' INTEGER," + // 9: download
                "'UPLOAD' INTEGER," + // 10: upload
                "'LATENCY' INTEGER," + // 11: latency
                "'NETWORK' TEXT," + // 12: network
                "'DATE' INTEGER);"); // 13: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BENCHMARK'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Benchmark entity) {
        // Clears the previous entity's values from the reused statement. Each field skipped below
        // because it is null then binds as SQL NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next rowid on insert, which
        // updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double hardware = entity.getHardware();
        if (hardware != null) {
            stmt.bindDouble(2, hardware);
        }
 
        Double cpu = entity.getCpu();
        if (cpu != null) {
            stmt.bindDouble(3, cpu);
        }
 
        Double internstorage = entity.getInternstorage();
        if (internstorage != null) {
            stmt.bindDouble(4, internstorage);
        }
 
        Double externstorage = entity.getExternstorage();
        if (externstorage != null) {
            stmt.bindDouble(5, externstorage);
        }
 
        Double ram = entity.getRam();
        if (ram != null) {
            stmt.bindDouble(6, ram);
        }
 
        Double total = entity.getTotal();
        if (total != null) {
            stmt.bindDouble(7, total);
        }
 
        Double signal = entity.getSignal();
        if (signal != null) {
            stmt.bindDouble(8, signal);
        }
 
        Double speedtest = entity.getSpeedtest();
        if (speedtest != null) {
            stmt.bindDouble(9, speedtest);
        }
 
        // Bind index equals ordinal plus one: Download has ordinal 9 and binds at index 10.
        Long download = entity.getDownload();
        if (download != null) {
            stmt.bindLong(10, download);
        }
 
        Long upload = entity.getUpload();
        if (upload != null) {
            stmt.bindLong(11, upload);
        }
 
        Integer latency = entity.getLatency();
        if (latency != null) {
            // The Integer is widened to long because SQLiteStatement has no int binder.
            stmt.bindLong(12, latency);
        }
 
        String network = entity.getNetwork();
        if (network != null) {
            stmt.bindString(13, network);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(14, date);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; a NULL _id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Benchmark readEntity(Cursor cursor, int offset) {
        // Each field is read from offset plus its ordinal, and NULL becomes a null field rather
        // than 0. For example, with offset 0 NETWORK comes from column 12, and with offset 5 it
        // comes from column 17.
        Benchmark entity = new Benchmark(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // hardware
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // cpu
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // internstorage
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // externstorage
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // ram
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // total
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // signal
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // speedtest
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // download
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // upload
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // latency
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // network
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // date
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Benchmark entity, int offset) {
        // Overwrites every field of the existing object, including setting fields to null where
        // the column is NULL, so nothing from earlier values survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHardware(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setCpu(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setInternstorage(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setExternstorage(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setRam(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setTotal(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setSignal(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setSpeedtest(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setDownload(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setUpload(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLatency(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setNetwork(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDate(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Benchmark entity, long rowId) {
        // Called after an insert with the row id SQLite returned; it writes that id into the
        // entity so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Benchmark entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows of this entity.
        return true;
    }
    
}
