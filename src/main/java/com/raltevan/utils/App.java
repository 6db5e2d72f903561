package com.raltevan.utils;

import android.app.Application;

import com.raltevan.greendaodb.DaoMaster;
import com.raltevan.greendaodb.DaoSession;

/**
 * Opens the app's local database "raltevan-db" (cart rows and route history) once per process.
 */
public class App extends Application {
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "raltevan-db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
