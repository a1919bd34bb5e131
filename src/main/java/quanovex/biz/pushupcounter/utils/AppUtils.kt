/*
 * Stateless helpers for formatting dates, durations and hydration amounts, splitting and joining
 * hour-minute-second values, opening links and building the share text for a single workout
 * result. Every method is exposed as a static for Java callers. Only the decimal formatter is
 * shared state, and formatHydration is its only user here.
 */
package quanovex.biz.pushupcounter.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat
import android.text.format.DateUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.settings.MeasurementUnits
import quanovex.biz.pushupcounter.workout.model.data.WorkoutDuration
import quanovex.biz.vmsoftlib.utils.Utils

object AppUtils {

    private const val SECONDS_IN_HOUR = 3600
    private const val SECONDS_IN_MINUTE = 60

    /**
     * Two fixed decimals, always truncated toward zero and never rounded up, with a dot separator
     * whatever the device locale.
     */
    private val decimalFormat = DecimalFormat("0.00")
        .apply {
            // Format to use dot as decimal separator
            decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
            roundingMode = RoundingMode.DOWN
        }

    @JvmStatic
    fun formatDate(context: Context, dateTimeMillis: Long): String {
        return DateUtils.formatDateTime(context, dateTimeMillis,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
    }

    @JvmStatic
    fun formatDurationHHMMSS(durationSeconds: Long): String {

        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05; 125
        // seconds has no hours, so it is shown as 02:05.
        val hours = durationSeconds / SECONDS_IN_HOUR
        val minutes = (durationSeconds % SECONDS_IN_HOUR) / SECONDS_IN_MINUTE
        val seconds = durationSeconds % SECONDS_IN_MINUTE

        // Append 0's if digits of each field are less than 2
        return if (hours < 1) String.format(Locale.US, "%02d:%02d", minutes, seconds) else
            String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
    }

    @JvmStatic
    fun formatHydration(measurementUnits: MeasurementUnits, hydrationMilliliters: Float): String {
        // Example in US units: 500 ml is 0.5 L, about 16.907 oz, shown as 16.90.
        // Widened first: the Float 0.7 is 0.6999999…, which rounding down would show as 0.69.
        val liters = hydrationMilliliters.toDouble() / 1000

        return if (measurementUnits == MeasurementUnits.METRIC)
            decimalFormat.format(liters)
        else
            decimalFormat.format(liters * 33.8140227018) // fluid ounces in a liter
    }

    @JvmStatic
    fun formatMonthYear(dateTimeMillis: Long): String {
        // A new formatter is built on each call with the current default locale; the Long is
        // formatted as epoch milliseconds.
        val sdf = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        return sdf.format(dateTimeMillis)
    }

    @JvmStatic
    fun formatTime(context: Context, dateTimeMillis: Long): String {
        return DateUtils.formatDateTime(context, dateTimeMillis,
            DateUtils.FORMAT_SHOW_TIME)
    }

    @JvmStatic
    fun formatYear(dateTimeMillis: Long): String {
        val sdf = SimpleDateFormat("yyyy", Locale.getDefault())
        return sdf.format(dateTimeMillis)
    }

    @JvmStatic
    fun getHHMMSSFromDurationSeconds(durationSeconds: Long): WorkoutDuration {

        // Same split as formatDurationHHMMSS, but the parts are returned unformatted, so 3725
        // gives 1, 2 and 5.
        val hours = durationSeconds / SECONDS_IN_HOUR
        val minutes = (durationSeconds % SECONDS_IN_HOUR) / SECONDS_IN_MINUTE
        val seconds = durationSeconds % SECONDS_IN_MINUTE

        return WorkoutDuration(hours, minutes, seconds)
    }

    @JvmStatic
    fun getShareFileProviderName(): String {
        return "quanovex.biz.pushupcounter.provider"
    }

    @JvmStatic
    fun hmsToSeconds(hours: Int, minutes: Int, seconds: Int): Long {
        // The inverse of getHHMMSSFromDurationSeconds: 1, 2 and 5 give 3600 + 120 + 5 = 3725. The
        // sum is computed in Int before widening.
        return (hours * SECONDS_IN_HOUR + minutes * SECONDS_IN_MINUTE + seconds).toLong()
    }

    @JvmStatic
    fun is24HoursFormat(context: Context): Boolean {
        return DateFormat.is24HourFormat(context)
    }

    @JvmStatic
    fun openUrl(context: Context, url: String) {
        try {
            // startActivity throws when no installed app can handle the view intent; the catch
            // turns that into a toast and does not rethrow.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Utils.displayToast(context, context.getString(R.string.something_went_wrong_message),
                false)
        }
    }

    @JvmStatic
    fun shareResult(context: Context, pushUpsCount: Int, durationSeconds: Long) {
        val appName = context.getString(R.string.app_name)
        val pushUpsCountText =
            context.resources.getQuantityString(R.plurals.push_ups_count, pushUpsCount, pushUpsCount)

        // The plural unit follows the largest whole unit: 45 seconds picks the seconds plural with
        // quantity 45, while 125 seconds picks the minutes plural with quantity 2.
        var durationText = if (durationSeconds < SECONDS_IN_MINUTE)
            context.resources.getQuantityString(
                R.plurals.duration_seconds, durationSeconds.toInt())
        else
            context.resources.getQuantityString(R.plurals.duration_minutes,
                (durationSeconds / SECONDS_IN_MINUTE).toInt())

        // The clock-style time goes before the unit word, so 125 seconds reads as "2:05" followed
        // by the minutes word.
        durationText = DateUtils.formatElapsedTime(durationSeconds) + " " + durationText


        val subject = context.getString(R.string.social_share_subject_log_item,
            pushUpsCountText, durationText, appName)

        val text = context.getString(R.string.social_share_text_log_item,
            pushUpsCountText, durationText, appName)

        // The same counts and duration feed both subject and body; the app page address and the
        // share action title are passed to the library's share helper.
        Utils.socialShare(context, text, subject, context.getString(R.string.app_page_url),
            context.getString(R.string.action_share))
    }
}
