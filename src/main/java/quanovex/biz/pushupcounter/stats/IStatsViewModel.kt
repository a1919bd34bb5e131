/*
 * Declares what the statistics screen reads and what it calls. It exposes observable state for
 * loading, the screen header, the chart, the totals list and whether any stats exist. It also
 * declares handlers for picking a period, stepping backward or forward, switching the chart metric
 * and resuming.
 */
package quanovex.biz.pushupcounter.stats

import androidx.lifecycle.LiveData
import quanovex.biz.pushupcounter.stats.data.IStatsItemViewData
import quanovex.biz.pushupcounter.stats.data.StatsScreenViewData
import quanovex.biz.pushupcounter.stats.data.chart.ChartViewData
import quanovex.biz.pushupcounter.stats.share.data.ShareViewData
import quanovex.biz.vmsoftlib.viewmodel.Event

interface IStatsViewModel {

    val isCurrentDateLiveData: LiveData<Event<Boolean>>
    val isLoadingLiveData: LiveData<Boolean>
    val screenViewDataLiveData: LiveData<StatsScreenViewData>
    /**
     * The value is nullable, so observers must handle the case where there is no chart.
     */
    val chartViewDataLiveData: LiveData<ChartViewData?>
    val totalsItemsLiveData: LiveData<List<IStatsItemViewData>>
    val hasStatsLiveData: LiveData<Event<Boolean>>
    val shareViewData: ShareViewData?

    fun onTodaySelected()
    fun onDaySelected()
    fun onYearSelected()
    fun onMonthSelected()
    fun onWeekSelected()
    fun onLast30DaysSelected()
    fun onPrevClick()
    fun onNextClick()
    fun onChartByPushUpsSelected()
    fun onChartByDurationSelected()
    fun onChartByWorkoutsSelected()
    fun onResume()
}
