/*
 * Collects the app's shared constant names: SharedPreferences keys, in-app billing product ids,
 * the database file name, the camera share directory, saved-state keys for the main activity and
 * four license key strings. A static block fills IAB_PRODUCTS with the one-time and subscription
 * no-ads products when the class first loads.
 */
package quanovex.biz.pushupcounter.utils;

import com.sylevel.billing.IabProductProperties;
import com.sylevel.billing.IabProducts;

public class SerializableNames {
	// SharedPreferences repository
	public static final String PREF_BEEP_ON_PUSHUP = "pref_beep_on_push_up";

	public static final String PREF_ADS_PURCHASED = "pref_no_ads_purchased";
	public static final String PREF_ADS_PURCHASED_TOKEN = "pref_no_ads_purchased_token";

	// no ads
	public static final boolean NO_ADS = false;
	public static final String PRODUCT_NO_ADS = "pushups_remove_ads";
	public static final String SUBSCRIPTION_NO_ADS = "pushups_remove_ads_subscription";

	// DB
	public static final String SQL_DB_NAME = "PushUpCounter.db";

	// Camera
	public static final String CAMERA_SHARE_DIR = "PushUps_Camera";

	// Main Activity state variables
	public static final String MAIN_ACTIVITY_STATE_PUSH_UP_COUNT = "quanovex.biz.pushupcounter.state.push.up.count";
	/**
	 * Bundle keys share one package-style prefix and differ only in their last segments.
	 */
	public static final String MAIN_ACTIVITY_STATE_WORKOUT_STATUS = "quanovex.biz.pushupcounter.state.workout.status";
	public static final String MAIN_ACTIVITY_STATE_DURATION_SECONDS = "quanovex.biz.pushupcounter.state.duration.seconds";

	// IAB
	public static final IabProducts IAB_PRODUCTS = new IabProducts();

	public static final String LICENSE_KEY_PART1 = "YOUR_LICENSE_KEY_PART1";

	public static final String LICENSE_KEY_PART2 = "YOUR_LICENSE_KEY_PART2";

	public static final String LICENSE_KEY_PART3 = "YOUR_LICENSE_KEY_PART3";

	public static final String LICENSE_KEY_PART4 = "YOUR_LICENSE_KEY_PART4";

	static {
		// Runs once at class load, so both products are already in the final but still mutable
		// IAB_PRODUCTS before any code can read it.
		IAB_PRODUCTS.add(new IabProductProperties(IabProductProperties.Type.ONE_TIME_PURCHASE, PRODUCT_NO_ADS));
		IAB_PRODUCTS.add(new IabProductProperties(IabProductProperties.Type.SUBSCRIPTION, SUBSCRIPTION_NO_ADS));
	}
}
