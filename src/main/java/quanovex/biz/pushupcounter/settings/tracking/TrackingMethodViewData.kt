/*
 * Pairs one tracking method with a flag saying whether it is currently chosen.
 */
package quanovex.biz.pushupcounter.settings.tracking

import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod

data class TrackingMethodViewData(val trackingMethod: TrackingMethod, var isSelected: Boolean)
