/*
 * Lists the three ways push-ups can be tracked. Each entry carries a numeric id and drawable and
 * string resource ids for its icon, title, settings description and the hint shown during a
 * workout.
 */
package quanovex.biz.pushupcounter.settings.tracking.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import quanovex.biz.pushupcounter.R

/**
 * Each id is written out by hand rather than taken from the ordinal, so reordering entries leaves
 * every id unchanged.
 */
enum class TrackingMethod(
    val id: Int,
    @DrawableRes val imageResId: Int,
    @StringRes val titleResId: Int,
    @StringRes val descriptionResId: Int,
    @StringRes val onScreenDescriptionResId: Int,
) {
    PROXIMITY_SENSOR(
        id = 1,
        imageResId = R.drawable.ic_sensor_40dp,
        titleResId = R.string.pref_tracking_method_proximity,
        descriptionResId = R.string.pref_tracking_method_proximity_description,
        onScreenDescriptionResId = R.string.workout_fragment_hint
    ),
    FACE_DETECTION(
        id = 2,
        imageResId = R.drawable.ic_face_40dp,
        titleResId = R.string.pref_tracking_method_face,
        descriptionResId = R.string.pref_tracking_method_face_description,
        onScreenDescriptionResId = R.string.workout_fragment_hint
    ),
    /**
     * Only this entry has its own workout hint; the other two share one resource.
     */
    SCREEN_TAP(
        id = 3,
        imageResId = R.drawable.ic_touch_40dp,
        titleResId = R.string.pref_tracking_method_screen_tap,
        descriptionResId = R.string.pref_tracking_method_screen_tap_description,
        onScreenDescriptionResId = R.string.pref_tracking_method_screen_tap_workout_description
    );
}
