/*
 * Keeps one process-wide SugarDb behind a static instance. init must run before any SugarRecord
 * call, because those calls reach the database through getSugarContext().
 */
package com.belvitec.innotechgamesdk.orm;

import android.content.Context;

/**
 * 持有SDK的数据库，使用SugarRecord前先调用init
 */
public class SugarContext {

    private static SugarContext instance = null;

    private SugarDb sugarDb;

    private SugarContext(Context context) {
        this.sugarDb = new SugarDb(context);
    }

    /**
     * 打开数据库（文件 SugarDb.DATABASE_NAME）
     */
    public static void init(Context context) {
        // Uses the application context so the helper never holds an Activity; calling init again
        // replaces the instance and its helper.
        instance = new SugarContext(context.getApplicationContext());
        // Opening a writable database here creates the file at startup, so errors appear now and
        // not at the first query.
        instance.sugarDb.getWritableDatabase();
    }

    public static SugarContext getSugarContext() {
        return instance;
    }

    public SugarDb getSugarDb() {
        return sugarDb;
    }
}
