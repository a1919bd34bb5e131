package quanovex.biz.pushupcounter.settings

import androidx.annotation.StringRes
import quanovex.biz.pushupcounter.R

/**
 * The units chosen in the settings; [index] is the value stored in the units preference.
 */
enum class MeasurementUnits(val index: Int, val liquidIndicator: LiquidIndicator) {
    METRIC(0, LiquidIndicator.LITERS),
    US(1, LiquidIndicator.US_FLUID_OUNCES);

    /**
     * The label shown after a liquid amount in these units.
     */
    enum class LiquidIndicator(@StringRes val indicatorResId: Int) {
        LITERS(R.string.measurement_units_liquid_liters),
        US_FLUID_OUNCES(R.string.measurement_units_liquid_us_fl_oz)
    }
}
