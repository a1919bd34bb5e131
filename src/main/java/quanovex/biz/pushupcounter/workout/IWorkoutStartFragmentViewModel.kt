/*
 * Declares an empty interface with no members, methods or state.
 */
package quanovex.biz.pushupcounter.workout

interface IWorkoutStartFragmentViewModel
