/*
 * Maps Guard objects to rows of the GUARD table for greenDAO. Properties lists the ten columns by
 * ordinal. The bind methods number the same columns from 1, and the read methods index them from
 * offset, so the three must stay in step. bindValues fills an insert or update statement from an
 * entity, and readEntity builds or refreshes an entity from a cursor row. updateKeyAfterInsert
 * writes the new row id back so later updates find the row.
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
 * DAO for the Guard entity, keyed by the worker id the server gives, so a new login of the same
 * worker replaces its row.
 */
public class GuardDao extends AbstractDao<Guard, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "GUARD";

    /**
     * Each Property holds the column's ordinal, Java type, field name, primary-key flag and column
     * name. The ordinal is the cursor index relative to offset and one less than the bind index,
     * so TOKEN is ordinal 1 and bind index 2.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property Ismanager = new Property(2, int.class, "ismanager", false, "ISMANAGER");
        public final static Property Workername = new Property(3, String.class, "workername", false, "WORKERNAME");
        public final static Property Appusername = new Property(4, String.class, "appusername", false, "APPUSERNAME");
        public final static Property Deptid = new Property(5, Integer.class, "deptid", false, "DEPTID");
        public final static Property Logintime = new Property(6, java.util.Date.class, "logintime", false, "LOGINTIME");
        public final static Property WmSdk = new Property(7, Boolean.class, "wmSdk", false, "WM_SDK");
        public final static Property Apppwd = new Property(8, String.class, "apppwd", false, "APPPWD");
        public final static Property Syscode = new Property(9, String.class, "syscode", false, "SYSCODE");
    }


    public GuardDao(DaoConfig config) {
        super(config);
    }

    public GuardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS, so running it on an
        // existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT. A null id takes the next rowid, and an
        // explicit id is stored as given. ISMANAGER is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"GUARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TOKEN\" TEXT," + // 1: token
                "\"ISMANAGER\" INTEGER NOT NULL ," + // 2: ismanager
                "\"WORKERNAME\" TEXT," + // 3: workername
                "\"APPUSERNAME\" TEXT," + // 4: appusername
                "\"DEPTID\" INTEGER," + // 5: deptid
                "\"LOGINTIME\" INTEGER," + // 6: logintime
                "\"WM_SDK\" INTEGER," + // 7: wmSdk
                "\"APPPWD\" TEXT," + // 8: apppwd
                "\"SYSCODE\" TEXT);"); // 9: syscode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GUARD\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings resets every index to NULL. Null fields are then skipped, so they end up NULL
     * rather than keeping a value bound for an earlier entity.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Guard entity) {
        stmt.clearBindings();
 
        // A null id leaves index 1 NULL, which lets SQLite choose the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
        // ismanager is a primitive, so it is bound without a null check, matching the NOT NULL
        // column.
        stmt.bindLong(3, entity.getIsmanager());
 
        String workername = entity.getWorkername();
        if (workername != null) {
            stmt.bindString(4, workername);
        }
 
        String appusername = entity.getAppusername();
        if (appusername != null) {
            stmt.bindString(5, appusername);
        }
 
        Integer deptid = entity.getDeptid();
        if (deptid != null) {
            stmt.bindLong(6, deptid);
        }
 
        // Dates are stored as milliseconds since the epoch, so a Date one second after the epoch
        // is stored as 1000.
        java.util.Date logintime = entity.getLogintime();
        if (logintime != null) {
            stmt.bindLong(7, logintime.getTime());
        }
 
        // The Boolean is stored as 1 for true and 0 for false.
        Boolean wmSdk = entity.getWmSdk();
        if (wmSdk != null) {
            stmt.bindLong(8, wmSdk ? 1L: 0L);
        }
 
        String apppwd = entity.getApppwd();
        if (apppwd != null) {
            stmt.bindString(9, apppwd);
        }
 
        String syscode = entity.getSyscode();
        if (syscode != null) {
            stmt.bindString(10, syscode);
        }
    }

    /**
     * Same binding as the overload above, but for the platform SQLiteStatement. When a column is
     * added, both overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Guard entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
        stmt.bindLong(3, entity.getIsmanager());
 
        String workername = entity.getWorkername();
        if (workername != null) {
            stmt.bindString(4, workername);
        }
 
        String appusername = entity.getAppusername();
        if (appusername != null) {
            stmt.bindString(5, appusername);
        }
 
        Integer deptid = entity.getDeptid();
        if (deptid != null) {
            stmt.bindLong(6, deptid);
        }
 
        java.util.Date logintime = entity.getLogintime();
        if (logintime != null) {
            stmt.bindLong(7, logintime.getTime());
        }
 
        Boolean wmSdk = entity.getWmSdk();
        if (wmSdk != null) {
            stmt.bindLong(8, wmSdk ? 1L: 0L);
        }
 
        String apppwd = entity.getApppwd();
        if (apppwd != null) {
            stmt.bindString(9, apppwd);
        }
 
        String syscode = entity.getSyscode();
        if (syscode != null) {
            stmt.bindString(10, syscode);
        }
    }

    /**
     * The key is the first column of the row, found at offset; a NULL there gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Guard column by column. Each nullable column is checked with isNull first,
     * because the cursor's primitive getters cannot return null. ISMANAGER is read directly since
     * the table forbids NULL there.
     */
    @Override
    public Guard readEntity(Cursor cursor, int offset) {
        Guard entity = new Guard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // token
            cursor.getInt(offset + 2), // ismanager
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // workername
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // appusername
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // deptid
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // logintime
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // wmSdk
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // apppwd
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // syscode
        );
        return entity;
    }
     
    /**
     * Overwrites an existing Guard in place using the same column reads, so an object already held
     * keeps its identity.
     */
    @Override
    public void readEntity(Cursor cursor, Guard entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsmanager(cursor.getInt(offset + 2));
        entity.setWorkername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAppusername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeptid(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLogintime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        // Any nonzero stored value reads back as true, and 0 reads back as false.
        entity.setWmSdk(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setApppwd(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSyscode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /**
     * The SQLite row id becomes the entity's id. With an INTEGER PRIMARY KEY, the rowid and _id
     * are the same value.
     */
    @Override
    protected final Long updateKeyAfterInsert(Guard entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public Long getKey(Guard entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this throws on a null entity. A Guard with a null id counts as having no key.
     */
    @Override
    public boolean hasKey(Guard entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
