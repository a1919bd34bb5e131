/*
 * Opens the billing SQLite database through one shared helper and builds its schema. The schema is
 * a pending-actions table plus indexes on TYPE, TOKEN and PROCESSED, the columns its lookups
 * filter on.
 */
package com.sylevel.billing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

public class BillingDbHelper extends SQLiteOpenHelper {
  private static final String DB_NAME = "SyleVelBilling.db";
  /**
   * Raising this runs onUpgrade on existing installs, which drops every stored pending action.
   */
  private static final int DB_VERSION = 5;

  private static BillingDbHelper mInstance = null;

  private BillingDbHelper(@NonNull Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  /**
   * Synchronized so that concurrent first calls create only one helper. Later calls return that
   * helper whatever context they pass.
   */
  public static synchronized BillingDbHelper getInstance(@NonNull Context context) {
    if (mInstance == null) {
      mInstance = new BillingDbHelper(context);
    }
    return mInstance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    PendingBillingActionsTable table = new PendingBillingActionsTable(db);
    db.execSQL(table.getCreateStatement());
    // IF NOT EXISTS lets onCreate run again from onUpgrade after the table is dropped.
    db.execSQL("CREATE INDEX " + "IF NOT EXISTS " + "TYPE ON " + table.getTableName() + "(TYPE)");
    db.execSQL("CREATE INDEX " + "IF NOT EXISTS " + "TOKEN ON " + table.getTableName() + "(TOKEN)");
    db.execSQL("CREATE INDEX " + "IF NOT EXISTS " + "PROCESSED ON " + table.getTableName() + "(PROCESSED)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    PendingBillingActionsTable table = new PendingBillingActionsTable(db);
    // Drops the table whatever the old and new versions are, so stored rows never survive an
    // upgrade.
    db.execSQL(table.getDeleteStatement());
    onCreate(db);
  }
}
