package com.fennoto.newlock.ut;

import android.content.Context;

import com.fennoto.newlock.model.DaoMaster;
import com.fennoto.newlock.model.DaoSession;

/**
 * Opens the app's greenDAO database and keeps its session; the session is null until initDB.
 */
public class DataHelper {
    private static final String DB_NAME = "newlock.db";
    private static final DataHelper instance = new DataHelper();

    private Context context;
    private DaoSession daoSession;

    public static DataHelper getInstance() {
        return instance;
    }

    /**
     * Opens the database once per application; a later call from the same application keeps the
     * session.
     */
    public synchronized void initDB(Context context) {
        Context app = context.getApplicationContext();
        if (daoSession == null || this.context != app) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
            this.context = app;
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
