/*
 * Maps GoalRecord objects to rows of the goal SQLite table through BaseTable, supplying the create
 * statement, projection, id column and both row converters. Three update methods each change one
 * column on the rows whose type matches a goal type. Each runs in its own transaction that commits
 * unless the update count is negative, and returns that count. readCursorRow reads by column
 * index, so the position constants must follow the projection order.
 */
package quanovex.biz.pushupcounter.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.Locale

import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.vmsoftlib.db.BaseTable

class GoalTable(db: SQLiteDatabase) : BaseTable<GoalRecord>(TABLE_NAME, db) {
    /**
     * Each *_POS value is an index into the array from getProjection, so reordering one without
     * the other puts values into the wrong fields.
     */
    companion object {
        private const val COL_ID = "id"
        private const val COL_ID_POS = 0

        private const val COL_TYPE = "type"
        private const val COL_TYPE_POS = 1

        private const val COL_ENABLED = "is_enabled"
        private const val COL_ENABLED_POS = 2

        private const val COL_TARGET = "target"
        private const val COL_TARGET_POS = 3

        private const val COL_CURRENT = "current"
        private const val COL_CURRENT_POS = 4

        private const val COL_CURRENT_VALUE_TIME_STAMP = "current_value_timestamp"
        private const val COL_CURRENT_VALUE_TIME_STAMP_POS = 5

        const val TABLE_NAME = "goal"
    }

    /**
     * Every column is an INTEGER defaulting to 0, with booleans stored as 1 or 0 and the type
     * stored as Type.id.
     */
    override fun getCreateStatement() = java.lang.String.format(
            "CREATE TABLE %s ( "+
                    " %s INTEGER PRIMARY KEY NOT NULL DEFAULT (0),"+
                    "  %s INTEGER NOT NULL DEFAULT(0),"+
                    "  %s INTEGER NOT NULL DEFAULT(0),"+
                    "  %s INTEGER NOT NULL DEFAULT(0),"+
                    "  %s INTEGER NOT NULL DEFAULT(0),"+
                    "  %s INTEGER NOT NULL DEFAULT(0) ) ",
            tableName, COL_ID, COL_TYPE, COL_ENABLED, COL_TARGET, COL_CURRENT, COL_CURRENT_VALUE_TIME_STAMP
    )

    override fun getIdColumnName(): String = COL_ID

    override fun getProjection(): Array<String> {
        return arrayOf(COL_ID, COL_TYPE, COL_ENABLED, COL_TARGET, COL_CURRENT, COL_CURRENT_VALUE_TIME_STAMP)
    }

    /**
     * Sets current to 0 on every row whose type equals goalType.id and leaves the timestamp
     * unchanged; returns 0 when no row has that type.
     */
    fun resetGoal(goalType: GoalRecord.Type): Int {
        val selection = String.format(Locale.US, "%s = ?", COL_TYPE)
        val selectionArgs = arrayOf(goalType.id.toString())

        val values = ContentValues().apply {
            put(COL_CURRENT, 0L)
        }

        // The transaction is marked successful only when rowsUpdated is zero or more; a negative
        // count ends it unmarked, which rolls it back.
        m_db.beginTransaction()
        val rowsUpdated = m_db.update(this.tableName, values, selection, selectionArgs)
        if(rowsUpdated < 0) {
            if (m_db.inTransaction()) {
                m_db.endTransaction()
            }
        } else {
            if (m_db.inTransaction()) {
                m_db.setTransactionSuccessful()
                m_db.endTransaction()
            }
        }

        return rowsUpdated
    }

    /**
     * Writes 1 or 0 to is_enabled for the rows of goalType, with the same transaction handling as
     * resetGoal.
     */
    fun enableGoal(goalType: GoalRecord.Type, isEnabled: Boolean): Int {
        val selection = String.format(Locale.US, "%s = ?", COL_TYPE)
        val selectionArgs = arrayOf(goalType.id.toString())

        val values = ContentValues().apply {
            put(COL_ENABLED, if(isEnabled) 1 else 0)
        }

        m_db.beginTransaction()
        val rowsUpdated = m_db.update(this.tableName, values, selection, selectionArgs)
        if(rowsUpdated < 0) {
            if (m_db.inTransaction()) {
                m_db.endTransaction()
            }
        } else {
            if (m_db.inTransaction()) {
                m_db.setTransactionSuccessful()
                m_db.endTransaction()
            }
        }

        return rowsUpdated
    }

    /**
     * A target of zero or less returns -1 before the database is touched: target 0 gives -1, while
     * target 50 updates and returns the row count.
     */
    fun setGoalTarget(goalType: GoalRecord.Type, target: Long): Int {
        if(target <= 0) {
            return -1
        }

        val selection = String.format(Locale.US, "%s = ?", COL_TYPE)
        val selectionArgs = arrayOf(goalType.id.toString())

        val values = ContentValues().apply {
            put(COL_TARGET, target)
        }

        m_db.beginTransaction()
        val rowsUpdated = m_db.update(this.tableName, values, selection, selectionArgs)
        if(rowsUpdated < 0) {
            if (m_db.inTransaction()) {
                m_db.endTransaction()
            }
        } else {
            if (m_db.inTransaction()) {
                m_db.setTransactionSuccessful()
                m_db.endTransaction()
            }
        }

        return rowsUpdated
    }

    /**
     * The id is never put, so writes built from these values never set the primary key.
     */
    override fun buildContentValuesArray(record: GoalRecord) = ContentValues().apply {
        put(COL_TYPE, record.type.id)
        put(COL_ENABLED, if(record.isEnabled) 1 else 0)
        put(COL_TARGET, record.target)
        put(COL_CURRENT, record.current)
        put(COL_CURRENT_VALUE_TIME_STAMP, record.currentValueTimestamp)
    }

    /**
     * isEnabled is true only for a stored 1, and a type id that getById does not know becomes DAY.
     */
    override fun readCursorRow(cursor: Cursor) : GoalRecord{
        return GoalRecord().apply {
            this.id = cursor.getInt(COL_ID_POS)
            this.type = GoalRecord.Type.getById(cursor.getInt(COL_TYPE_POS))
            this.isEnabled = cursor.getInt(COL_ENABLED_POS) == 1

            this.target = cursor.getLong(COL_TARGET_POS)
            this.current = cursor.getLong(COL_CURRENT_POS)
            this.currentValueTimestamp = cursor.getLong(COL_CURRENT_VALUE_TIME_STAMP_POS)
        }
    }
}
