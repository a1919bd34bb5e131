/*
 * Maps workout log records to the LOG table and runs the date-range queries behind the stats and
 * charts. It overrides BaseTable's hooks for the projection, id column, content values, create
 * statement and row reading, and the *_POS constants must match the column order in getProjection.
 * The range queries share buildDateRangeWhereClause, which turns millisecond bounds into a filter
 * on epoch seconds; the stats and chart methods wrap that filter in aggregate SQL run on m_db.
 * Date-times are stored as Timestamp text and read back with Timestamp.valueOf.
 */
package quanovex.biz.pushupcounter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import quanovex.biz.pushupcounter.db.types.LogRecord;
import quanovex.biz.vmsoftlib.db.BaseTable;

public class LogTable extends BaseTable<LogRecord>
{
    // TableName
    public static final String TABLE_NAME = "LOG";

    private static final String COLUMN_ID = "ID";
    /**
     * Each *_POS value is the column's index in getProjection's array and is used by
     * readCursorRow, so reordering the projection means renumbering these.
     */
    private static final short COLUMN_ID_POS = 0;

    private static final String COLUMN_DATE_TIME = "DATE_TIME";
    private static final short COLUMN_DATE_TIME_POS = 1;

    private static final String COLUMN_PUSHUP_COUNT = "PUSH_UP_COUNT";
    private static final short COLUMN_PUSHUP_COUNT_POS = 2;

    /**
     * This and the hydration column name are public because DbHelper's upgrade checks for them and
     * adds them to older tables.
     */
    public static final String COLUMN_DURATION_SECONDS = "DURATION_SECONDS";
    private static final short COLUMN_DURATION_SECONDS_POS = 3;

    public static final String COLUMN_HYDRATION_MILLILITERS = "HYDRATION_MILLILITERS";
    private static final short COLUMN_HYDRATION_MILLILITERS_POS = 4;

    // Distinct "month-year" values of all logged workouts, newest first
    private static final String MONTHS_YEARS_QUERY = "SELECT DISTINCT STRFTIME('%m-%Y', " + COLUMN_DATE_TIME + ") " +
            "FROM " + TABLE_NAME + " " +
            "ORDER BY " + COLUMN_DATE_TIME + " DESC";

    //----------------------------------------------------------------------------

    /**
     * Builds the "where" clause for date range
     *
     * @param beginMillis Begin date
     * @param endMillis   End date
     * @return String
     */
    private String buildDateRangeWhereClause(long beginMillis, long endMillis)
    {
        // Date time is compared as UTC epoch seconds.
        // Arguments are in milliseconds -- adjust to seconds
        String constructedQuery = String.format(Locale.US, "CAST(strftime('%%s', %s, 'utc') AS INTEGER) >= %d AND CAST(strftime('%%s', %s, 'utc') AS INTEGER) <= %d",
                COLUMN_DATE_TIME, beginMillis / 1000,
                COLUMN_DATE_TIME, endMillis / 1000);
        // Both bounds are inclusive and are cut to whole seconds, for example 5000 to 9999 ms
        // becomes 5 to 9 s, so rows in the final partial second still match. The 'utc' modifier
        // treats the stored text as local time, as Timestamp.toString writes it, and converts it
        // to UTC before taking epoch seconds; the doubled %% is the format escape for SQLite's %s.
        return constructedQuery;
    }

    //----------------------------------------------------------------------------

    /**
     * Builds where statement for workouts for data range
     *
     * @param startDateTime Begin date
     * @param endDateTime   End date
     * @return The where query string
     */
    private String buildWorkoutsForDataRangeQuery(long startDateTime, long endDateTime)
    {
        String where = buildDateRangeWhereClause(startDateTime, endDateTime);

        // Sort the list by date
        String sort = String.format(Locale.US, "%s DESC", COLUMN_DATE_TIME);
        // Besides returning the where clause, this stores a newest-first date sort on the table
        // through setSortString.
        setSortString(sort);

        return where;
    }

    //----------------------------------------------------------------------------

    /**
     * Queries DB for chart data
     *
     * @param where SQL where clause
     * @param type  Chart data time frame type
     * @return List of ChartDataItem(s)
     */
    private List<LogRecord.ChartDataItem> getChartDataByDateWhere(String where, LogRecord.ChartDataItem.Type type)
    {
        // Determine SQL grouping query based on date range
        String dateTimeSelectFormat = "%d-%m";
        // A YEAR chart gets one group per month; every other type gets one group per day of the
        // month and month.
        if (type == LogRecord.ChartDataItem.Type.YEAR)
        {
            dateTimeSelectFormat = "%m";
        }

        // Date time is selected as UTC epoch milliseconds
        String query = String.format(Locale.US, "SELECT CAST(strftime('%%s', %s, 'utc') AS INTEGER) * 1000, count(*), sum(%s), sum(%s) FROM %s WHERE %s " +
                        "GROUP BY strftime('%s', %s, 'utc') " +
                        "ORDER BY %s ASC",
                COLUMN_DATE_TIME,
                COLUMN_PUSHUP_COUNT,
                COLUMN_DURATION_SECONDS,
                TABLE_NAME,
                where,
                dateTimeSelectFormat,
                COLUMN_DATE_TIME,
                COLUMN_DATE_TIME);
        // The date column is not aggregated, so SQLite takes it from one row of each group; for a
        // YEAR chart the day taken from that row carries no meaning, and only month and year
        // apply.
        List<LogRecord.ChartDataItem> chartDataItems = new ArrayList<>();
        Calendar dateTime = Calendar.getInstance();
        try (Cursor cursor = m_db.rawQuery(query, null))
        {
            while (cursor.moveToNext())
            {
                LogRecord.ChartDataItem chartDataItem = new LogRecord.ChartDataItem();
                // The epoch milliseconds are read back through Calendar in the device's default
                // time zone, which reverses the earlier conversion to UTC.
                dateTime.setTimeInMillis(cursor.getLong(LogRecord.ChartDataItem.POS_DATE_TIME_STAMP));
                chartDataItem.mDay = dateTime.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, so January gives 0.
                chartDataItem.mMonth = dateTime.get(Calendar.MONTH);
                chartDataItem.mYear = dateTime.get(Calendar.YEAR);
                chartDataItem.mWorkoutsCount = cursor.getLong(LogRecord.ChartDataItem.POS_WORKOUTS_COUNT);
                // Columns 2 and 3 are the grouped sums of push-ups and duration; hydration is not
                // selected for charts.
                chartDataItem.mPushUpsCount = cursor.getLong(LogRecord.ChartDataItem.POS_PUSH_UPS_COUNT);
                chartDataItem.mDurationSeconds = cursor.getLong(LogRecord.ChartDataItem.POS_DURATION);

                chartDataItems.add(chartDataItem);
            }
        }
        // The list is empty when no rows fall in the range.
        return chartDataItems;
    }

    //----------------------------------------------------------------------------

    public LogTable(SQLiteDatabase db)
    {
        super(TABLE_NAME, db);
    }

    //----------------------------------------------------------------------------
    @NonNull
    @Override
    protected String[] getProjection()
    {
        return new String[]{
                COLUMN_ID,
                COLUMN_DATE_TIME,
                COLUMN_PUSHUP_COUNT,
                COLUMN_DURATION_SECONDS,
                COLUMN_HYDRATION_MILLILITERS};
    }

    //----------------------------------------------------------------------------

    @NonNull
    @Override
    protected String getIdColumnName()
    {
        return COLUMN_ID;
    }

    //----------------------------------------------------------------------------

    @NonNull
    @Override
    protected ContentValues buildContentValuesArray(@NonNull LogRecord dataRecord)
    {
        ContentValues cv = new ContentValues();
        // Timestamp.toString writes JDBC escape text, which readCursorRow parses back with
        // Timestamp.valueOf.
        cv.put(COLUMN_DATE_TIME, dataRecord.getDateTime().toString());
        cv.put(COLUMN_PUSHUP_COUNT, dataRecord.getPushUpsCount());
        cv.put(COLUMN_DURATION_SECONDS, dataRecord.getDurationSeconds());
        cv.put(COLUMN_HYDRATION_MILLILITERS, dataRecord.getHydrationMilliliters());
        return cv;
    }

    //----------------------------------------------------------------------------

    @NonNull
    @Override
    protected String getCreateStatement()
    {
        // The create statement already includes the duration and hydration columns, so new
        // databases never need the ALTERs in DbHelper.onUpgrade.
        return String.format(
                "CREATE TABLE %s (" +
                        "  %s INTEGER PRIMARY KEY NOT NULL DEFAULT (0)," +
                        "  %s DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "  %s INTEGER NOT NULL DEFAULT(0)," +
                        "  %s INTEGER NOT NULL DEFAULT(0)," +
                        "  %s REAL NOT NULL DEFAULT(0) " +
                        ") ",
                getTableName(),
                COLUMN_ID,
                COLUMN_DATE_TIME,
                COLUMN_PUSHUP_COUNT,
                COLUMN_DURATION_SECONDS,
                COLUMN_HYDRATION_MILLILITERS);
    }

    //----------------------------------------------------------------------------

    @NonNull
    @Override
    protected LogRecord readCursorRow(@NonNull Cursor cursor)
    {
        LogRecord record = new LogRecord();
        record.setId(cursor.getInt(COLUMN_ID_POS));
        // Timestamp.valueOf requires JDBC escape format text and throws IllegalArgumentException
        // otherwise; values written by buildContentValuesArray or by the CURRENT_TIMESTAMP default
        // both fit that format.
        record.setDateTime(Timestamp.valueOf(cursor.getString(COLUMN_DATE_TIME_POS)));
        record.setPushUpsCount(cursor.getInt(COLUMN_PUSHUP_COUNT_POS));
        record.setDurationSeconds(cursor.getLong(COLUMN_DURATION_SECONDS_POS));
        record.setHydrationMilliliters(cursor.getFloat(COLUMN_HYDRATION_MILLILITERS_POS));
        return record;
    }

    //----------------------------------------------------------------------------

    public ArrayList<String> getDistinctMonthsYears()
    {
        // Each row holds a two-digit month, a dash and a four-digit year, one per distinct month
        // that has a logged workout.
        Cursor cursor = m_db.rawQuery(MONTHS_YEARS_QUERY, null);
        ArrayList<String> months = new ArrayList<>();

        while (cursor.moveToNext())
        {
            String month = cursor.getString(0);
            months.add(month);
        }
        // The cursor is closed by hand here rather than by try-with-resources, and the list is
        // empty when the table has no rows.
        cursor.close();
        return months;
    }

    //----------------------------------------------------------------------------

    /**
     * Builds chart data for given date range
     *
     * @param startMillis Range start
     * @param endMillis   Range end
     */
    public List<LogRecord.ChartDataItem> getChartDataByDateForDateRange(long startMillis, long endMillis, LogRecord.ChartDataItem.Type type)
    {
        String where = buildDateRangeWhereClause(startMillis, endMillis);
        // Unlike getStatsForDateRange, this path does not change the table's sort string.
        return getChartDataByDateWhere(where, type);
    }

    //----------------------------------------------------------------------------

    public LogRecord.Stats getStatsForDateRange(long startDateTime, long endDateTime)
    {
        // Build query
        final String query = String.format(Locale.US, "SELECT COUNT(*), " +
                        "SUM(%s), " + // Total reps
                        "SUM(%s), " + // Total workout duration in seconds
                        "SUM(%s) " +  // Total liquid intake in ml
                        "FROM %s WHERE %s ",
                COLUMN_PUSHUP_COUNT,
                COLUMN_DURATION_SECONDS,
                COLUMN_HYDRATION_MILLILITERS,
                TABLE_NAME,
                buildWorkoutsForDataRangeQuery(startDateTime, endDateTime));

        // An aggregate query without GROUP BY always yields one row, even when no log entry
        // matches; COUNT is then 0 and each SUM is NULL.
        try (Cursor cursor = m_db.rawQuery(query, null))
        {
            // Should be just one
            if (cursor.moveToFirst())
            {
                LogRecord.Stats stats = new LogRecord.Stats();
                stats.mTotalWorkouts = cursor.getLong(LogRecord.Stats.POS_TOTAL_WORKOUTS);
                stats.mTotalPushUpsCount = cursor.getLong(LogRecord.Stats.POS_TOTAL_PUSH_UPS_COUNT);
                stats.mTotalDurationSeconds = cursor.getLong(LogRecord.Stats.POS_DURATION_SECONDS);
                stats.mTotalHydrationMilliliters = cursor.getFloat(LogRecord.Stats.POS_HYDRATION_MILLILITERS);
                return stats;
            }
        }
        // Reached only if the cursor returns no row at all.
        return null;
    }

    //----------------------------------------------------------------------------
}
