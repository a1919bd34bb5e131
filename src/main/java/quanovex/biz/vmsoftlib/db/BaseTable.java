package quanovex.biz.vmsoftlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Locale;

import quanovex.biz.vmsoftlib.db.types.BaseType;

public abstract class BaseTable<T extends BaseType>
{
	/**
	 * Zero doubles as the failure value because valid row IDs start at 1.
	 */
	public final static long ERROR = 0;

	private String m_sortString;

	protected BaseTable( final String tableName, final SQLiteDatabase db )
	{
		m_tableName = tableName;
		m_db = db;
	}

	/**
	 * @return true if exactly one table with this name exists
	 */
	public static boolean tableExists( final SQLiteDatabase db, @NonNull final String table )
	{
		// Uses a bound argument, so the table name needs no quoting here.
		String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?";
		Cursor c = db.rawQuery( sql, new String[] { String.valueOf( table ) } );

		if ( !c.moveToFirst() )
		{
			c.close();
			return false;
		}

		int count = c.getInt( 0 );
		c.close();

		// Any count other than exactly one, including zero, reports false.
		return ( count == 1 );
	}

	/**
	 * 
	 * @return true if deleted ok, else error
	 */
	public boolean deleteAllRecords()
	{
		m_db.beginTransaction();
		// The where clause "1" matches every row.
		int deletedRows = m_db.delete( m_tableName, "1", null );

		// Deleting from an empty table counts as failure and rolls back, so an empty table returns
		// false.
		if ( deletedRows > 0 )
		{
			m_db.setTransactionSuccessful();
			m_db.endTransaction();
			return true;
		}
		else
		{
			m_db.endTransaction();
			return false;
		}
	}

	/**
	 * @return true if any rows were deleted
	 */
	public boolean deleteAllRecordsWhere( final String whereClause )
	{
		// Throws on a null clause; an empty one is refused so a blank filter cannot delete every
		// row.
		if ( whereClause.isEmpty() ) return false;

		// With write-ahead logging, a non-exclusive transaction lets readers keep working during
		// the write.
		if ( m_db.isWriteAheadLoggingEnabled() ) m_db.beginTransactionNonExclusive();
		else m_db.beginTransaction();

		int deletedRows = m_db.delete( getTableName(), whereClause, null );

		if ( deletedRows > 0 )
		{
			m_db.setTransactionSuccessful();
			m_db.endTransaction();
			return true;
		}
		else
		{
			m_db.endTransaction();
			return false;
		}
	}

	/**
	 * 
	 * @param aRecord record, which should be deleted
	 * @return true if deleted ok, else error
	 */
	public boolean deleteRecord( final T aRecord )
	{
		// Delete the record from the table
		if ( aRecord.getId() <= 0 ) return false;

		String whereClause = getIdColumnName() + " = ?";
		String[] whereArgs = { String.valueOf( aRecord.getId() ) };

		if ( m_db.isWriteAheadLoggingEnabled() ) m_db.beginTransactionNonExclusive();
		else m_db.beginTransaction();

		int deletedRows = m_db.delete( getTableName(), whereClause, whereArgs );

		if ( deletedRows > 0 )
		{
			m_db.setTransactionSuccessful();
			m_db.endTransaction();
			return true;
		}
		else
		{
			if ( m_db.inTransaction() ) m_db.endTransaction();
			return false;
		}
	}

	/**
	 * 
	 * @return -1 if failure
	 */
	public int getCount()
	{
		// The table name is concatenated into the SQL, so it must be a valid identifier.
		String query = "SELECT COUNT(*) FROM " + m_tableName;
		Cursor c = m_db.rawQuery( query, null );
		if ( !c.moveToFirst() )
		{
			c.close();
			return -1;
		}

		int result = c.getInt( 0 );
		c.close();
		return result;
	}

	/**
	 * @return 0 if the condition is empty, -1 if failure
	 */
	public int getCountWhere( final String whereQuery )
	{
		// The clause is concatenated into the SQL without arguments, so callers must build it from
		// known values.
		if ( whereQuery.length() <= 0 ) return 0;

		String query = "SELECT COUNT(*) FROM " + m_tableName + " WHERE " + whereQuery;
		Cursor c = m_db.rawQuery( query, null );
		if ( !c.moveToFirst() )
		{
			c.close();
			return -1;
		}

		int result = c.getInt( 0 );
		c.close();
		return result;
	}

	/**
	 * 
	 * @return the appropriate CREATE statement
	 */
	protected abstract String getCreateStatement();

	/**
	 * 
	 * @return the appropriate DROP statement
	 */
	public String getDeleteStatement()
	{
		return "DROP TABLE IF EXISTS " + m_tableName;
	}

	/**
	 * @param whereClause
	 * @return ERROR if failure
	 */
	public long getIdByCondition( final String whereClause )
	{
		long id = ERROR;
		// Null or empty clauses return ERROR instead of matching the first row of the whole table.
		if ( whereClause == null || whereClause.isEmpty() ) return id;

		final String[] projection = { getIdColumnName() };
		Cursor cursor = m_db.query( getTableName(), projection, whereClause, null, null, null, null );

		// Only the first matching row's ID is returned when several match.
		if ( !cursor.moveToFirst() )
		{
			cursor.close();
			return id;
		}

		id = cursor.getLong( 0 );
		cursor.close();

		return id;
	}

	/**
	 * 
	 * @return appropriate ID column name
	 */
	protected abstract String getIdColumnName();

	public String getSortString()
	{
		return m_sortString;
	}

	public String getTableName()
	{
		return m_tableName;
	}

	/**
	 * 
	 * @return true if table has rows
	 */
	public boolean hasRows()
	{
		return ( getCount() > 0 ) ? true : false;
	}

	/**
	 * 
	 * @param aRecord record, which should be inserted
	 * @return ID >= 1 if insert is successful, ERROR if insert fails
	 */
	public long insertRecord( final T aRecord )
	{
		if ( m_db.isWriteAheadLoggingEnabled() ) m_db.beginTransactionNonExclusive();
		else m_db.beginTransaction();

		// The row ID is narrowed to int, so IDs above the int range would wrap and could read as
		// failure.
		final int rowId = (int) m_db.insert( m_tableName, null, buildContentValuesArray( aRecord ) );
		// Insert reports failure as -1, so anything at or below zero rolls the transaction back.
		if ( rowId <= 0 )
		{
			if ( m_db.inTransaction() ) m_db.endTransaction();
			return ERROR;
		}
		else
		{
			if ( m_db.inTransaction() )
			{
				m_db.setTransactionSuccessful();
				m_db.endTransaction();
			}
			return rowId;
		}
	}

	/**
	 * Insert the record without check for transaction. WARNING Use with caution. User must know, what he does.
	 * @param aRecord
	 * @return the row ID, or -1 if failure
	 */
	public long insertRecordEx( final T aRecord )
	{
		// Runs in whatever transaction the caller holds, or none.
		return m_db.insert( m_tableName, null, buildContentValuesArray( aRecord ) );
	}

	// HELPER METHODS
	//-----------------------------------------------------------------------------------------
	protected abstract ContentValues buildContentValuesArray( T aRecord );

	/**
	 * Loads all records of type T from database
	 *
	 * @return ArrayList<T> of all records
	 */
	public ArrayList<T> loadAll()
	{
		ArrayList<T> recordArray = new ArrayList<>();
		final String[] projection = getProjection();

		// A null sort string leaves the order to SQLite.
		Cursor cursor = m_db.query( m_tableName, projection, null, null, null, null, m_sortString );

		// moves the cursor forward one row and checks to see if the next one exists
		while ( cursor.moveToNext() )
		{
			T aRecord = readCursorRow( cursor );
			recordArray.add( aRecord );
		}

		// closes the cursor to free up resources
		cursor.close();

		return recordArray;
	}

	/**
	 * @return <code>null</code> if the condition is empty
	 */
	public ArrayList<T> loadAllWhere( final String whereClause )
	{
		// Returns null rather than an empty list for an empty clause; a null clause throws.
		if ( whereClause.length() <= 0 ) return null;

		ArrayList<T> recordArray = new ArrayList<>();

		Cursor cursor = m_db.query( m_tableName, getProjection(), whereClause, null, null, null, m_sortString );

		// moves the cursor forward one row and checks to see if the next one exists
		while ( cursor.moveToNext() )
		{
			T aRecord = readCursorRow( cursor );
			recordArray.add( aRecord );
		}

		// closes the cursor to free up resources
		cursor.close();

		return recordArray;
	}

	/**
	 * Return full record from database for ID
	 *
	 * @param id ID id of the record
	 * @return T requested record or <code>null</code> if not found
	 */
	public T loadRecordById( final int id )
	{
		if ( id <= 0 ) return null;

		// The ID is formatted with a fixed locale so digits are always ASCII.
		String whereClause = String.format( Locale.US, "%s = %d", getIdColumnName(), id );
		Cursor cursor = m_db.query( m_tableName, getProjection(), whereClause, null, null, null, null );
		if ( !cursor.moveToFirst() )
		{
			cursor.close();
			return null;
		}

		T aRecord = readCursorRow( cursor );
		cursor.close();

		return aRecord;
	}

	/**
	 * @return the first matching record or <code>null</code> if not found
	 */
	public T loadRecordWhere( final String whereClause )
	{
		if ( whereClause.length() <= 0 ) return null;

		Cursor cursor = m_db.query( m_tableName, getProjection(), whereClause, null, null, null, null );
		if ( !cursor.moveToFirst() )
		{
			cursor.close();
			return null;
		}

		T record = readCursorRow( cursor );
		cursor.close();

		return record;
	}

	protected abstract T readCursorRow( final Cursor cursor );

	protected abstract String[] getProjection();

	public void setSortString( final String sortString )
	{
		m_sortString = sortString;
	}

	/**
	 * Updates a single record in the database.
	 * 
	 * @param aRecord The record we would like to update. Must have a valid id field
	 * @return -1 if failure, 0 if nothing was updated, > 0 if OK
	 */
	public int updateRecord( final T aRecord )
	{
		// Returns -1 for an invalid ID, distinct from 0 for no rows updated.
		if ( aRecord.getId() <= 0 ) return -1;

		String whereClause = getIdColumnName() + " = ?";
		String[] whereArgs = { String.valueOf( aRecord.getId() ) };

		if ( m_db.isWriteAheadLoggingEnabled() ) m_db.beginTransactionNonExclusive();
		else m_db.beginTransaction();

		// Updating a record; a failure, such as a broken constraint, ends the transaction unmarked
		// before it is passed on
		int affectedRows;
		try
		{
			affectedRows = m_db.update( getTableName(), buildContentValuesArray( aRecord ), whereClause, whereArgs );
		}
		catch ( RuntimeException e )
		{
			m_db.endTransaction();
			throw e;
		}

		// No matching row rolls back and returns 0.
		if ( affectedRows <= 0 )
		{
			if ( m_db.inTransaction() ) m_db.endTransaction();
			return 0;
		}

		m_db.setTransactionSuccessful();
		m_db.endTransaction();

		return affectedRows;
	}
	//-----------------------------------------------------------------------------------------

	protected final SQLiteDatabase m_db;
	private final String m_tableName;

	// ************************************************************************************************************
	/**
	 * Deletes a single record from the database.
	 * @param id ID, that should be deleted
	 * @return <code>true</code> if deleted
	 */
	public boolean deleteRecord( long id )
	{
		// Delete the record from the table
		if ( id <= 0 ) return false;

		String whereClause = getIdColumnName() + " = ?";
		String[] whereArgs = { String.valueOf( id ) };

		if ( m_db.isWriteAheadLoggingEnabled() ) m_db.beginTransactionNonExclusive();
		else m_db.beginTransaction();

		int deletedRows = m_db.delete( getTableName(), whereClause, whereArgs );

		if ( deletedRows > 0 )
		{
			m_db.setTransactionSuccessful();
			m_db.endTransaction();
			return true;
		}
		else
		{
			m_db.endTransaction();
			return false;
		}
	}
}
