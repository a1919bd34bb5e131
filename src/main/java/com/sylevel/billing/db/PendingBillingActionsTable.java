/*
 * Maps pending billing actions onto the PENDING_BILLING_ACTIONS table, supplying the schema,
 * projection and row conversion that SQLTable's generic load, insert, update and count methods
 * call. Each action is found by its token and carries a processed flag. insertUpdateRecord stores
 * or reopens an action as unprocessed, and markRecordAsProcessed closes it. getByToken,
 * getPendingActionsByType and hasPendingActions see only unprocessed rows. Tokens are escaped and
 * placed inline in WHERE text, while type and flag values are formatted as integers.
 */
package com.sylevel.billing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylevel.billing.db.types.PendingBillingAction;

import java.util.ArrayList;
import java.util.Locale;

public class PendingBillingActionsTable extends SQLTable<PendingBillingAction> {
  private static final String TABLE_NAME = "PENDING_BILLING_ACTIONS";

  private static final String COL_ID = "ID";
  /**
   * Each _POS constant is both the slot getProjection puts its column in and the cursor index
   * readCursorRow reads, so the two must stay aligned.
   */
  private static final int COL_ID_POS = 0;

  /**
   * Holds the enum ordinal, so reordering or inserting PendingBillingAction.Type constants changes
   * what stored rows mean. An ordinal past the end makes readCursorRow throw.
   */
  private static final String COL_TYPE = "TYPE";
  private static final int COL_TYPE_POS = 1;

  private static final String COL_TOKEN = "TOKEN";
  private static final int COL_TOKEN_POS = 2;

  private static final String COL_ERROR_CODE = "ERROR_CODE";
  private static final int COL_ERROR_CODE_POS = 3;

  private static final String COL_ERROR_MESSAGE = "ERROR_MESSAGE";
  private static final int COL_ERROR_MESSAGE_POS = 4;

  /**
   * Stored as 1 for processed and 0 for pending.
   */
  private static final String COL_PROCESSED = "PROCESSED";
  private static final int COL_PROCESSED_POS = 5;

  public PendingBillingActionsTable(@NonNull SQLiteDatabase db) {
    super(TABLE_NAME, db);
  }

  // Doubles single quotes so the value is safe inside a quoted SQL literal
  private static String escape(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  @Nullable
  public PendingBillingAction getByToken(@NonNull String token) {
    // For token a'b this builds TOKEN = 'a''b' AND PROCESSED = 0, so a processed row with that
    // token is not returned.
    String where = String.format(
        Locale.US, "%s = '%s' AND %s = %d", COL_TOKEN, escape(token), COL_PROCESSED, 0
    );
    return loadRecordWhere(where);
  }

  /**
   * @return SQLite CREATE statement used to create this table
   */
  @Override
  public String getCreateStatement() {
    return String.format(
        Locale.US,
        "CREATE TABLE %s (" +
            "  %s INTEGER PRIMARY KEY NOT NULL DEFAULT (0)," +
            "  %s INTEGER NOT NULL DEFAULT (0)," +
            "  %s TEXT NOT NULL DEFAULT ('')," +
            "   %s INTEGER NOT NULL DEFAULT (0)," +
            "  %s TEXT NOT NULL DEFAULT ('')," +
            "  %s INTEGER NOT NULL DEFAULT (0)" +
            "  ) ",
        TABLE_NAME, COL_ID, COL_TYPE, COL_TOKEN,
        COL_ERROR_CODE, COL_ERROR_MESSAGE, COL_PROCESSED
    );
  }

  @Override
  protected String getIdColumnName() {
    return COL_ID;
  }

  public ArrayList<PendingBillingAction> getPendingActionsByType(PendingBillingAction.Type type) {
    // For the second Type constant this builds TYPE = 1 AND PROCESSED = 0. The clause is never
    // empty, so loadAllWhere returns a list, possibly empty, rather than null.
    String where = String.format(
        Locale.US,"%s = %d AND %s = %d", COL_TYPE, type.ordinal(), COL_PROCESSED, 0
    );
    return loadAllWhere(where);
  }

  @Override
  protected String[] getProjection() {
    String[] projection = new String[6];
    projection[COL_ID_POS] = COL_ID;
    projection[COL_TYPE_POS] = COL_TYPE;
    projection[COL_TOKEN_POS] = COL_TOKEN;
    projection[COL_ERROR_CODE_POS] = COL_ERROR_CODE;
    projection[COL_ERROR_MESSAGE_POS] = COL_ERROR_MESSAGE;
    projection[COL_PROCESSED_POS] = COL_PROCESSED;
    return projection;
  }

  public boolean hasPendingActions() {
    String where = String.format(
        Locale.US,"%s = %d", COL_PROCESSED, 0
    );
    // A failed count comes back as -1 and reads as no pending actions.
    return getCountWhere(where) > 0;
  }

  public long insertUpdateRecord(@NonNull PendingBillingAction action) {
    String where = String.format(Locale.US,"%s = '%s'", COL_TOKEN, escape(action.getToken()));
    // Matches on token alone, processed or not, so a processed action with the same token is
    // reopened instead of duplicated.
    PendingBillingAction pendingBillingAction = loadRecordWhere(where);
    if (pendingBillingAction != null) {
      pendingBillingAction.setIsProcessed(false);
      // Only the stored row's processed flag changes; its type and error fields stay as stored.
      // This path returns the count of updated rows, while the insert path returns the new row ID,
      // or SQLTable.ERROR on failure.
      return updateRecord(pendingBillingAction);
    }
    action.setIsProcessed(false);
    return insertRecord(action);
  }

  public boolean markRecordAsProcessed(@NonNull String token) {
    // Matches any row with this token. The result is true only when an update changed at least one
    // row.
    String where = String.format(Locale.US,"%s = '%s'", COL_TOKEN, escape(token));
    PendingBillingAction pendingBillingAction = loadRecordWhere(where);
    if (pendingBillingAction != null) {
      pendingBillingAction.setIsProcessed(true);
      return updateRecord(pendingBillingAction) > 0;
    }
    return false;
  }

  @Override
  protected ContentValues buildContentValuesArray(PendingBillingAction pendingBillingAction) {
    // ID is left out, so updates never rewrite the primary key and match on it only through the
    // WHERE clause.
    ContentValues values = new ContentValues();
    values.put(COL_TYPE, pendingBillingAction.getType().ordinal());
    values.put(COL_TOKEN, pendingBillingAction.getToken());
    values.put(COL_ERROR_CODE, pendingBillingAction.getErrorCode());
    values.put(COL_ERROR_MESSAGE, pendingBillingAction.getErrorMessage());
    values.put(COL_PROCESSED, pendingBillingAction.isProcessed() ? 1 : 0);
    return values;
  }

  @Override
  protected PendingBillingAction readCursorRow(Cursor cursor) {
    PendingBillingAction pendingBillingAction = new PendingBillingAction();
    pendingBillingAction.setId(cursor.getInt(COL_ID_POS));
    // Reverses the ordinal stored by buildContentValuesArray.
    pendingBillingAction.setType(PendingBillingAction.Type.values()[cursor.getInt(COL_TYPE_POS)]);
    pendingBillingAction.setToken(cursor.getString(COL_TOKEN_POS));
    pendingBillingAction.setErrorCode(cursor.getInt(COL_ERROR_CODE_POS));
    pendingBillingAction.setErrorMessage(cursor.getString(COL_ERROR_MESSAGE_POS));
    // Any value other than 1 reads as unprocessed.
    pendingBillingAction.setIsProcessed(cursor.getInt(COL_PROCESSED_POS) == 1);
    return pendingBillingAction;
  }
}
