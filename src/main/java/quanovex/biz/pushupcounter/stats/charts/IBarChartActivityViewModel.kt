/*
 * The contract through which the activity reads the chart data it observes.
 */
package quanovex.biz.pushupcounter.stats.charts

import androidx.lifecycle.LiveData
import quanovex.biz.pushupcounter.stats.data.chart.ChartViewData

interface IBarChartActivityViewModel {
    val chartViewDataLiveData: LiveData<ChartViewData>
}
