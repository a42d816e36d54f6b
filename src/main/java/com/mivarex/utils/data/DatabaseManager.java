/*
 * Shares one database handle by counting users. initializeInstance must run before getInstance,
 * and each openDatabase needs a matching closeDatabase. Instance methods lock the manager, so the
 * counter and handle change together.
 */
package com.mivarex.utils.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared SQLiteDatabase for all DAOs. openDatabase and closeDatabase are counted; the
 * database is closed when the last user releases it.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;

    private int openCounter;
    private SQLiteDatabase database;

    public static synchronized boolean isInit() {
        return instance != null;
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper openHelper) {
        // Later calls are ignored, so the first helper stays in use.
        if (instance == null) {
            instance = new DatabaseManager();
            helper = openHelper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance first");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        // Only the first opener fetches the handle: three opens call getWritableDatabase once and
        // all get the same object.
        if (openCounter == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // An unmatched close is ignored, so the counter never goes below zero.
        if (openCounter == 0) {
            return;
        }
        openCounter--;
        // After this close the next open fetches a new handle.
        if (openCounter == 0) {
            database.close();
        }
    }
}
