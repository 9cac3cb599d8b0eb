package com.telvanex.webview.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig coordCacheDaoConfig;
    private final DaoConfig nativeFormCacheDaoConfig;
    private final DaoConfig stepRecordDaoConfig;

    private final CoordCacheDao coordCacheDao;
    private final NativeFormCacheDao nativeFormCacheDao;
    private final StepRecordDao stepRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        coordCacheDaoConfig = daoConfigMap.get(CoordCacheDao.class).clone();
        coordCacheDaoConfig.initIdentityScope(type);

        nativeFormCacheDaoConfig = daoConfigMap.get(NativeFormCacheDao.class).clone();
        nativeFormCacheDaoConfig.initIdentityScope(type);

        stepRecordDaoConfig = daoConfigMap.get(StepRecordDao.class).clone();
        stepRecordDaoConfig.initIdentityScope(type);

        coordCacheDao = new CoordCacheDao(coordCacheDaoConfig, this);
        nativeFormCacheDao = new NativeFormCacheDao(nativeFormCacheDaoConfig, this);
        stepRecordDao = new StepRecordDao(stepRecordDaoConfig, this);

        registerDao(CoordCache.class, coordCacheDao);
        registerDao(NativeFormCache.class, nativeFormCacheDao);
        registerDao(StepRecord.class, stepRecordDao);
    }

    public CoordCacheDao getCoordCacheDao() {
        return coordCacheDao;
    }

    public NativeFormCacheDao getNativeFormCacheDao() {
        return nativeFormCacheDao;
    }

    public StepRecordDao getStepRecordDao() {
        return stepRecordDao;
    }

}
