/*
 * Opens the "yd_main" greenDAO database and exposes its writable SQLiteDatabase and one DaoSession
 * over it. The companion's instance getter creates the helper on first access, and the init block
 * opens the database at that point. Callers reach the single shared helper through getInstance().
 */
package com.norbetro.online.greendaohelper

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.norbetro.online.app.MyApp
import com.norbetro.online.greendao.DaoMaster
import com.norbetro.online.greendao.DaoSession

class GreenDaoHelper {
    lateinit var db: SQLiteDatabase
        private set
    private lateinit var mHelper: DaoMaster.DevOpenHelper
    private lateinit var mDaoMaster: DaoMaster
    lateinit var daoSession: DaoSession
        private set
    /*初始化数据库*/
    private fun initDataBase() {
        // Uses the application context from MyApp, and passes null for the cursor factory.
        mHelper = DaoMaster.DevOpenHelper(MyApp.getMContext(), "yd_main", null)
        db = mHelper.writableDatabase
        // DaoMaster wraps the database opened on the line above, so db must be assigned first.
        mDaoMaster = DaoMaster(db)
        daoSession = mDaoMaster.newSession()
    }

    companion object {
        private var instance: GreenDaoHelper? = null
            /**
             * JvmName renames this getter, because its default JVM name would clash with the
             * companion's own getInstance() function.
             */
            @JvmName("instanceOrNew") get() {
                if (field == null) {
                    field = GreenDaoHelper()
                }
                return field
            }
        /*获取实例*/
        fun getInstance(): GreenDaoHelper {
            // The getter always fills and returns a non-null field, so this !! cannot throw.
            return instance!!
        }
    }

    /**
     * 初始化
     */
    init {
        initDataBase()
    }
}
