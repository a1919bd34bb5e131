/*
 * Generic access to one SQLite table whose rows map to SQLType subclasses. Subclasses supply the
 * column projection, the id column name, the row-to-object mapping and the object-to-ContentValues
 * mapping. The shared methods combine these for insert, update, delete, count and queries. Writes
 * run inside a transaction that is marked successful only when rows were affected.
 */
package com.sylevel.feedback.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

public abstract class SQLTable<T extends SQLType> {
    /**
     * Returned by insertRecord on failure; any insert id of 0 or below is reported as this value.
     */
    public static final long ERROR = 0;

    private final String mTableName;

    protected final SQLiteDatabase mDb;

    protected SQLTable(String tableName, SQLiteDatabase db) {
        mTableName = tableName;
        mDb = db;
    }

    /**
     * Returns false for a null or empty clause, so this never clears the whole table, and also
     * returns false when no row matched.
     */
    public boolean deleteAllRecordsWhere(String whereClause) {
        if (whereClause == null || whereClause.isEmpty()) {
            return false;
        }

        mDb.beginTransaction();
        int rowsDeleted = mDb.delete(getTableName(), whereClause, null);
        if (rowsDeleted <= 0) {
            mDb.endTransaction();
            return false;
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();

        return true;
    }

    protected abstract ContentValues buildContentValuesArray(T item);

    protected abstract String getIdColumnName();

    public int getCount() {
        Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + mTableName, null);
        // Returns -1 if the count query yields no row.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }

        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    protected abstract String[] getProjection();

    public String getTableName() {
        return mTableName;
    }

    public long insertRecord(T item) {
        mDb.beginTransaction();
        long id = (int) mDb.insert(mTableName, null, buildContentValuesArray(item));
        // insert returns -1 on failure, and this check turns that into ERROR.
        if (id <= 0) {
            if (mDb.inTransaction()) {
                mDb.endTransaction();
            }

            return ERROR;
        }

        if (mDb.inTransaction()) {
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }

        return id;
    }

    public ArrayList<T> loadAllWhere(String whereClause) {
        // A null or empty clause yields null rather than every row.
        if (whereClause == null || whereClause.isEmpty()) {
            return null;
        }

        ArrayList<T> rows = new ArrayList<>();
        Cursor cursor = mDb.query(mTableName, getProjection(), whereClause, null, null, null, null);

        while(cursor.moveToNext()) {
            rows.add(readCursorRow(cursor));
        }

        cursor.close();

        return rows;
    }

    public T loadRecordById(long id) {
        if (id <= 0) {
            return null;
        }

        // Locale.US keeps the id as ASCII digits in the SQL text; for example, id 42 with column
        // id gives "id = 42".
        String where = String.format(Locale.US, "%s = %d", getIdColumnName(), id);
        Cursor cursor = mDb.query(mTableName, getProjection(), where, null, null, null, null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        T row = readCursorRow(cursor);
        cursor.close();

        return row;
    }

    protected abstract T readCursorRow(Cursor cursor);

    /**
     * Returns -1 for an item with id 0 or below, 0 when no row has that id, and otherwise the
     * number of rows updated.
     */
    public int updateRecord(T item) {
        if (item.getId() <= 0) {
            return -1;
        }

        String where = getIdColumnName() + " = ?";
        String[] whereArgs = {String.valueOf(item.getId())};

        mDb.beginTransaction();
        int itemsAffected = mDb.update(getTableName(), buildContentValuesArray(item), where, whereArgs);
        if (itemsAffected <= 0) {
            if (mDb.inTransaction()) {
                mDb.endTransaction();
            }

            return 0;
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();

        return itemsAffected;
    }
}
