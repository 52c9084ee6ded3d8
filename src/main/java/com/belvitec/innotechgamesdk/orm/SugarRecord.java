/*
 * Maps Java objects to SQLite rows by reflection. Each non-static String, int/Integer and
 * long/Long field of a subclass, collected by getTableFields up to this class, becomes a column.
 * toContentValues turns an object into a row and readField copies a row back. Every operation
 * reaches the database through SugarContext, so SugarContext.init must have run, and SugarDb
 * creates the table on first use. Instance methods save, update and delete act on the row named by
 * id; static methods count, list, find and delete by class and where clause.
 */
package com.belvitec.innotechgamesdk.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvitec.innotechgamesdk.orm.util.NamingHelper;
import com.belvitec.innotechgamesdk.orm.util.SugarCursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库记录的基类：子类的非静态字段对应表的列，表名、列名由NamingHelper生成，
 * 主键为ID列。
 */
public class SugarRecord {

    /**
     * Null means not yet stored; save fills it with the row id SQLite returns.
     */
    protected Long id = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 插入一条记录（已有ID或UNIQUE列相同时替换原记录），返回ID
     */
    public long save() {
        SQLiteDatabase db = getDB(getClass());
        ContentValues values = toContentValues(this);
        // With an existing id the insert collides on the primary key, so CONFLICT_REPLACE deletes
        // the old row and writes the new one under the same id.
        if (id != null) {
            values.put("ID", id);
        }
        // If no id is given but a UNIQUE column clashes, the clashing row is deleted and the new
        // row gets a fresh ID.
        long newId = db.insertWithOnConflict(NamingHelper.toSQLName(getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // -1 means the insert failed; id keeps its previous value and -1 goes back to the caller.
        if (newId != -1) {
            id = newId;
        }
        return newId;
    }

    /**
     * 按ID更新记录，还没有ID时插入
     */
    public long update() {
        if (id == null) {
            return save();
        }
        SQLiteDatabase db = getDB(getClass());
        // The affected-row count is not checked: if no row has this id, nothing changes and the id
        // is still returned.
        db.update(NamingHelper.toSQLName(getClass()), toContentValues(this), "ID = ?", new String[]{String.valueOf(id)});
        return id;
    }

    /**
     * 按ID删除记录
     */
    public boolean delete() {
        if (id == null) {
            return false;
        }
        SQLiteDatabase db = getDB(getClass());
        // True only when at least one row was removed; id stays set afterwards.
        return db.delete(NamingHelper.toSQLName(getClass()), "ID = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public static long count(Class<?> type) {
        SQLiteDatabase db = getDB(type);
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + NamingHelper.toSQLName(type), null);
        try {
            // COUNT(*) always yields exactly one row, so moveToFirst needs no check.
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    public static <T> List<T> listAll(Class<T> type, String orderBy) {
        // orderBy goes straight into the SQL; null leaves the order to SQLite.
        return query(type, null, null, orderBy);
    }

    /**
     * 按条件查询，例如 find(AccountModel.class, "username = ?", name)
     */
    public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        return query(type, whereClause, whereArgs, null);
    }

    /**
     * 按条件删除，返回删除的条数
     */
    public static int deleteAll(Class<?> type, String whereClause, String... whereArgs) {
        SQLiteDatabase db = getDB(type);
        // A null whereClause deletes every row of the table.
        return db.delete(NamingHelper.toSQLName(type), whereClause, whereArgs);
    }

    private static <T> List<T> query(Class<T> type, String whereClause, String[] whereArgs, String orderBy) {
        SQLiteDatabase db = getDB(type);
        List<T> result = new ArrayList<>();
        // A null column list selects every column; the cursor is wrapped in SugarCursor before
        // reading.
        Cursor cursor = new SugarCursor(db.query(NamingHelper.toSQLName(type), null, whereClause, whereArgs, null, null, orderBy));
        try {
            List<Field> fields = getTableFields(type);
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; otherwise the exceptions below are
                // rethrown as RuntimeException.
                T entity = type.newInstance();
                ((SugarRecord) entity).setId(cursor.getLong(cursor.getColumnIndex("_id")));
                for (Field field : fields) {
                    // Columns holding NULL are skipped, so those fields keep the values the
                    // constructor gave them.
                    readField(cursor, field, entity);
                }
                result.add(entity);
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            // Closed in finally, so the cursor is released even when reflection fails.
            cursor.close();
        }
        return result;
    }

    private static SQLiteDatabase getDB(Class<?> type) {
        // Throws NullPointerException if SugarContext.init was never called, because
        // getSugarContext() then returns null.
        return SugarContext.getSugarContext().getSugarDb().getDB(type);
    }

    /**
     * 记录类（到SugarRecord为止）中能存的非静态字段
     */
    static List<Field> getTableFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks up through the superclasses and stops before SugarRecord, so the id field here is
        // not mapped; the ID column is handled separately.
        for (Class<?> c = type; c != null && c != SugarRecord.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Fields of other types, such as boolean or float, get no column and are left out
                // without notice.
                if (!Modifier.isStatic(field.getModifiers()) && columnType(field.getType()) != null) {
                    // Lets private fields of subclasses be read and written.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * 字段类型对应的列类型，不支持的类型返回null
     */
    static String columnType(Class<?> fieldType) {
        // Compares class identity: primitive and boxed int and long map to INTEGER, String to
        // TEXT, and everything else to null.
        if (fieldType == String.class) {
            return "TEXT";
        } else if (fieldType == int.class || fieldType == Integer.class
                || fieldType == long.class || fieldType == Long.class) {
            return "INTEGER";
        }
        return null;
    }

    private static ContentValues toContentValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getTableFields(entity.getClass())) {
                String column = NamingHelper.toSQLName(field);
                Object value = field.get(entity);
                // Null becomes SQL NULL; Field.get boxes primitive fields, so they are never null
                // here.
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static void readField(Cursor cursor, Field field, Object entity) throws IllegalAccessException {
        int index = cursor.getColumnIndex(NamingHelper.toSQLName(field));
        if (cursor.isNull(index)) {
            return;
        }
        Class<?> fieldType = field.getType();
        // Each branch uses the matching cursor getter, and field.set unboxes for primitive fields;
        // e.g. an INTEGER column holding 5 is stored into an int field as 5.
        if (fieldType == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (fieldType == int.class || fieldType == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (fieldType == long.class || fieldType == Long.class) {
            field.set(entity, cursor.getLong(index));
        }
    }
}
