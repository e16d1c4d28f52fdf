/*
 * Maps Lockdatas objects to rows of the LOCKDATAS table for greenDAO. Column ordinals in
 * Properties, bind indexes in bindValues (ordinal plus one) and cursor indexes in readEntity
 * (offset plus ordinal) all describe the same eight columns and must change together. Inserting an
 * entity with a null id lets SQLite assign one, and updateKeyAfterInsert then stores it on the
 * entity.
 */
package com.fennoto.newlock.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for the Lockdatas entity: lock records waiting for upload.
 */
public class LockdatasDao extends AbstractDao<Lockdatas, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "LOCKDATAS";

    /**
     * Ordinals run from 0 for _id to 7 for FILENAME; the bind index of each column is its ordinal
     * plus one.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Eventtype = new Property(1, int.class, "eventtype", false, "EVENTTYPE");
        public final static Property Keyno = new Property(2, String.class, "keyno", false, "KEYNO");
        public final static Property Lockno = new Property(3, String.class, "lockno", false, "LOCKNO");
        public final static Property Opttype = new Property(4, int.class, "opttype", false, "OPTTYPE");
        public final static Property Finger = new Property(5, int.class, "finger", false, "FINGER");
        public final static Property Opttime = new Property(6, java.util.Date.class, "opttime", false, "OPTTIME");
        public final static Property Filename = new Property(7, String.class, "filename", false, "FILENAME");
    }


    public LockdatasDao(DaoConfig config) {
        super(config);
    }

    public LockdatasDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the table is created only when missing, so repeated calls do not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps ids rising even after rows are deleted. EVENTTYPE, OPTTYPE and
        // FINGER are NOT NULL because they hold primitive ints.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCKDATAS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EVENTTYPE\" INTEGER NOT NULL ," + // 1: eventtype
                "\"KEYNO\" TEXT," + // 2: keyno
                "\"LOCKNO\" TEXT," + // 3: lockno
                "\"OPTTYPE\" INTEGER NOT NULL ," + // 4: opttype
                "\"FINGER\" INTEGER NOT NULL ," + // 5: finger
                "\"OPTTIME\" INTEGER," + // 6: opttime
                "\"FILENAME\" TEXT);"); // 7: filename
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCKDATAS\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings first resets every index to NULL, so a null keyno, lockno, opttime or filename
     * is stored as NULL rather than a value left from an earlier entity.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Lockdatas entity) {
        stmt.clearBindings();
 
        // A null id leaves index 1 NULL, so SQLite picks the next id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int fields eventtype, opttype and finger are always bound and never left NULL.
        stmt.bindLong(2, entity.getEventtype());
 
        String keyno = entity.getKeyno();
        if (keyno != null) {
            stmt.bindString(3, keyno);
        }
 
        String lockno = entity.getLockno();
        if (lockno != null) {
            stmt.bindString(4, lockno);
        }
        stmt.bindLong(5, entity.getOpttype());
        stmt.bindLong(6, entity.getFinger());
 
        // opttime is stored as epoch milliseconds, so a Date 1.5 seconds after the epoch is stored
        // as 1500.
        java.util.Date opttime = entity.getOpttime();
        if (opttime != null) {
            stmt.bindLong(7, opttime.getTime());
        }
 
        String filename = entity.getFilename();
        if (filename != null) {
            stmt.bindString(8, filename);
        }
    }

    /**
     * Mirror of the overload above for the platform SQLiteStatement; both must bind identical
     * indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Lockdatas entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getEventtype());
 
        String keyno = entity.getKeyno();
        if (keyno != null) {
            stmt.bindString(3, keyno);
        }
 
        String lockno = entity.getLockno();
        if (lockno != null) {
            stmt.bindString(4, lockno);
        }
        stmt.bindLong(5, entity.getOpttype());
        stmt.bindLong(6, entity.getFinger());
 
        java.util.Date opttime = entity.getOpttime();
        if (opttime != null) {
            stmt.bindLong(7, opttime.getTime());
        }
 
        String filename = entity.getFilename();
        if (filename != null) {
            stmt.bindString(8, filename);
        }
    }

    /**
     * The id sits in the row's first column at offset; NULL there yields a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Nullable columns are tested with isNull because the cursor's primitive getters cannot return
     * null. The three int columns are read directly, since the table forbids NULL in them.
     */
    @Override
    public Lockdatas readEntity(Cursor cursor, int offset) {
        Lockdatas entity = new Lockdatas( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // eventtype
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // keyno
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lockno
            cursor.getInt(offset + 4), // opttype
            cursor.getInt(offset + 5), // finger
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // opttime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // filename
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing object from the row, using the same column reads as
     * the constructor path.
     */
    @Override
    public void readEntity(Cursor cursor, Lockdatas entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventtype(cursor.getInt(offset + 1));
        entity.setKeyno(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLockno(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOpttype(cursor.getInt(offset + 4));
        entity.setFinger(cursor.getInt(offset + 5));
        entity.setOpttime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setFilename(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /**
     * The rowid and the id are the same value here because _id is INTEGER PRIMARY KEY.
     */
    @Override
    protected final Long updateKeyAfterInsert(Lockdatas entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Null-safe: a null entity gives a null key.
     */
    @Override
    public Long getKey(Lockdatas entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Throws on a null entity; a record with a null id has no key yet.
     */
    @Override
    public boolean hasKey(Lockdatas entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
