/*
 * Builds one greenDAO session over a single SQLiteDatabase that holds nine DAOs, one per bean
 * type. The constructor takes the shared per-DAO configs from daoConfigMap and clones each one. It
 * gives each clone an identity scope of the requested type, builds the DAO on that clone, and
 * registers the DAO under its entity class so the base session can route entity-level calls to it.
 * The cloned configs are kept as fields because clear() reaches each DAO's identity scope through
 * them. The getters hand out the same DAO instances for the life of the session.
 */
package me.fundo.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

import me.fundo.bean.AlarmClockBean;
import me.fundo.bean.AltitudePressureBean;
import me.fundo.bean.BraceletFunctionsBean;
import me.fundo.bean.HeartBean;
import me.fundo.bean.HeartHistoryBean;
import me.fundo.bean.SleepHistoryBean;
import me.fundo.bean.SportBean;
import me.fundo.bean.SportHistoryBean;
import me.fundo.bean.UltravioletRaysBean;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies; each one carries the identity scope its DAO uses, and clear()
     * empties those scopes.
     */
    private final DaoConfig sportBeanDaoConfig;
    private final DaoConfig heartBeanDaoConfig;
    private final DaoConfig altitudePressureBeanDaoConfig;
    private final DaoConfig ultravioletRaysBeanDaoConfig;
    private final DaoConfig alarmClockBeanDaoConfig;
    private final DaoConfig sportHistoryBeanDaoConfig;
    private final DaoConfig sleepHistoryBeanDaoConfig;
    private final DaoConfig heartHistoryBeanDaoConfig;
    private final DaoConfig braceletFunctionsBeanDaoConfig;

    /**
     * Built once in the constructor and returned unchanged by the getters, so all callers of one
     * session share one DAO, and one entity cache, per table.
     */
    private final SportBeanDao sportBeanDao;
    private final HeartBeanDao heartBeanDao;
    private final AltitudePressureBeanDao altitudePressureBeanDao;
    private final UltravioletRaysBeanDao ultravioletRaysBeanDao;
    private final AlarmClockBeanDao alarmClockBeanDao;
    private final SportHistoryBeanDao sportHistoryBeanDao;
    private final SleepHistoryBeanDao sleepHistoryBeanDao;
    private final HeartHistoryBeanDao heartHistoryBeanDao;
    private final BraceletFunctionsBeanDao braceletFunctionsBeanDao;

    /**
     * Each of the nine DAO classes must be a key in daoConfigMap: a missing key makes get return
     * null, and the following clone throws NullPointerException before the session is usable.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Clone first, then initialise the scope on the clone, so the identity scope belongs to
        // this session's copy and is not set on the shared map entry that other sessions clone
        // from.
        sportBeanDaoConfig = daoConfigMap.get(SportBeanDao.class).clone();
        sportBeanDaoConfig.initIdentityScope(type);

        heartBeanDaoConfig = daoConfigMap.get(HeartBeanDao.class).clone();
        heartBeanDaoConfig.initIdentityScope(type);

        altitudePressureBeanDaoConfig = daoConfigMap.get(AltitudePressureBeanDao.class).clone();
        altitudePressureBeanDaoConfig.initIdentityScope(type);

        ultravioletRaysBeanDaoConfig = daoConfigMap.get(UltravioletRaysBeanDao.class).clone();
        ultravioletRaysBeanDaoConfig.initIdentityScope(type);

        alarmClockBeanDaoConfig = daoConfigMap.get(AlarmClockBeanDao.class).clone();
        alarmClockBeanDaoConfig.initIdentityScope(type);

        sportHistoryBeanDaoConfig = daoConfigMap.get(SportHistoryBeanDao.class).clone();
        sportHistoryBeanDaoConfig.initIdentityScope(type);

        sleepHistoryBeanDaoConfig = daoConfigMap.get(SleepHistoryBeanDao.class).clone();
        sleepHistoryBeanDaoConfig.initIdentityScope(type);

        heartHistoryBeanDaoConfig = daoConfigMap.get(HeartHistoryBeanDao.class).clone();
        heartHistoryBeanDaoConfig.initIdentityScope(type);

        braceletFunctionsBeanDaoConfig = daoConfigMap.get(BraceletFunctionsBeanDao.class).clone();
        braceletFunctionsBeanDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, so each DAO is handed a config
        // whose identity scope is already in place; passing this links each DAO back to this
        // session.
        sportBeanDao = new SportBeanDao(sportBeanDaoConfig, this);
        heartBeanDao = new HeartBeanDao(heartBeanDaoConfig, this);
        altitudePressureBeanDao = new AltitudePressureBeanDao(altitudePressureBeanDaoConfig, this);
        ultravioletRaysBeanDao = new UltravioletRaysBeanDao(ultravioletRaysBeanDaoConfig, this);
        alarmClockBeanDao = new AlarmClockBeanDao(alarmClockBeanDaoConfig, this);
        sportHistoryBeanDao = new SportHistoryBeanDao(sportHistoryBeanDaoConfig, this);
        sleepHistoryBeanDao = new SleepHistoryBeanDao(sleepHistoryBeanDaoConfig, this);
        heartHistoryBeanDao = new HeartHistoryBeanDao(heartHistoryBeanDaoConfig, this);
        braceletFunctionsBeanDao = new BraceletFunctionsBeanDao(braceletFunctionsBeanDaoConfig, this);

        // Registering maps each entity class to its DAO, which lets the base session pick the DAO
        // from an entity's class for its generic insert, update, delete and load calls; a class
        // left unregistered would have no DAO to route to.
        registerDao(SportBean.class, sportBeanDao);
        registerDao(HeartBean.class, heartBeanDao);
        registerDao(AltitudePressureBean.class, altitudePressureBeanDao);
        registerDao(UltravioletRaysBean.class, ultravioletRaysBeanDao);
        registerDao(AlarmClockBean.class, alarmClockBeanDao);
        registerDao(SportHistoryBean.class, sportHistoryBeanDao);
        registerDao(SleepHistoryBean.class, sleepHistoryBeanDao);
        registerDao(HeartHistoryBean.class, heartHistoryBeanDao);
        registerDao(BraceletFunctionsBean.class, braceletFunctionsBeanDao);
    }
    
    /**
     * Empties the identity scope of all nine configs, so entities cached by key are forgotten and
     * later loads build fresh objects from the database; rows in the tables are left as they are.
     */
    public void clear() {
        sportBeanDaoConfig.getIdentityScope().clear();
        heartBeanDaoConfig.getIdentityScope().clear();
        altitudePressureBeanDaoConfig.getIdentityScope().clear();
        ultravioletRaysBeanDaoConfig.getIdentityScope().clear();
        alarmClockBeanDaoConfig.getIdentityScope().clear();
        sportHistoryBeanDaoConfig.getIdentityScope().clear();
        sleepHistoryBeanDaoConfig.getIdentityScope().clear();
        heartHistoryBeanDaoConfig.getIdentityScope().clear();
        braceletFunctionsBeanDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the instance created in the constructor; none of them creates a DAO on
     * demand.
     */
    public SportBeanDao getSportBeanDao() {
        return sportBeanDao;
    }

    public HeartBeanDao getHeartBeanDao() {
        return heartBeanDao;
    }

    public AltitudePressureBeanDao getAltitudePressureBeanDao() {
        return altitudePressureBeanDao;
    }

    public UltravioletRaysBeanDao getUltravioletRaysBeanDao() {
        return ultravioletRaysBeanDao;
    }

    public AlarmClockBeanDao getAlarmClockBeanDao() {
        return alarmClockBeanDao;
    }

    public SportHistoryBeanDao getSportHistoryBeanDao() {
        return sportHistoryBeanDao;
    }

    public SleepHistoryBeanDao getSleepHistoryBeanDao() {
        return sleepHistoryBeanDao;
    }

    public HeartHistoryBeanDao getHeartHistoryBeanDao() {
        return heartHistoryBeanDao;
    }

    public BraceletFunctionsBeanDao getBraceletFunctionsBeanDao() {
        return braceletFunctionsBeanDao;
    }

}
