/*
 * Persists app settings in the default SharedPreferences, and every setter writes with apply().
 * The tracking method and its selected flag are tied together: isTrackingMethodSelected can reset
 * both when face detection has lost camera permission. The selected flag is only read or written
 * on Android S and later.
 */
package quanovex.biz.pushupcounter.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.preference.PreferenceManager
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod
import quanovex.biz.pushupcounter.utils.PermissionUtils

class SettingsRepository(private val context: Context) : ISettingsRepository {

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override var trackingMethod: TrackingMethod
        get() {
            // A missing key falls back to PROXIMITY_SENSOR's id; a stored id matching no
            // TrackingMethod entry makes the !! throw.
            val index = sharedPreferences.getInt(PREF_KEY_TRACKING_METHOD, TrackingMethod.PROXIMITY_SENSOR.id)
            return TrackingMethod.entries.firstOrNull { it.id == index }!!
        }
        set(value) {
            with(sharedPreferences.edit()) {
                putInt(PREF_KEY_TRACKING_METHOD, value.id)
                apply()
            }
        }

    override val measurementUnits: MeasurementUnits
        get() {
            // Units are stored as a string holding the numeric index, so a missing key yields
            // METRIC's index as text before toInt(); a non-numeric string would throw.
            val unitsIndex = sharedPreferences.getString(context.getString(R.string.pref_key_measurement_units), MeasurementUnits.METRIC.index.toString())?.toInt()
                    ?: MeasurementUnits.METRIC.index
            return MeasurementUnits.entries.first { it.index == unitsIndex }
        }

    override fun isTrackingMethodSelected(): Boolean {
        // Below Android S the flag is neither read nor written, so selection is always reported as
        // done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true
        }

        // A stored face-detection choice without camera permission is reverted to the proximity
        // sensor and unmarked, so the caller sees false.
        if (sharedPreferences.getBoolean(PREF_KEY_TRACKING_METHOD_SELECTED, false)
                && trackingMethod == TrackingMethod.FACE_DETECTION
                && !PermissionUtils.hasCameraPermission(context)) {
            setDefaultTrackingMethod()
            setTrackingMethodSelected(false)
        }

        // The flag is read again rather than cached: apply() updates the in-memory preferences at
        // once, so after the reset above this returns false.
        return sharedPreferences.getBoolean(PREF_KEY_TRACKING_METHOD_SELECTED, false)
    }

    override fun setTrackingMethodSelected(isSelected: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return
        }
        with(sharedPreferences.edit()) {
            putBoolean(PREF_KEY_TRACKING_METHOD_SELECTED, isSelected)
            apply()
        }
    }

    override fun setDefaultTrackingMethod() {
        with(sharedPreferences.edit()) {
            putInt(PREF_KEY_TRACKING_METHOD, TrackingMethod.PROXIMITY_SENSOR.id)
            apply()
        }
    }

    override fun areGoalsInitialized(): Boolean {
        return sharedPreferences.getBoolean(PREF_KEY_GOALS_INITIALIZED, false)
    }

    override fun setGoalsInitialized(goalsInitialized: Boolean) {
        with(sharedPreferences.edit()) {
            putBoolean(PREF_KEY_GOALS_INITIALIZED, goalsInitialized)
            apply()
        }
    }

    companion object {
        private const val PREF_KEY_TRACKING_METHOD = "com.sylevel.push.ups.tracking.method"
        private const val PREF_KEY_TRACKING_METHOD_SELECTED = "com.sylevel.push.ups.tracking.method.selected"
        private const val PREF_KEY_GOALS_INITIALIZED = "com.sylevel.push.ups.goals.initialized"
    }
}
