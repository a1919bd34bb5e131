/*
 * Keeps user feedback entries in the FEEDBACK SQLite table, together with app and device details
 * and a sent flag. FeedbackTable gives SQLTable the table name, the key column, the projection and
 * the mapping between FeedbackItem and a row. The companion holds the schema SQL that DbHelper
 * runs, plus one-call helpers. Every helper opens a fresh DbHelper and writable database, performs
 * one operation and closes it. insertFeedback adds rows with IS_SEND 0 and
 * getPendingFeedbackRecords returns all such rows. markFeedbackAsSend flips one row to 1, and
 * deleteAllSendFeedbackRecords clears the rows that are flagged.
 */
package com.sylevel.feedback.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.sylevel.feedback.network.resources.FeedbackItem

class FeedbackTable(sqLiteDatabase: SQLiteDatabase): SQLTable<FeedbackItem>(TABLE_NAME, sqLiteDatabase) {
    override fun getIdColumnName(): String {
        return COL_ID
    }

    /**
     * Array order fixes each column's cursor index, and readCursorRow depends on that match.
     * FEEDBACK_EMAIL is element 1, matching COL_FEEDBACK_EMAIL_POS, and so on up to IS_SEND at
     * element 16.
     */
    override fun getProjection(): Array<String> {
        return arrayOf(COL_ID, COL_FEEDBACK_EMAIL, COL_FEEDBACK_RATING,
                COL_FEEDBACK_TEXT, COL_APP_NAME, COL_APP_VERSION_NAME,
                COL_APP_VERSION_CODE, COL_DEVICE_MODEL, COL_DEVICE_OS,
                COL_DEVICE_OS_VERSION, COL_DEVICE_SDK, COL_DEVICE_DPI,
                COL_DEVICE_SCREEN_WIDTH, COL_DEVICE_SCREEN_HEIGHT, COL_DEVICE_LOCALE,
                COL_DEVICE_ROOT, COL_IS_SEND)
    }

    /**
     * ID is left out, so writes never set or change the key, and a null record yields an empty
     * ContentValues. Every column in this table is NOT NULL. A null String field is therefore
     * written as NULL rather than the '' default, and the insert or update fails.
     */
    override fun buildContentValuesArray(record: FeedbackItem?): ContentValues {
        val values = ContentValues()
        if(record != null){
            values.put(COL_FEEDBACK_EMAIL, record.feedbackEmail)
            values.put(COL_FEEDBACK_RATING, record.feedbackRating)
            values.put(COL_FEEDBACK_TEXT, record.feedbackText)
            values.put(COL_APP_NAME, record.appName)
            values.put(COL_APP_VERSION_NAME, record.appVersionName)
            values.put(COL_APP_VERSION_CODE, record.appVersionCode)
            values.put(COL_DEVICE_MODEL, record.deviceModel)
            values.put(COL_DEVICE_OS, record.deviceOs)
            values.put(COL_DEVICE_OS_VERSION, record.deviceOsVersion)
            values.put(COL_DEVICE_SDK, record.deviceSdk)
            values.put(COL_DEVICE_DPI, record.deviceDpi)
            values.put(COL_DEVICE_SCREEN_WIDTH, record.deviceScreenWidth)
            values.put(COL_DEVICE_SCREEN_HEIGHT, record.deviceScreenHeight)
            values.put(COL_DEVICE_LOCALE, record.deviceLocale)
            // deviceRooted is put as it is and read back with getInt, so it is held as a number;
            // unlike isSend, it is not converted to and from a Boolean.
            values.put(COL_DEVICE_ROOT, record.deviceRooted)
            // The Boolean flag is stored as 1 or 0 because SQLite has no boolean type.
            values.put(COL_IS_SEND, if(record.isSend) 1 else 0)
        }
        return values
    }

    /**
     * Reads the row by fixed position, so a cursor whose columns are not in getProjection order
     * gives wrong values or failing reads. A null cursor returns the new FeedbackItem untouched.
     */
    override fun readCursorRow(cursor: Cursor?): FeedbackItem {
        val item = FeedbackItem()
        if(cursor != null) {
            item.id = cursor.getLong(COL_ID_POS)
            item.feedbackEmail = cursor.getString(COL_FEEDBACK_EMAIL_POS)
            // FEEDBACK_RATING is a REAL column, so getFloat narrows the stored double. A value
            // such as 4.5 comes back exactly, while values with more precision than a float are
            // rounded.
            item.feedbackRating = cursor.getFloat(COL_FEEDBACK_RATING_POS)
            item.feedbackText = cursor.getString(COL_FEEDBACK_TEXT_POS)
            item.appName = cursor.getString(COL_APP_NAME_POS)
            item.appVersionName = cursor.getString(COL_APP_VERSION_NAME_POS)
            item.appVersionCode = cursor.getLong(COL_APP_VERSION_CODE_POS)
            item.deviceModel = cursor.getString(COL_DEVICE_MODEL_POS)
            item.deviceOs = cursor.getString(COL_DEVICE_OS_POS)
            item.deviceOsVersion = cursor.getString(COL_DEVICE_OS_VERSION_POS)
            item.deviceSdk = cursor.getString(COL_DEVICE_SDK_POS)
            item.deviceDpi = cursor.getInt(COL_DEVICE_DPI_POS)
            item.deviceScreenWidth = cursor.getInt(COL_DEVICE_SCREEN_WIDTH_POS)
            item.deviceScreenHeight = cursor.getInt(COL_DEVICE_SCREEN_HEIGHT_POS)
            item.deviceLocale = cursor.getString(COL_DEVICE_LOCALE_POS)
            item.deviceRooted = cursor.getInt(COL_DEVICE_ROOT_POS)
            // Only a stored 1 means sent; 0 or any other number reads as false.
            item.isSend = cursor.getInt(COL_IS_SEND_POS) == 1
        }

        return item
    }

    companion object {
        private const val TABLE_NAME = "FEEDBACK"

        private const val COL_ID = "ID"
        private const val COL_FEEDBACK_EMAIL = "FEEDBACK_EMAIL"
        private const val COL_FEEDBACK_RATING = "FEEDBACK_RATING"
        private const val COL_FEEDBACK_TEXT = "FEEDBACK_TEXT"
        private const val COL_APP_NAME = "APP_NAME"
        private const val COL_APP_VERSION_NAME = "APP_VERSION_NAME"
        private const val COL_APP_VERSION_CODE = "APP_VERSION_CODE"
        private const val COL_DEVICE_MODEL = "DEVICE_MODEL"
        private const val COL_DEVICE_OS = "DEVICE_OS"
        private const val COL_DEVICE_OS_VERSION = "DEVICE_OS_VERSION"
        private const val COL_DEVICE_SDK = "DEVICE_SDK"
        private const val COL_DEVICE_DPI = "DEVICE_DPI"
        private const val COL_DEVICE_SCREEN_WIDTH = "DEVICE_SCREEN_WIDTH"
        private const val COL_DEVICE_SCREEN_HEIGHT = "DEVICE_SCREEN_HEIGHT"
        private const val COL_DEVICE_LOCALE = "DEVICE_LOCALE"
        private const val COL_DEVICE_ROOT = "DEVICE_ROOT"
        private const val COL_IS_SEND = "IS_SEND"

        /**
         * Positions 0 to 16 track getProjection one for one, so change both together.
         */
        private const val COL_ID_POS = 0
        private const val COL_FEEDBACK_EMAIL_POS = 1
        private const val COL_FEEDBACK_RATING_POS = 2
        private const val COL_FEEDBACK_TEXT_POS = 3
        private const val COL_APP_NAME_POS = 4
        private const val COL_APP_VERSION_NAME_POS = 5
        private const val COL_APP_VERSION_CODE_POS = 6
        private const val COL_DEVICE_MODEL_POS = 7
        private const val COL_DEVICE_OS_POS = 8
        private const val COL_DEVICE_OS_VERSION_POS = 9
        private const val COL_DEVICE_SDK_POS = 10
        private const val COL_DEVICE_DPI_POS = 11
        private const val COL_DEVICE_SCREEN_WIDTH_POS = 12
        private const val COL_DEVICE_SCREEN_HEIGHT_POS = 13
        private const val COL_DEVICE_LOCALE_POS = 14
        private const val COL_DEVICE_ROOT_POS = 15
        private const val COL_IS_SEND_POS = 16

        @JvmStatic
        fun createStatement(): String {
            // Gives the table definition that DbHelper.onCreate runs. Each column has a DEFAULT,
            // which SQLite applies only when an insert leaves that column out entirely.
            return "CREATE TABLE $TABLE_NAME (" +
                    " ${COL_ID} INTEGER PRIMARY KEY NOT NULL DEFAULT (0), " +
                    " ${COL_FEEDBACK_EMAIL} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_FEEDBACK_RATING} REAL NOT NULL DEFAULT(0), " +
                    " ${COL_FEEDBACK_TEXT} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_APP_NAME} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_APP_VERSION_NAME} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_APP_VERSION_CODE} INTEGER NOT NULL DEFAULT (0), " +
                    " ${COL_DEVICE_MODEL} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_DEVICE_OS} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_DEVICE_OS_VERSION} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_DEVICE_SDK} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_DEVICE_DPI} INTEGER NOT NULL DEFAULT (0), " +
                    " ${COL_DEVICE_SCREEN_WIDTH} INTEGER NOT NULL DEFAULT (0), " +
                    " ${COL_DEVICE_SCREEN_HEIGHT} INTEGER NOT NULL DEFAULT (0), " +
                    " ${COL_DEVICE_LOCALE} TEXT NOT NULL DEFAULT (''), " +
                    " ${COL_DEVICE_ROOT} INTEGER NOT NULL DEFAULT (0), " +
                    " ${COL_IS_SEND} INTEGER NOT NULL DEFAULT (0) " +
                    " ) "
        }

        @JvmStatic
        fun deleteStatement(): String {
            // IF EXISTS lets onUpgrade drop the table even on a database where it is absent.
            return "DROP TABLE IF EXISTS $TABLE_NAME"
        }

        @JvmStatic
        fun getPendingFeedbackRecords(context: Context): ArrayList<FeedbackItem>{
            val dbHelper = DbHelper(context)
            val db = dbHelper.writableDatabase
            val dbTable = FeedbackTable(db)
            // Unlike the app log query, this one has no LIMIT, so every unsent row is loaded into
            // a single list.
            val records = dbTable.loadAllWhere("$COL_IS_SEND = 0")
            // The returned FeedbackItem objects were already read out of the cursor, so closing
            // the database here leaves them usable.
            db.close()

            return records
        }

        @JvmStatic
        fun markFeedbackAsSend(context: Context, feedbackId: Long): Boolean {
            var success = false
            val dbHelper = DbHelper(context)
            val db = dbHelper.writableDatabase
            val dbTable = FeedbackTable(db)
            // Reads the full row and writes it back with isSend set, so every column is rewritten
            // from the stored values. The method returns false when no row has feedbackId or when
            // updateRecord reports zero rows; for example, a record already removed by
            // deleteAllSendFeedbackRecords gives false.
            val feedback = dbTable.loadRecordById(feedbackId)
            if(feedback != null){
                feedback.isSend = true
                val rowsUpdated = dbTable.updateRecord(feedback)
                if(rowsUpdated > 0){
                    success = true
                }
            }

            db.close()
            return success
        }

        @JvmStatic
        fun insertFeedback(context: Context, feedbackItem: FeedbackItem): Long {
            val dbHelper = DbHelper(context)
            val db = dbHelper.writableDatabase
            val dbTable = FeedbackTable(db)
            // Resets the caller's item to unsent before inserting it, so a new row is always
            // pending even if isSend was true. The returned Long comes straight from insertRecord.
            feedbackItem.isSend = false
            val feedbackItemId = dbTable.insertRecord(feedbackItem)
            db.close()

            return feedbackItemId
        }

        @JvmStatic
        fun deleteAllSendFeedbackRecords(context: Context): Boolean {
            val dbHelper = DbHelper(context)
            val db = dbHelper.writableDatabase
            val dbTable = FeedbackTable(db)
            // Removes only rows with IS_SEND = 1, so rows still pending survive. The Boolean
            // result is whatever deleteAllRecordsWhere reports.
            val success = dbTable.deleteAllRecordsWhere("$COL_IS_SEND = 1")
            db.close()
            return success
        }
    }
}
