/*
 * Stores app log entries in the APP_LOG SQLite table and tracks whether each entry has been sent.
 * AppLogTable gives SQLTable the table name, the key column, the column list and the two
 * conversions between AppLogItem and a row. The companion holds the schema SQL that DbHelper runs,
 * plus one-call helpers. Each helper opens its own DbHelper and writable database, does a single
 * operation and closes it, so callers share no connection. A row enters with IS_SEND 0 through
 * insertLogRecord and is returned by getPendingLogRecords until markLogItemAsSend sets the flag to
 * 1. After that, deleteAllSendLogItems removes it.
 */
package com.sylevel.feedback.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.sylevel.feedback.network.resources.AppLogItem

class AppLogTable(sqLiteDatabase: SQLiteDatabase) : SQLTable<AppLogItem>(TABLE_NAME, sqLiteDatabase) {
    override fun getIdColumnName(): String {
        return COL_ID
    }

    /**
     * Column order here sets each column's cursor index, and readCursorRow depends on it. Each
     * *_POS constant equals that name's index in this array; for example, MESSAGE is element 7 and
     * COL_MESSAGE_POS is 7.
     */
    override fun getProjection(): Array<String> {
        //ID, APP_VERSION_NAME, APP_VERSION_CODE, DEVICE_MODEL, DATE_TIME, SYSTEM_TIME_MILLIS, MESSAGE_TYPE, MESSAGE, APP_DATA, IS_SEND, INSTALLATION_UUID
        return arrayOf(COL_ID, COL_APP_VERSION_NAME, COL_APP_VERSION_CODE, COL_DEVICE_MODEL, COL_DATE_TIME,
                COL_SYSTEM_TIME_MILLIS, COL_MESSAGE_TYPE, COL_MESSAGE, COL_APP_DATA, COL_IS_SEND, COL_INSTALLATION_UUID)
    }

    /**
     * Builds the column-to-value map used for writes. ID is never put, so these values never set
     * or change the key. A null record yields an empty ContentValues.
     */
    override fun buildContentValuesArray(record: AppLogItem?): ContentValues {
        val values = ContentValues()
        if(record != null) {
            // Every column except APP_DATA is NOT NULL. An explicit null put here is written as
            // NULL, not replaced by the column DEFAULT, so a null in any other field makes the
            // insert or update fail.
            values.put(COL_APP_VERSION_NAME, record.appVersionName)
            values.put(COL_APP_VERSION_CODE, record.appVersionCode)
            values.put(COL_DEVICE_MODEL, record.deviceModel)
            values.put(COL_DATE_TIME, record.dateTime)
            values.put(COL_SYSTEM_TIME_MILLIS, record.systemTimeMillis)
            values.put(COL_MESSAGE_TYPE, record.messageType)
            values.put(COL_MESSAGE, record.message)
            values.put(COL_APP_DATA, record.appData)
            // SQLite has no boolean type, so the flag is stored as 1 or 0 and readCursorRow turns
            // it back into a Boolean.
            values.put(COL_IS_SEND, if(record.isSend) 1 else 0)
            values.put(COL_INSTALLATION_UUID, record.installationUUID)
        }
        return values
    }

    /**
     * Reads the cursor's current row by fixed position, not by name, so the cursor's columns must
     * follow getProjection order. A null cursor returns a fresh AppLogItem holding whatever values
     * its constructor sets.
     */
    override fun readCursorRow(cursor: Cursor?): AppLogItem {
        val rec = AppLogItem()
        if(cursor != null){
            rec.id = cursor.getLong(COL_ID_POS)
            rec.appVersionName = cursor.getString(COL_APP_VERSION_NAME_POS)
            rec.appVersionCode = cursor.getLong(COL_APP_VERSION_CODE_POS)
            rec.deviceModel = cursor.getString(COL_DEVICE_MODEL_POS)
            rec.dateTime = cursor.getString(COL_DATE_TIME_POS)
            rec.systemTimeMillis = cursor.getLong(COL_SYSTEM_TIME_MILLIS_POS)
            rec.messageType = cursor.getInt(COL_MESSAGE_TYPE_POS)
            rec.message = cursor.getString(COL_MESSAGE_POS)
            rec.appData = cursor.getString(COL_APP_DATA_POS)
            // Only exactly 1 counts as sent. A stored 0 gives false, and so would any other
            // number, such as 2.
            rec.isSend = cursor.getInt(COL_IS_SEND_POS) == 1
            rec.installationUUID = cursor.getString(COL_INSTALLATION_UUID_POS)
        }
        return rec
    }

    companion object {
        private const val TABLE_NAME = "APP_LOG"

        private const val COL_ID = "ID"
        private const val COL_APP_VERSION_NAME = "APP_VERSION_NAME"
        private const val COL_APP_VERSION_CODE = "APP_VERSION_CODE"
        private const val COL_DEVICE_MODEL = "DEVICE_MODEL"
        private const val COL_DATE_TIME = "DATE_TIME"
        private const val COL_SYSTEM_TIME_MILLIS = "SYSTEM_TIME_MILLIS"
        private const val COL_MESSAGE_TYPE = "MESSAGE_TYPE"
        private const val COL_MESSAGE = "MESSAGE"
        private const val COL_APP_DATA = "APP_DATA"
        private const val COL_IS_SEND = "IS_SEND"
        private const val COL_INSTALLATION_UUID = "INSTALLATION_UUID"

        /**
         * Positions 0 to 10 mirror getProjection one for one, so adding or reordering a column
         * means changing both places together.
         */
        private const val COL_ID_POS = 0
        private const val COL_APP_VERSION_NAME_POS = 1
        private const val COL_APP_VERSION_CODE_POS = 2
        private const val COL_DEVICE_MODEL_POS = 3
        private const val COL_DATE_TIME_POS = 4
        private const val COL_SYSTEM_TIME_MILLIS_POS = 5
        private const val COL_MESSAGE_TYPE_POS = 6
        private const val COL_MESSAGE_POS = 7
        private const val COL_APP_DATA_POS = 8
        private const val COL_IS_SEND_POS = 9
        private const val COL_INSTALLATION_UUID_POS = 10

        @JvmStatic
        fun createStatement(): String {
            // Builds the CREATE TABLE text that DbHelper.onCreate runs. APP_DATA is the only
            // column that allows NULL. SYSTEM_TIME_MILLIS is declared LONG, which gives it NUMERIC
            // affinity in SQLite, so whole-number millis are still stored as integers and read
            // back with getLong.
            return "CREATE TABLE ${TABLE_NAME} (" +
                    " ${COL_ID} INTEGER PRIMARY KEY NOT NULL DEFAULT (0), " +
                    " ${COL_APP_VERSION_NAME} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_APP_VERSION_CODE} INTEGER NOT NULL DEFAULT (0), " +
                    " ${COL_DEVICE_MODEL} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_DATE_TIME} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_SYSTEM_TIME_MILLIS} LONG NOT NULL DEFAULT (0), " +
                    " ${COL_MESSAGE_TYPE} INTEGER NOT NULL DEFAULT (0), " +
                    " ${COL_MESSAGE} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_APP_DATA} TEXT DEFAULT (''), " +
                    " ${COL_IS_SEND} INTEGER NOT NULL DEFAULT (0), " +
                    " ${COL_INSTALLATION_UUID} TEXT NOT NULL DEFAULT ('') " +
                    ") "
        }

        @JvmStatic
        fun deleteStatement(): String {
            // IF EXISTS lets DbHelper.onUpgrade run this even on a database where the table was
            // never created.
            return "DROP TABLE IF EXISTS $TABLE_NAME"
        }

        @JvmStatic
        fun getPendingLogRecords(context: Context, limit: Long): ArrayList<AppLogItem>{
            val dbHelper = DbHelper(context)
            val db = dbHelper.writableDatabase
            val dbTable = AppLogTable(db)
            // The limit travels inside the where text, so for a limit of 50 loadAllWhere receives
            // IS_SEND = 0 LIMIT 50. A limit of 0 returns no rows, and a negative limit leaves
            // SQLite with no cap.
            val records = dbTable.loadAllWhere("$COL_IS_SEND = 0 LIMIT $limit")
            // The returned list already holds AppLogItem objects read from the cursor, so closing
            // the database here does not empty it.
            db.close()

            return records
        }

        @JvmStatic
        fun markLogItemAsSend(context: Context, appLogItemId: Long): Boolean {
            var success = false
            val dbHelper = DbHelper(context)
            val db = dbHelper.writableDatabase
            val dbTable = AppLogTable(db)
            // Loads the whole row and writes every column back with only isSend changed. The
            // method returns true only when the id exists and updateRecord reports at least one
            // changed row; for example, an unknown id gives false.
            val appLogItem = dbTable.loadRecordById(appLogItemId)
            if(appLogItem != null){
                appLogItem.isSend = true
                val rowsUpdated = dbTable.updateRecord(appLogItem)
                if(rowsUpdated > 0){
                    success = true
                }
            }

            db.close()
            return success
        }

        @JvmStatic
        fun insertLogRecord(context: Context, appLogItem: AppLogItem): Long {
            val dbHelper = DbHelper(context)
            val db = dbHelper.writableDatabase
            val dbTable = AppLogTable(db)
            // Forces the new row to be pending whatever the caller set. This also changes the
            // caller's own AppLogItem object. The returned Long comes straight from insertRecord.
            appLogItem.isSend = false
            val appLogItemId = dbTable.insertRecord(appLogItem)
            db.close()

            return appLogItemId
        }

        @JvmStatic
        fun deleteAllSendLogItems(context: Context): Boolean {
            val dbHelper = DbHelper(context)
            val db = dbHelper.writableDatabase
            val dbTable = AppLogTable(db)
            // Removes only rows already marked sent, so pending rows remain for the next
            // getPendingLogRecords call.
            val success = dbTable.deleteAllRecordsWhere("$COL_IS_SEND = 1")
            db.close()
            return success
        }
    }
}
