/*
 * Holds one push-up workout log entry (timestamp, duration in seconds, push-up count and water
 * volume) as a mutable bean on top of BaseType, with two nested holders: ChartDataItem for
 * per-date aggregates and Stats for overall totals. Hydration is stored as given by its setter and
 * is not computed here from the duration. HYDRATION_PER_SECOND is 6.5 / 60, about 0.108 ml per
 * second, so 600 seconds times that rate gives 65 ml.
 */
package quanovex.biz.pushupcounter.db.types;

import java.sql.Timestamp;

import quanovex.biz.vmsoftlib.db.types.BaseType;

public class LogRecord extends BaseType {
	// Water intake per minute of workout in milliliters
	private static final float HYDRATION_PER_MINUTE_ML = 6.5f;
	// Water intake per second of workout in milliliters
	public static final float HYDRATION_PER_SECOND = HYDRATION_PER_MINUTE_ML / 60;
	private Timestamp mDateTime;
	private long mDurationSeconds;
	private float mHydrationMilliliters;
	private int mPushUpsCount;


	public Timestamp getDateTime() {
		return mDateTime;
	}

	public long getDurationSeconds() {
		return mDurationSeconds;
	}

	public float getHydrationMilliliters() {
		return mHydrationMilliliters;
	}

	public int getPushUpsCount() {
		return mPushUpsCount;
	}

	public void setDateTime(Timestamp mDateTime) {
		this.mDateTime = mDateTime;
	}

	public void setDurationSeconds(long mDurationSeconds) {
		this.mDurationSeconds = mDurationSeconds;
	}

	public void setHydrationMilliliters(float mHydrationMilliliters) {
		this.mHydrationMilliliters = mHydrationMilliliters;
	}

	public void setPushUpsCount(int mPushUpsCount) {
		this.mPushUpsCount = mPushUpsCount;
	}

	public static class ChartDataItem {
		public static final short POS_DATE_TIME_STAMP = 0;
		public static final short POS_WORKOUTS_COUNT = 1;
		public static final short POS_PUSH_UPS_COUNT = 2;
		public static final short POS_DURATION = 3;

		public int mDay;
		public int mMonth;
		public int mYear;
		public long mWorkoutsCount;
		public long mPushUpsCount;
		public long mDurationSeconds;

		/**
		 * Builds an item for the given date; its workout, push-up and duration counts keep Java's
		 * default of 0.
		 */
		public static ChartDataItem empty(int day, int month, int year) {
			ChartDataItem item = new ChartDataItem();
			item.mDay = day;
			item.mMonth = month;
			item.mYear = year;
			return item;
		}

		public enum Type {
			DEFAULT, YEAR
		}
	}

	/**
	 * Overall totals; the hydration total is a float, matching the per-record float field.
	 */
	public static class Stats {
		public static final short POS_TOTAL_WORKOUTS = 0;
		public static final short POS_TOTAL_PUSH_UPS_COUNT = 1;
		public static final short POS_DURATION_SECONDS = 2;
		public static final short POS_HYDRATION_MILLILITERS = 3;

		public long mTotalWorkouts;
		public long mTotalPushUpsCount;
		public long mTotalDurationSeconds;
		public float mTotalHydrationMilliliters;
	}
}
