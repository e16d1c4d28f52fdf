/*
 * Builds the session's DAOs for three entities from a shared map of configs and hands them out
 * through getters. The constructor clones each entity's config from the map, sets up an identity
 * scope of the requested type on the clone, and wraps the clone in a DAO bound to this session. It
 * then registers each DAO under its entity class, so the base session can route entity-level calls
 * to it.
 */
package com.fennoto.newlock.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity, sharing the session's identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig guardDaoConfig;
    private final DaoConfig lockdatasDaoConfig;
    private final DaoConfig paramterDaoConfig;

    private final GuardDao guardDao;
    private final LockdatasDao lockdatasDao;
    private final ParamterDao paramterDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope and leaves the shared config
        // untouched. If the map lacks the DAO class, get returns null and the clone call throws.
        guardDaoConfig = daoConfigMap.get(GuardDao.class).clone();
        guardDaoConfig.initIdentityScope(type);

        lockdatasDaoConfig = daoConfigMap.get(LockdatasDao.class).clone();
        lockdatasDaoConfig.initIdentityScope(type);

        paramterDaoConfig = daoConfigMap.get(ParamterDao.class).clone();
        paramterDaoConfig.initIdentityScope(type);

        guardDao = new GuardDao(guardDaoConfig, this);
        lockdatasDao = new LockdatasDao(lockdatasDaoConfig, this);
        paramterDao = new ParamterDao(paramterDaoConfig, this);

        registerDao(Guard.class, guardDao);
        registerDao(Lockdatas.class, lockdatasDao);
        registerDao(Paramter.class, paramterDao);
    }

    public GuardDao getGuardDao() {
        return guardDao;
    }

    public LockdatasDao getLockdatasDao() {
        return lockdatasDao;
    }

    public ParamterDao getParamterDao() {
        return paramterDao;
    }

}
