/*
 * Drives the statistics screen. Each range handler (day, week, month, year, last 30 days) sets the
 * view type, resets the browsed date to now and reloads, while prev and next move the browsed date
 * by one unit of that type. The shared state is userCalendar and screenData, which are changed in
 * place, and the handlers that move the date rebuild screenData's filter before loadItems reads
 * it. loadItems queries the repository on a background thread and posts the totals list, the chart
 * data and the loading flag, while screenData is set on the calling thread. The chart's value type
 * survives reloads and changes only through the chart handlers.
 */
package quanovex.biz.pushupcounter.stats

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Calendar
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.DateRangeFilter
import quanovex.biz.pushupcounter.db.types.LogRecord
import quanovex.biz.pushupcounter.stats.data.IStatsItemViewData
import quanovex.biz.pushupcounter.stats.data.NoStatsItemViewData
import quanovex.biz.pushupcounter.stats.data.StatsLabelItemViewData
import quanovex.biz.pushupcounter.stats.data.StatsScreenViewData
import quanovex.biz.pushupcounter.stats.data.StatsTotalItemViewData
import quanovex.biz.pushupcounter.stats.data.chart.ChartViewData
import quanovex.biz.pushupcounter.stats.data.chart.ChartViewDataItem
import quanovex.biz.pushupcounter.stats.model.repository.IStatsRepository
import quanovex.biz.pushupcounter.stats.share.data.ShareViewData
import quanovex.biz.vmsoftlib.utils.Utils
import quanovex.biz.vmsoftlib.viewmodel.Event

class StatsViewModel(private val statsRepository: IStatsRepository) :
    ViewModel(), IStatsViewModel {

    private val _isCurrentDateLiveData = MutableLiveData<Event<Boolean>>()
    override val isCurrentDateLiveData: LiveData<Event<Boolean>>
        get() = _isCurrentDateLiveData

    private val _isLoadingLiveData = MutableLiveData<Boolean>()
    override val isLoadingLiveData: LiveData<Boolean>
        get() = _isLoadingLiveData

    private val _screenViewDataLiveData = MutableLiveData<StatsScreenViewData>()
    override val screenViewDataLiveData: LiveData<StatsScreenViewData>
        get() = _screenViewDataLiveData

    private val _totalItemsLiveData = MutableLiveData<List<IStatsItemViewData>>()
    override val totalsItemsLiveData: LiveData<List<IStatsItemViewData>>
        get() = _totalItemsLiveData

    private val _chartViewDataLiveData = MutableLiveData<ChartViewData?>()
    override val chartViewDataLiveData: LiveData<ChartViewData?>
        get() = _chartViewDataLiveData

    private val _hasStatsLiveData = MutableLiveData<Event<Boolean>>()
    override val hasStatsLiveData: LiveData<Event<Boolean>>
        get() = _hasStatsLiveData

    /**
     * The browsed date; each filter is derived from its current instant according to the view
     * type.
     */
    private var userCalendar: Calendar = Calendar.getInstance()

    /**
     * One instance for the whole screen: its viewType and dateRangeFilter are overwritten, and the
     * same object is set on screenViewDataLiveData each time, which still notifies observers.
     */
    private val screenData = StatsScreenViewData()

    /**
     * Every range is built from userCalendar's current instant, so the calendar must already be
     * moved before this is called.
     */
    private fun createDateRangeFilterByViewType(viewType: StatsScreenViewData.ViewType): DateRangeFilter {
        when (viewType) {
            StatsScreenViewData.ViewType.DAY -> return DateRangeFilter.day(
                userCalendar.getTimeInMillis()
            )

            StatsScreenViewData.ViewType.WEEK -> return DateRangeFilter.week(
                userCalendar.getTimeInMillis()
            )

            StatsScreenViewData.ViewType.MONTH -> return DateRangeFilter.month(
                userCalendar.getTimeInMillis()
            )

            StatsScreenViewData.ViewType.YEAR -> return DateRangeFilter.year(
                userCalendar.getTimeInMillis()
            )

            StatsScreenViewData.ViewType.LAST_30 -> return DateRangeFilter.last30Days(
                userCalendar.getTimeInMillis()
            )
        }
    }

    /**
     * True when the browsed range is the one that holds now, whatever day inside it the browsed
     * date landed on (a month step from the 31st can land on the 29th).
     */
    private fun isCurrentRange(filter: DateRangeFilter): Boolean {
        // Both bounds are inclusive, so a clock reading equal to dateTimeMillisTo still counts as
        // current.
        val now = System.currentTimeMillis()
        return now >= filter.dateTimeMillisFrom && now <= filter.dateTimeMillisTo
    }

    /**
     * Runs its work on a background thread, so results go out through postValue; viewType and
     * filter are arguments, not read from screenData inside the task.
     */
    private fun loadItems(viewType: StatsScreenViewData.ViewType, filter: DateRangeFilter) {
        Utils.performOnBackgroundThread(Runnable {
            _isLoadingLiveData.postValue(true)

            val items: MutableList<IStatsItemViewData> = ArrayList<IStatsItemViewData>()
            val totalsData = statsRepository.getTotalsForDateRange(filter)
            // With a null result no row is added, an empty list is posted and hasStats is not
            // updated.
            if (totalsData != null) {
                // Zero workouts counts as no data even if other totals are non-zero, and shows one
                // NoStatsItemViewData for the range instead.
                if (totalsData.mTotalWorkouts > 0L) {
                    // The day view shows the totals without the label row above them.
                    if (viewType != StatsScreenViewData.ViewType.DAY) {
                        items.add(StatsLabelItemViewData(textResId = R.string.activity_stats_totals))
                    }
                    items.add(StatsTotalItemViewData.totalPushUps(totalsData.mTotalPushUpsCount))
                    items.add(StatsTotalItemViewData.totalDuration(totalsData.mTotalDurationSeconds))
                    items.add(StatsTotalItemViewData.totalWorkouts(totalsData.mTotalWorkouts))
                    items.add(StatsTotalItemViewData.totalHydrationMilliliters(totalsData.mTotalHydrationMilliliters))
                } else {
                    items.add(NoStatsItemViewData(viewType = viewType, dateRangeFilter = filter))
                }

                // Posted as an Event so observers handle each load once; false when the range
                // holds no workouts.
                _hasStatsLiveData.postValue(Event(totalsData.mTotalWorkouts != 0L))
            }
            _totalItemsLiveData.postValue(items)


            // Left empty for the day view, which still posts a ChartViewData with no items.
            val chartItems: MutableList<ChartViewDataItem> = ArrayList<ChartViewDataItem>()
            // No chart is shown for a single day
            val dataList: List<LogRecord.ChartDataItem> = if ((viewType
                        == StatsScreenViewData.ViewType.DAY)
            ) emptyList() else statsRepository.getChartDataForDateRange(filter)
            for (chartDataItem: LogRecord.ChartDataItem in dataList) {
                // In the year view the x value is the month, shifted from 0-based to 1-based
                // (January gives 1). Other views use the day. This checks the viewType argument,
                // which matches the filter these rows were loaded for.
                chartItems.add(
                    ChartViewDataItem(
                        dateValue = if (viewType == StatsScreenViewData.ViewType.YEAR) chartDataItem.mMonth + 1 else chartDataItem.mDay,
                        durationSecond = chartDataItem.mDurationSeconds,
                        workoutsCount = chartDataItem.mWorkoutsCount,
                        pushupsCount = chartDataItem.mPushUpsCount
                    )
                )
            }

            // Read from the background thread to keep the value type the user last chose across
            // reloads; before any chart was posted it is null and push-ups is the default.
            val chartData = _chartViewDataLiveData.getValue()

            val viewDataType: ChartViewData.ValueType =
                chartData?.valueType ?: ChartViewData.ValueType.PUSH_UPS_COUNT
            _chartViewDataLiveData.postValue(ChartViewData(viewDataType, chartItems))

            // Cleared only after both posts, so the loading flag spans the totals and the chart
            // query.
            _isLoadingLiveData.postValue(false)
        })
    }

    /**
     * No isCurrentRange check is needed: the filter is built from now, so the range is current by
     * construction.
     */
    private fun setUserCalendarToToday() {
        userCalendar.setTimeInMillis(System.currentTimeMillis())
        screenData.dateRangeFilter = createDateRangeFilterByViewType(screenData.viewType)

        _isCurrentDateLiveData.postValue(Event(true))
    }

    /**
     * The prev and next handlers pass -1 or 1. DAY and LAST_30 move one day, so the 30-day window
     * slides by a day; WEEK moves seven days; MONTH and YEAR move one calendar unit.
     */
    private fun updateUserCalendarDate(amountToAdd: Int) {
        val viewType = screenData.viewType
        when (viewType) {
            StatsScreenViewData.ViewType.DAY -> userCalendar.add(Calendar.DATE, amountToAdd)
            StatsScreenViewData.ViewType.WEEK -> userCalendar.add(
                Calendar.WEEK_OF_MONTH,
                amountToAdd
            )

            StatsScreenViewData.ViewType.MONTH -> userCalendar.add(Calendar.MONTH, amountToAdd)
            StatsScreenViewData.ViewType.YEAR -> userCalendar.add(Calendar.YEAR, amountToAdd)
            StatsScreenViewData.ViewType.LAST_30 -> userCalendar.add(Calendar.DATE, amountToAdd)
        }

        // Rebuilt after the move so the loadItems call that the handlers make next reads the new
        // range.
        screenData.dateRangeFilter = createDateRangeFilterByViewType(screenData.viewType)

        // Tells the UI whether the browsed range is the current one, for example to enable or
        // disable a Today control.
        _isCurrentDateLiveData.postValue(Event(isCurrentRange(screenData.dateRangeFilter)))
    }

    /**
     * Queries the repository synchronously on the caller's thread each time it is read, and is
     * null when the repository returns no totals. Hydration is not carried into the share data.
     */
    override val shareViewData: ShareViewData? get() {
        val viewType = screenData.viewType

        val shareType: ShareViewData.ShareType
        when (viewType) {
            StatsScreenViewData.ViewType.DAY -> shareType = ShareViewData.ShareType.DAY
            StatsScreenViewData.ViewType.WEEK -> shareType = ShareViewData.ShareType.WEEK
            StatsScreenViewData.ViewType.MONTH -> shareType = ShareViewData.ShareType.MONTH
            StatsScreenViewData.ViewType.YEAR -> shareType = ShareViewData.ShareType.YEAR
            StatsScreenViewData.ViewType.LAST_30 -> shareType = ShareViewData.ShareType.LAST_30
        }

        // Taken from the filter built at the last date change, so the shared range matches the one
        // on screen.
        val dateFrom = screenData.dateRangeFilter.dateTimeMillisFrom
        val dateTo = screenData.dateRangeFilter.dateTimeMillisTo

        val filter = screenData.dateRangeFilter
        val totalsData = statsRepository.getTotalsForDateRange(filter)
        if (totalsData == null) {
            return null
        }
        return ShareViewData(
            shareType, dateFrom, dateTo,
            totalsData.mTotalPushUpsCount, totalsData.mTotalDurationSeconds,
            totalsData.mTotalWorkouts
        )
    }

    /**
     * Keeps the view type and only moves the browsed date back to now.
     */
    override fun onTodaySelected() {
        setUserCalendarToToday()

        loadItems(screenData.viewType, screenData.dateRangeFilter)
        _screenViewDataLiveData.setValue(screenData)
    }

    override fun onDaySelected() {
        // Must be set before setUserCalendarToToday, which builds the filter from
        // screenData.viewType.
        screenData.viewType = StatsScreenViewData.ViewType.DAY

        setUserCalendarToToday()

        loadItems(screenData.viewType, screenData.dateRangeFilter)
        _screenViewDataLiveData.setValue(screenData)
    }

    override fun onWeekSelected() {
        // Same order as onDaySelected: type first, then the filter from today, then the load.
        screenData.viewType = StatsScreenViewData.ViewType.WEEK

        setUserCalendarToToday()

        loadItems(screenData.viewType, screenData.dateRangeFilter)
        _screenViewDataLiveData.setValue(screenData)
    }

    override fun onMonthSelected() {
        screenData.viewType = StatsScreenViewData.ViewType.MONTH

        setUserCalendarToToday()

        loadItems(screenData.viewType, screenData.dateRangeFilter)
        _screenViewDataLiveData.setValue(screenData)
    }

    override fun onYearSelected() {
        screenData.viewType = StatsScreenViewData.ViewType.YEAR

        setUserCalendarToToday()

        loadItems(screenData.viewType, screenData.dateRangeFilter)
        _screenViewDataLiveData.setValue(screenData)
    }

    override fun onLast30DaysSelected() {
        // Resetting to today also drops any shift of the window made with prev or next.
        screenData.viewType = StatsScreenViewData.ViewType.LAST_30

        setUserCalendarToToday()

        loadItems(screenData.viewType, screenData.dateRangeFilter)
        _screenViewDataLiveData.setValue(screenData)
    }

    /**
     * Steps back one unit of the current view type, then loads that range and republishes
     * screenData.
     */
    override fun onPrevClick() {
        updateUserCalendarDate(-1)
        loadItems(screenData.viewType, screenData.dateRangeFilter)

        _screenViewDataLiveData.setValue(screenData)
    }

    /**
     * Can move past the current range; isCurrentDateLiveData then reports false.
     */
    override fun onNextClick() {
        updateUserCalendarDate(1)
        loadItems(screenData.viewType, screenData.dateRangeFilter)

        _screenViewDataLiveData.setValue(screenData)
    }

    /**
     * Keeps the browsed dates instead of resetting to today and refreshes their data.
     */
    override fun onResume() {
        loadItems(screenData.viewType, screenData.dateRangeFilter)
    }

    /**
     * Changes the value type on the current ChartViewData object in place and posts it again so
     * observers redraw; the items stay and nothing is reloaded. Before the first load the value is
     * null and the selection is ignored.
     */
    override fun onChartByPushUpsSelected() {
        val viewData = _chartViewDataLiveData.getValue()
        if (viewData != null) {
            viewData.valueType = ChartViewData.ValueType.PUSH_UPS_COUNT
            _chartViewDataLiveData.postValue(viewData)
        }
    }

    /**
     * Same in-place switch as onChartByPushUpsSelected, to workout counts.
     */
    override fun onChartByWorkoutsSelected() {
        val viewData = _chartViewDataLiveData.getValue()
        if (viewData != null) {
            viewData.valueType = ChartViewData.ValueType.WORKOUTS_COUNT
            _chartViewDataLiveData.postValue(viewData)
        }
    }

    /**
     * Same in-place switch as onChartByPushUpsSelected, to duration.
     */
    override fun onChartByDurationSelected() {
        val viewData = _chartViewDataLiveData.getValue()
        if (viewData != null) {
            viewData.valueType = ChartViewData.ValueType.DURATION
            _chartViewDataLiveData.postValue(viewData)
        }
    }
}
