/*
 * Holds one month's log records together with the month and year parsed from the group title. It
 * serves as a single group of the log's expandable list.
 */
package quanovex.biz.pushupcounter;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import quanovex.biz.pushupcounter.db.types.LogRecord;

class LogItemGroup {
    final private ArrayList<LogRecord> mRecords = new ArrayList<>();
    final private int mMonth;
    final private int mYear;

    static final String TITLE_DATE_FORMAT = "LLLL yyyy";

    LogItemGroup(@NonNull ArrayList<LogRecord> logRecords, @NonNull String groupTitle) {
        mRecords.addAll(logRecords);
        // The title must have the "%m-%Y" layout: month digits at indices 0–1, a hyphen at index
        // 2, and year digits at indices 3–6.
        mMonth = Integer.parseInt(groupTitle.substring(0, 2));
        mYear = Integer.parseInt(groupTitle.substring(3, 7));
    }

    LogRecord getChildAt(int index) {
        return mRecords.get(index);
    }

    int getChildCount() {
        return mRecords.size();
    }

    int getMonth() {
        return mMonth;
    }

    int getYear() {
        return mYear;
    }
}
