/*
 * Wraps a database cursor so that lookups of the "_id" column find the "ID" column. "ID" is the
 * name NamingHelper.toSQLNameDefault gives a field called "id".
 */
package com.belvitec.innotechgamesdk.orm.util;

import android.database.Cursor;
import android.database.CursorWrapper;

public class SugarCursor extends CursorWrapper {

    /**
     * Creates a cursor wrapper.
     *
     * @param cursor The underlying cursor to wrap.
     */
    public SugarCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        int index;

        try {
            // The exact name is tried first. "ID" is used only when no "_id" column exists, and
            // other missing names still throw.
            index = super.getColumnIndexOrThrow(columnName);
        } catch(IllegalArgumentException e) {
            if(columnName.equals("_id")) {
                index = super.getColumnIndexOrThrow("ID");
            } else {
                throw e;
            }
        }

        return index;
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Unlike getColumnIndexOrThrow, this always looks up "ID" for "_id" and never tries a real
        // "_id" column first.
        return super.getColumnIndex(columnName.equals("_id") ? "ID" : columnName);
    }

}
