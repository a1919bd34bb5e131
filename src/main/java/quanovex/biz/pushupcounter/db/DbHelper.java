/*
 * Opens the app's SQLite database through one shared helper and builds or migrates its schema.
 * getInstance creates the single helper lazily under a class lock; SQLiteOpenHelper then calls
 * onCreate for a new database file, or onUpgrade when the stored version is below
 * DATABASE_VERSION. onCreate builds the log and goal tables and seeds four default goals.
 * onUpgrade never branches on version numbers; it adds whichever log columns or goal table are
 * missing, so any older schema reaches the current one. initGoals serves both paths and needs the
 * goal table to exist already.
 */
package quanovex.biz.pushupcounter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import quanovex.biz.pushupcounter.db.types.GoalRecord;
import quanovex.biz.vmsoftlib.db.DbUtils;

public class DbHelper extends SQLiteOpenHelper
{
    /// The actual database file name
    public static final String DATABASE_NAME = "PushUpCounter.db";
    /// The database version. Incremented by each DB schema change
    public static final int DATABASE_VERSION = 7;

    /// Global database instance
    private static DbHelper mInstance;

    //----------------------------------------------------------------------------

    /**
     * Creates / returns singleton instance
     *
     * @param context Application context
     * @return DbHelper
     */
    public static synchronized DbHelper getInstance(@NonNull Context context)
    {
        // The synchronized method stops two threads from each creating a helper; only the first
        // caller's context is used, and later calls get the same instance whatever context they
        // pass.
        if (mInstance == null)
        {
            mInstance = new DbHelper(context);
        }
        return mInstance;
    }

    //----------------------------------------------------------------------------

    private DbHelper(Context context)
    {
        // A null cursor factory makes the database use the default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //----------------------------------------------------------------------------

    /**
     * Inits goals table
     */
    private void initGoals(SQLiteDatabase db)
    {
        // Returns without inserting when the table is absent, so callers must create the goal
        // table first, as onCreate and onUpgrade both do.
        if (!DbUtils.tableExists(db, GoalTable.TABLE_NAME))
        {
            return;
        }

        GoalTable goalTable = new GoalTable(db);
        GoalRecord rec = null;

        // Seeds day, week, month and year goals, all enabled, with targets 20, 75, 300 and 1000
        // and a current count and timestamp of 0.
        rec = new GoalRecord();
        rec.setType(GoalRecord.Type.DAY);
        rec.setEnabled(true); // Default enabled
        rec.setTarget(20);
        rec.setCurrent(0);
        rec.setCurrentValueTimestamp(0);
        goalTable.insertRecord(rec);

        rec = new GoalRecord();
        rec.setType(GoalRecord.Type.WEEK);
        rec.setEnabled(true);  // Default enabled
        rec.setTarget(75);
        rec.setCurrent(0);
        rec.setCurrentValueTimestamp(0);
        goalTable.insertRecord(rec);

        rec = new GoalRecord();
        rec.setType(GoalRecord.Type.MONTH);
        rec.setEnabled(true);  // Default enabled
        rec.setTarget(300);
        rec.setCurrent(0);
        rec.setCurrentValueTimestamp(0);
        goalTable.insertRecord(rec);

        rec = new GoalRecord();
        rec.setType(GoalRecord.Type.YEAR);
        rec.setEnabled(true);  // Default enabled
        rec.setTarget(1000);
        rec.setCurrent(0);
        rec.setCurrentValueTimestamp(0);
        goalTable.insertRecord(rec);
    }

    //----------------------------------------------------------------------------

    /**
     * Called by super upon DB creation
     *
     * @param db DB instance
     */
    public void onCreate(SQLiteDatabase db)
    {
        LogTable table = new LogTable(db);
        db.execSQL(table.getCreateStatement());

        GoalTable goalTable = new GoalTable(db);
        db.execSQL(goalTable.getCreateStatement());

        // Seeding must follow the goal table's creation, since initGoals does nothing when the
        // table is missing.
        initGoals(db);
    }

    //----------------------------------------------------------------------------

    /**
     * Called by super upon DB upgraded
     *
     * @param db         DB instance
     * @param oldVersion Old version
     * @param newVersion New versions
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Checking whether each column exists, rather than comparing oldVersion, makes every step
        // safe to rerun; an upgrade from a schema with neither column and no goal table runs both
        // ALTERs, then creates and seeds the goal table.
        if (!DbUtils.columnExits(db, LogTable.TABLE_NAME, LogTable.COLUMN_DURATION_SECONDS))
        {
            // The DEFAULT clause gives the new column a value of 0 in every row that existed
            // before it was added.
            String addColumnSQL = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT (0)", LogTable.TABLE_NAME, LogTable.COLUMN_DURATION_SECONDS);
            db.execSQL(addColumnSQL);
        }

        if (!DbUtils.columnExits(db, LogTable.TABLE_NAME, LogTable.COLUMN_HYDRATION_MILLILITERS))
        {
            String addColumnSQL = String.format("ALTER TABLE %s ADD COLUMN %s REAL DEFAULT (0)", LogTable.TABLE_NAME, LogTable.COLUMN_HYDRATION_MILLILITERS);
            db.execSQL(addColumnSQL);
        }

        // Default goals are inserted only when the table is created here, so an upgrade never
        // duplicates goals that already exist.
        if (!DbUtils.tableExists(db, GoalTable.TABLE_NAME))
        {
            GoalTable goalTable = new GoalTable(db);
            db.execSQL(goalTable.getCreateStatement());

            initGoals(db);
        }
    }

    //----------------------------------------------------------------------------
}
