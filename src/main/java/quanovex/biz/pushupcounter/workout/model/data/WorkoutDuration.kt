/*
 * Immutable time span split into hours, minutes and seconds components.
 */
package quanovex.biz.pushupcounter.workout.model.data

data class WorkoutDuration(val hours: Long, val minutes: Long, val seconds: Long)
