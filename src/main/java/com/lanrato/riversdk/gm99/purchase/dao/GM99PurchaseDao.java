/*
 * Holds the single GM99PurchaseDao instance and adds only lazy creation on top of PurchaseDao.
 */
package com.lanrato.riversdk.gm99.purchase.dao;

import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

/**
 * GM99 purchase dao
 */
public class GM99PurchaseDao extends PurchaseDao {

    public static final String TAG = "GM99PurchaseDao";

    private static volatile GM99PurchaseDao instance = null;

    private GM99PurchaseDao(){}

    public static GM99PurchaseDao getInstance() {
        // Double-checked locking; the volatile field makes a fully built instance visible to other
        // threads.
        if (null == instance) {
            synchronized (GM99PurchaseDao.class) {
                if (null == instance) {
                    instance = new GM99PurchaseDao();
                }
            }
        }

        return instance;
    }

}
