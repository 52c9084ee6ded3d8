/*
 * SQLiteOpenHelper for one fixed file whose tables are created lazily. getDB runs a CREATE TABLE
 * IF NOT EXISTS built from a record class the first time that class is used in the process, then
 * remembers the class. The columns come from SugarRecord.getTableFields and columnType: an
 * autoincrement ID plus one TEXT or INTEGER column for each supported field.
 */
package com.belvitec.innotechgamesdk.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvitec.innotechgamesdk.orm.dsl.Unique;
import com.belvitec.innotechgamesdk.orm.util.NamingHelper;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SDK的SQLite数据库。每个记录类的表在第一次使用时创建。
 */
public class SugarDb extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "innotech_sdk.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Per-process cache; after a restart each class runs its CREATE statement once more, which IF
     * NOT EXISTS makes harmless.
     */
    private final Set<Class<?>> createdTables = new HashSet<>();

    public SugarDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表不在这里建，由getDB在第一次用到记录类时建
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有第一版
    }

    /**
     * 返回数据库，记录类的表不存在时先建表
     */
    public synchronized SQLiteDatabase getDB(Class<?> type) {
        // The method is synchronized, so two threads cannot both miss the set and build the same
        // table at once.
        SQLiteDatabase db = getWritableDatabase();
        // Because of IF NOT EXISTS, fields added to a class later never reach a table that already
        // exists.
        if (!createdTables.contains(type)) {
            db.execSQL(createTableSQL(type));
            createdTables.add(type);
        }
        return db;
    }

    private static String createTableSQL(Class<?> type) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        // Example: fields String name and int age give "CREATE TABLE IF NOT EXISTS <table> ( ID
        // INTEGER PRIMARY KEY AUTOINCREMENT, <name> TEXT, <age> INTEGER )", with the names
        // supplied by NamingHelper.
        sb.append(NamingHelper.toSQLName(type)).append(" ( ID INTEGER PRIMARY KEY AUTOINCREMENT");
        List<Field> fields = SugarRecord.getTableFields(type);
        for (Field field : fields) {
            sb.append(", ").append(NamingHelper.toSQLName(field)).append(" ").append(SugarRecord.columnType(field.getType()));
            if (field.isAnnotationPresent(Unique.class)) {
                sb.append(" UNIQUE");
            }
        }
        sb.append(" )");
        return sb.toString();
    }
}
