/*
 * Builds the cart DAO for one session from the config DaoMaster registered and hands it out, so
 * every caller of one session shares that DAO and its identity scope.
 */
package com.raltevan.greendaodb;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Hands out the DAOs of one DaoMaster session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tblCartProductsDaoConfig;
    private final TblCartProductsDao tblCartProductsDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // The clone keeps this session's identity scope apart from the master's shared config; the
        // lookup returns null unless DaoMaster registered TblCartProductsDao.
        tblCartProductsDaoConfig = daoConfigMap.get(TblCartProductsDao.class).clone();
        tblCartProductsDaoConfig.initIdentityScope(type);
        tblCartProductsDao = new TblCartProductsDao(tblCartProductsDaoConfig, this);
        // Registering by entity class lets the session's generic insert, load and delete calls
        // route TblCartProducts to this DAO.
        registerDao(TblCartProducts.class, tblCartProductsDao);
    }

    public TblCartProductsDao getTblCartProductsDao() {
        return tblCartProductsDao;
    }
}
