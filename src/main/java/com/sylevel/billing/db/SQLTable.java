package com.sylevel.billing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.sylevel.billing.db.types.SQLType;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base for tables whose rows map to an SQLType with a numeric id; subclasses supply the schema,
 * column order and row conversion.
 */
public abstract class SQLTable<T extends SQLType> {
  /**
   * Zero is returned as the failure id because SQLite row ids written here are expected to be
   * positive.
   */
  public static final long ERROR = 0;

  private final String m_tableName;
  /*
		Optional ORDER BY string which is used by
		functions getting records from the table
	 */
  private String m_sortString;

  protected final SQLiteDatabase m_db;

  protected SQLTable(String name, SQLiteDatabase database) {
    m_tableName = name;
    m_db = database;
  }

  public static boolean tableExists(SQLiteDatabase db, @NonNull String tableName) {
    String query = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?";
    Cursor cursor = db.rawQuery(query, new String[]{tableName});
    // COUNT(*) always yields one row, so this branch covers only a cursor that cannot move.
    if (!cursor.moveToFirst()) {
      cursor.close();
      return false;
    }
    int tableCount = cursor.getInt(0);
    cursor.close();
    return (tableCount == 1);
  }

  /*
		Deletes all rows for the table.
		Returns true if successful.
 */
  public boolean deleteAllRecords() {

    m_db.beginTransaction();
    // The "1" clause deletes every row; an already empty table reports false even though nothing
    // failed.
    boolean success = m_db.delete(m_tableName, "1", null) > 0;
    if (success) {
      m_db.setTransactionSuccessful();
    }
    m_db.endTransaction();

    return success;
  }

  /*
		Deletes all rows for the table that match the WHERE clause.
		Returns true if successful.
 */
  public boolean deleteAllRecordsWhere(String whereClause) {

    // An empty clause is refused so it cannot fall through to deleting every row.
    if (whereClause.isEmpty()) return false;

    m_db.beginTransaction();
    // The clause is used as raw SQL with no arguments, so callers must quote and escape values
    // themselves.
    boolean success = m_db.delete(getTableName(), whereClause, null) > 0;

    if (success) {
      m_db.setTransactionSuccessful();
    }
    m_db.endTransaction();

    return success;
  }

  /*
    Deletes the row that matches the specified record's unique ID.
    Returns true if successful.
   */
  public boolean deleteRecord(T type) {
    // Ids of zero or below mean the record was never saved, so nothing is deleted.
    if (type.getId() <= 0) return false;

    String whereClause = getIdColumnName() + " = ?";
    String[] whereArgs = {String.valueOf(type.getId())};

    m_db.beginTransaction();
    boolean success = m_db.delete(getTableName(), whereClause, whereArgs) > 0;
    if (success) {
      m_db.setTransactionSuccessful();
    }
    // Without setTransactionSuccessful, ending the transaction rolls it back.
    if (m_db.inTransaction()) {
      m_db.endTransaction();
    }
    return success;
  }

  /*
			Returns the SQL to delete this table.
	 */
  public String getDeleteStatement() {
    return "DROP TABLE IF EXISTS " + m_tableName;
  }

  /**
   * Subclasses must override this; the id-based methods build their WHERE clause from it.
   */
  protected String getIdColumnName() {
    return null;
  }

  /*
			Returns the ORDER BY string assigned to the table.
	*/
  public String getSortString() {
    return m_sortString;
  }

  /*
			Returns the raw name provided to this table in the
			constructor
 */
  public String getTableName() {
    return m_tableName;
  }

  /*
		Returns a boolean indicating whether this table
		has any rows.
		Overload this if there is an easier way to
		determine whether the table has any rows.
	 */
  public boolean hasRows() {
    return getCount() > 0;
  }

  /*
			Inserts a record into a table.
			Returns the ID of the new record if successful.
	*/
  public long insertRecord(T type) {

    m_db.beginTransaction();

    // insert returns -1 on failure, which the check below turns into ERROR; the cast to int
    // truncates row ids beyond the int range.
    int newId = (int) m_db.insert(m_tableName, null, buildContentValuesArray(type));
    // Ending without marking success rolls back the insert.
    if (newId <= 0) {
      if (m_db.inTransaction()) {
        m_db.endTransaction();
      }
      return ERROR;
    }

    if (m_db.inTransaction()) {
      m_db.setTransactionSuccessful();
      m_db.endTransaction();
    }

    return newId;
  }

  /*
    Loads all records from the table, ordered by the sort string.
   */
  public ArrayList<T> loadAll() {
    ArrayList<T> list = new ArrayList<>();

    String[] projection = getProjection();
    Cursor cursor = m_db.query(m_tableName, projection, null, null, null, null, m_sortString);

    while (cursor.moveToNext()) {
      list.add(readCursorRow(cursor));
    }
    cursor.close();
    return list;
  }

  /*
		Loads records from a table based on filtering conditions listed in the function argument.
		Returns the list of records that satisfy the filter condition.
		Returns null if the filter condition is empty.
	*/
  public ArrayList<T> loadAllWhere(String whereClause) {

    // Returns null rather than an empty list for an empty clause, so callers must handle both.
    if (whereClause.length() <= 0) return null;

    ArrayList<T> list = new ArrayList<>();

    Cursor cursor = m_db.query(m_tableName, getProjection(), whereClause, null, null, null, m_sortString);
    while (cursor.moveToNext()) {
      list.add(readCursorRow(cursor));
    }
    cursor.close();
    return list;
  }

  /*
      Returns the record with the specified ID.
      If the record is not found, returns null.
     */
  public T loadRecordById(long id) {

    // Ids of zero or below are treated as not found without a query.
    if (id <= 0) return null;
    String where = String.format(Locale.US, "%s = %d", getIdColumnName(), id);
    Cursor cursor = m_db.query(m_tableName, getProjection(), where, null, null, null, null);
    if (!cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    T type = readCursorRow(cursor);
    cursor.close();
    return type;
  }

  /*
    Loads the first record from the table that matches whereClause.
    whereClause is an SQL WHERE expression.
  */
  public T loadRecordWhere(String whereClause) {

    // Only the first matching row is read; with duplicates, which one comes first is not defined
    // since no ORDER BY is passed.
    if (whereClause.length() > 0) {
      Cursor cursor = m_db.query(
          m_tableName, getProjection(), whereClause, null, null, null, null
      );
      if (!cursor.moveToFirst()) {
        cursor.close();
        return null;
      }
      T type = readCursorRow(cursor);
      cursor.close();
      return type;
    } else return null;
  }

  /*
			Sets the ORDER BY string used when loading records.
	*/
  public void setSortString(String sortString) {
    this.m_sortString = sortString;
  }

  /*
		Updates the record whose ID matches the specified entry's ID,
		and modifies all the record's database columns to match
		the contents of the specified object.
		Returns -1 if the specified object has no valid ID, 0 if no
		row was updated, or the number of rows updated.
 */
  public int updateRecord(T type) {

    // A record with no positive id has never been inserted, so -1 distinguishes it from an update
    // that matched no row.
    if (type.getId() <= 0) return -1;
    String whereClause = getIdColumnName() + " = ?";
    String[] whereArgs = {String.valueOf(type.getId())};

    m_db.beginTransaction();
    int rows;
    try {
      rows = m_db.update(getTableName(), buildContentValuesArray(type), whereClause, whereArgs);
    } catch (RuntimeException e) {
      // A failed update, such as a broken constraint, ends the transaction unmarked before it is
      // passed on.
      m_db.endTransaction();
      throw e;
    }
    // Zero rows means the id is gone; the transaction ends unmarked so nothing is committed.
    if (rows <= 0) {
      if (m_db.inTransaction()) {
        m_db.endTransaction();
      }
      return 0;
    }
    m_db.setTransactionSuccessful();
    m_db.endTransaction();

    return rows;
  }


  public abstract String getCreateStatement();

  protected abstract ContentValues buildContentValuesArray(T type);

  protected abstract String[] getProjection();

  protected abstract T readCursorRow(Cursor cursor);


  public boolean deleteRecord(long id) {
    if (id <= 0) return false;

    String whereClause = getIdColumnName() + " = ?";
    String[] whereArgs = {String.valueOf(id)};

    m_db.beginTransaction();
    boolean success = m_db.delete(getTableName(), whereClause, whereArgs) > 0;
    if (success) {
      m_db.setTransactionSuccessful();
    }
    m_db.endTransaction();

    return success;
  }

  /**
   * Returns -1 only if the count query yields no row.
   */
  public int getCount() {
    Cursor cursor = m_db.rawQuery("SELECT COUNT(*) FROM " + m_tableName, null);
    if (!cursor.moveToFirst()) {
      cursor.close();
      return -1;
    }
    int count = cursor.getInt(0);
    cursor.close();
    return count;
  }

  public long getIdByCondition(String where) {
    // Returns ERROR both for an empty clause and when no row matches.
    if (where.length() > 0) {
      String[] project = {getIdColumnName()};
      Cursor cursor = m_db.query(getTableName(), project, where, null, null, null, null);
      if (!cursor.moveToFirst()) {
        cursor.close();
        return ERROR;
      }
      long id = cursor.getLong(0);
      cursor.close();
      return id;
    }
    return ERROR;
  }

  public int getCountWhere(String where) {
    // An empty clause returns 0 rather than counting the whole table.
    if (where.length() > 0) {
      Cursor cursor = m_db.rawQuery("SELECT COUNT(*) FROM " + m_tableName + " WHERE " + where, null);
      if (!cursor.moveToFirst()) {
        cursor.close();
        return -1;
      }
      int count = cursor.getInt(0);
      cursor.close();
      return count;
    }
    return 0;
  }
}
