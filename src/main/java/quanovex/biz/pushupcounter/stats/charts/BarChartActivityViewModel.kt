/*
 * Loads the chart rows for one date range when the view model is created and exposes them as
 * LiveData. Each repository row becomes one chart item, with the month or day as its x value.
 * postValue delivers the result on the main thread.
 */
package quanovex.biz.pushupcounter.stats.charts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import quanovex.biz.pushupcounter.base.DateRangeFilter
import quanovex.biz.pushupcounter.stats.data.chart.ChartViewData
import quanovex.biz.pushupcounter.stats.data.chart.ChartViewDataItem
import quanovex.biz.pushupcounter.stats.model.repository.IStatsRepository
import quanovex.biz.vmsoftlib.utils.Utils

class BarChartActivityViewModel(private val statsRepository: IStatsRepository,
                                dateRangeFilter: DateRangeFilter,
                                chartValueType: ChartViewData.ValueType):
    ViewModel(), IBarChartActivityViewModel {
    private val _chartViewDataLiveData = MutableLiveData<ChartViewData>()
    override val chartViewDataLiveData: LiveData<ChartViewData> = _chartViewDataLiveData

    init {
        Utils.performOnBackgroundThread {
            val chartViewDataItems = ArrayList<ChartViewDataItem>().apply {
                // For a year range the x value is the month plus one, so month 0 becomes 1. For
                // any other range it is the day.
                addAll(statsRepository.getChartDataForDateRange(dateRangeFilter).map {
                    ChartViewDataItem(
                        dateValue = if(dateRangeFilter.type == DateRangeFilter.Type.YEAR) it.mMonth + 1 else it.mDay,
                        durationSecond = it.mDurationSeconds,
                        workoutsCount = it.mWorkoutsCount,
                        pushupsCount = it.mPushUpsCount
                    )
                })
            }

            _chartViewDataLiveData.postValue(ChartViewData(chartValueType, chartViewDataItems))
        }
    }
}
