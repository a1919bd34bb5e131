/*
 * Contract for stored settings: the tracking method, measurement units, and flags recording
 * whether a tracking method was picked and goals were initialized.
 */
package quanovex.biz.pushupcounter.settings

import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod

interface ISettingsRepository {

    var trackingMethod: TrackingMethod
    val measurementUnits: MeasurementUnits

    fun isTrackingMethodSelected(): Boolean
    fun setTrackingMethodSelected(isSelected: Boolean)

    fun setDefaultTrackingMethod()

    fun areGoalsInitialized(): Boolean
    fun setGoalsInitialized(goalsInitialized: Boolean)
}
