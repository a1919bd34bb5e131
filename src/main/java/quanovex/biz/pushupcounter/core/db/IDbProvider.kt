/*
 * Exposes an SQLiteDatabase to callers through one read-only property.
 */
package quanovex.biz.pushupcounter.core.db

import android.database.sqlite.SQLiteDatabase

interface IDbProvider {
    val database: SQLiteDatabase
}
