/*
 * Opens the app's SQLite database and builds its schema. onCreate creates the FEEDBACK and APP_LOG
 * tables from their createStatement SQL, each with an IS_SEND index. onUpgrade drops both tables
 * and rebuilds them, so any version change discards every stored row.
 */
package com.sylevel.feedback.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DbHelper(val context: Context): SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    override fun onCreate(db: SQLiteDatabase?) {
        if(db == null){
            return
        }

        db.execSQL(FeedbackTable.createStatement())

        // This index covers the IS_SEND filter used by FeedbackTable's pending and delete queries.
        var sqlIndex = "CREATE INDEX IF NOT EXISTS IS_SEND ON FEEDBACK(IS_SEND)"
        db.execSQL(sqlIndex)

        db.execSQL(AppLogTable.createStatement())

        sqlIndex = "CREATE INDEX IF NOT EXISTS IS_SEND ON APP_LOG(IS_SEND)"
        db.execSQL(sqlIndex)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if(db == null){
            return
        }

        // Dropping a table also drops its indexes, so the index statements in onCreate run again
        // on the fresh tables.
        db.execSQL(FeedbackTable.deleteStatement())

        db.execSQL(AppLogTable.deleteStatement())

        onCreate(db)
    }

    companion object {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
         * wipes both tables. Lowering it reaches the helper's default onDowngrade, which throws.
         */
        private const val DB_VERSION = 6
        private const val DB_NAME = "SyleVelFeedback.db"
    }
}
