/*
 * Backs the expandable workout log. Each group is a LogItemGroup whose children are its
 * LogRecords. Group headers show the localized month and year, and each child row shows the
 * date-time, push-up count and duration. Row clicks and the share and delete icons are forwarded
 * to an optional OnLogItemActionListener that the activity sets. Rows are recycled through a view
 * holder stored in each view's tag.
 */
package quanovex.biz.pushupcounter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import quanovex.biz.pushupcounter.db.types.LogRecord;
import quanovex.biz.pushupcounter.utils.AppUtils;
import quanovex.biz.vmsoftlib.utils.Utils;

class LogRecordsExpandableListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater mLayoutInflater;
    private final ArrayList<LogItemGroup> mLogItemGroupArrayList;
    /**
     * Built once with the default locale and the pattern from LogItemGroup. "LLLL" gives the
     * standalone full month name.
     */
    private final SimpleDateFormat mLogGroupTitleDateFormat;
    /**
     * A single Calendar is reused for every group header, and getGroupView overwrites its fields
     * on each call.
     */
    private final Calendar mCalendar;
        /**
         * While no listener is set, the row, share and delete clicks do nothing.
         */
        @Nullable private OnLogItemActionListener mOnLogItemActionListener;

    /**
     * The holder is cached in the row's tag so that a recycled row skips the findViewById lookups.
     */
    private static class LogItemView {
        LinearLayout mDataLayout;
        TextView mTextViewDateTime;
        TextView mTextViewPushUpCount;
        TextView mTextViewDuration;
        ImageView mImageViewShare;
        ImageView mImageViewDelete;
    }

    LogRecordsExpandableListAdapter(Context context, ArrayList<LogItemGroup> logItemGroupArrayList) {
        mLayoutInflater = LayoutInflater.from(context);
        mLogItemGroupArrayList = logItemGroupArrayList;
        mLogGroupTitleDateFormat = new SimpleDateFormat(LogItemGroup.TITLE_DATE_FORMAT, Locale.getDefault());
        mCalendar = Calendar.getInstance();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mLogItemGroupArrayList.get(groupPosition).getChildAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Because hasStableIds returns false, the list does not treat these ids as stable
        // identities.
        return groupPosition + childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             @SuppressWarnings("unused") ViewGroup parent) {
        LogItemView logItemView;

        if (convertView == null) {
            // The row is inflated without a parent, which is why the lint check is suppressed on
            // this method.
            convertView = mLayoutInflater.inflate(R.layout.log_item, null);
            logItemView = new LogItemView();

            logItemView.mDataLayout = convertView.findViewById(R.id.layoutData);
            logItemView.mTextViewDateTime = convertView.findViewById(R.id.textViewDateTime);
            logItemView.mTextViewPushUpCount = convertView.findViewById(R.id.textViewPushUpData);
            logItemView.mTextViewDuration = convertView.findViewById(R.id.textViewDurationData);
            logItemView.mImageViewShare = convertView.findViewById(R.id.imageViewShare);
            logItemView.mImageViewDelete = convertView.findViewById(R.id.imageViewDelete);
            convertView.setTag(logItemView);
        } else {
            // A recycled row's tag is the holder that was set when the row was first inflated in
            // this method.
            logItemView = (LogItemView)convertView.getTag();
        }

        final LogRecord logRecord = mLogItemGroupArrayList.get(groupPosition).getChildAt(childPosition);

        // The listeners are reassigned on every bind so that a recycled row acts on the record it
        // now shows, not on the one it showed before.
        logItemView.mDataLayout.setOnClickListener(view -> {
            if (mOnLogItemActionListener != null) {
                mOnLogItemActionListener.onLogItemClick(logRecord);
            }
        });

        String dateTime = Utils.dateTimeToLocaleStringEx(logRecord.getDateTime(), convertView.getContext());
        logItemView.mTextViewDateTime.setText(dateTime);
        logItemView.mTextViewPushUpCount.setText(String.valueOf(logRecord.getPushUpsCount()));
        // A duration of zero or less shows the not-available text. For example, 0 shows that text,
        // while 75 is passed to AppUtils.formatDurationHHMMSS.
        if (logRecord.getDurationSeconds() <= 0) {
            logItemView.mTextViewDuration.setText(R.string.duration_not_available);
        } else {
            logItemView.mTextViewDuration.setText(AppUtils.formatDurationHHMMSS(logRecord.getDurationSeconds()));
        }

        logItemView.mImageViewShare.setOnClickListener(view -> {
            if (mOnLogItemActionListener != null) {
                mOnLogItemActionListener.onLogItemShareClick(logRecord);
            }
        });

        logItemView.mImageViewDelete.setOnClickListener(view -> {
            if (mOnLogItemActionListener != null) {
                mOnLogItemActionListener.onLogItemDeleteClick(logRecord);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mLogItemGroupArrayList.get(groupPosition).getChildCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mLogItemGroupArrayList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mLogItemGroupArrayList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, @SuppressWarnings("unused") boolean isExpanded, View convertView,
                             @SuppressWarnings("unused") ViewGroup parent) {
        TextView textView;

        // For group rows the tag holds the title TextView itself instead of a holder object.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.log_item_group, null);
            textView = convertView.findViewById(R.id.textViewLogItemGroup);
            convertView.setTag(textView);
        } else {
            textView = (TextView)convertView.getTag();
        }

        LogItemGroup logItemGroup = mLogItemGroupArrayList.get(groupPosition);
        // Calendar months are zero-based, so a group month of 3 is stored as 2. Setting the day to
        // 1 stops a current day such as the 31st from rolling a shorter month over into the next
        // one.
        mCalendar.set(logItemGroup.getYear(), logItemGroup.getMonth() - 1, 1);
        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long value can
        // be formatted directly.
        String textToDisplay = mLogGroupTitleDateFormat.format(mCalendar.getTimeInMillis());
        textView.setText(textToDisplay);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(@SuppressWarnings("unused") int groupPosition,
                                     @SuppressWarnings("unused") int childPosition) {
        // Children are not selectable as whole items. Clicks are handled by the listeners on the
        // row's inner views instead.
        return false;
    }

    public void setOnLogItemActionListener(@NonNull OnLogItemActionListener onLogItemActionListener) {
        mOnLogItemActionListener = onLogItemActionListener;
    }

    /**
     * Implemented by the hosting screen. Each method receives the record bound to the row that was
     * tapped.
     */
    public interface OnLogItemActionListener {
        void onLogItemClick(@NonNull LogRecord logItem);
        void onLogItemDeleteClick(@NonNull LogRecord logItem);
        void onLogItemShareClick(@NonNull LogRecord logItem);
    }
}
