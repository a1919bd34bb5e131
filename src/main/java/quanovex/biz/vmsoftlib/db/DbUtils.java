package quanovex.biz.vmsoftlib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helper DB functions
 */
public final class DbUtils
{
	/**
	 * Check if a column exists inside a table.
	 * @param db the database
	 * @param table The table name
	 * @param column The column name to be checked
	 * @return <b>true</b> if the column exists. Otherwise returns <b>false</b>
	 */
	public static boolean columnExits( @NonNull final SQLiteDatabase db, @NonNull final String table,
			@NonNull final String column )
	{
		Cursor cursor = null;
		boolean result = false;

		try
		{
			cursor = db.rawQuery( "PRAGMA table_info(" + table + ")", null );
			if ( cursor == null ) return result;

			while ( cursor.moveToNext() )
			{
				// Column names match ignoring case, as SQLite identifiers do.
				String columnName = cursor.getString( cursor.getColumnIndex( "name" ) );
				if ( columnName.equalsIgnoreCase( column ) )
				{
					result = true;
					break;
				}
			}
		}
		finally
		{
			// The finally block closes the cursor on early return or exception.
			if ( cursor != null && !cursor.isClosed() ) cursor.close();
		}

		return result;
	}

	/**
	 * Checks, if a table exists in database
	 * @param db the database
	 * @param checkTableName Table name to check
	 * @return <b>true</b> if the table exists
	 */
	public static boolean tableExists( @NonNull final SQLiteDatabase db, @NonNull final String checkTableName )
	{
		Cursor cursor = null;
		String query;
		boolean result = false;

		try
		{
			query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
			cursor = db.rawQuery( query, new String[] { String.valueOf( checkTableName ) } );

			// Any row at all counts as existing, unlike BaseTable.tableExists, which requires a
			// count of exactly one.
			if ( cursor != null && cursor.getCount() > 0 ) result = true;
		}
		finally
		{
			if ( cursor != null && !cursor.isClosed() ) cursor.close();
		}

		return result;
	}

	/**
	 * Returns data type of the column in a table
	 * @param db the database
	 * @param tableName Table name
	 * @param columnName Column name
	 * @return Column type. null if no such table or such column
	 */
	@Nullable
	public static String getColumnType( @NonNull final SQLiteDatabase db, @NonNull final String tableName,
			@NonNull final String columnName )
	{
		Cursor cursor = null;
		String type = null;

		try
		{
			cursor = db.rawQuery( "PRAGMA table_info(" + tableName + ")", null );
			// Returns null when the table or column is missing.
			if ( cursor == null ) return type;

			while ( cursor.moveToNext() )
			{
				String name = cursor.getString( cursor.getColumnIndex( "name" ) );
				if ( name.equalsIgnoreCase( columnName ) )
				{
					// The declared type text is returned as written; it may be empty for columns
					// declared without a type.
					type = cursor.getString( cursor.getColumnIndex( "type" ) );
					break;
				}
			}
		}
		finally
		{
			if ( cursor != null && !cursor.isClosed() ) cursor.close();
		}

		return type;
	}
}
