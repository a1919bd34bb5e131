package quanovex.biz.pushupcounter.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import quanovex.biz.pushupcounter.settings.MeasurementUnits

class AppUtilsTest {

    @Test
    fun hydrationIsRoundedDownInChosenUnitsWithoutFloatLoss() {
        assertEquals("0.70", AppUtils.formatHydration(MeasurementUnits.METRIC, 700f))
        assertEquals("1.23", AppUtils.formatHydration(MeasurementUnits.METRIC, 1239f))
        assertEquals("16.90", AppUtils.formatHydration(MeasurementUnits.US, 500f))
    }
}
