/*
 * Shows push-up statistics for a chosen period (day, week, month, year or the last 30 days) with
 * previous and next buttons, a bar chart with sort tabs, a list of totals and an optional banner
 * ad. onViewCreated builds the views and gets a StatsViewModel backed by the stats repository from
 * AppProvider. It then sends tab, button and menu actions to that view model, whose LiveData
 * observers write labels, visibility, list items and chart data back into the views. The chosen
 * period tab is saved in the instance state and selected again when the view is rebuilt, and the
 * ad view is paused, resumed and destroyed in step with the fragment.
 */
package quanovex.biz.pushupcounter.stats

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.google.android.gms.ads.AdView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.sylevel.billing.ui.ProductsRecyclerItemDecoration
import com.sylevel.ads.SyleVelAds
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.base.TabSelectedListener
import quanovex.biz.pushupcounter.core.recyclerview.OnRecyclerItemClickListener
import quanovex.biz.pushupcounter.stats.charts.BarChartActivity
import quanovex.biz.pushupcounter.stats.charts.ChartValueFormatter
import quanovex.biz.pushupcounter.stats.data.IStatsItemViewData
import quanovex.biz.pushupcounter.stats.data.NoStatsItemViewData
import quanovex.biz.pushupcounter.stats.data.StatsScreenViewData
import quanovex.biz.pushupcounter.stats.share.ShareStatsActivity
import quanovex.biz.pushupcounter.stats.share.ShareStatsFragment
import quanovex.biz.pushupcounter.utils.AppUtils
import quanovex.biz.vmsoftlib.utils.Utils
import quanovex.biz.vmsoftlib.viewmodel.ViewModelFactory

/**
 * Acts as the toolbar's menu listener itself, so the menu clicks from onViewCreated arrive in
 * onMenuItemClick.
 */
@SuppressLint("NonConstantResourceId")
class StatsFragment : Fragment(R.layout.fragment_stats), Toolbar.OnMenuItemClickListener {

    /**
     * Assigned in onViewCreated; onResume, the menu handler and both tab listeners read it, so
     * none of them may run before the view is created.
     */
    private lateinit var viewModel: StatsViewModel
    /**
     * Kept as a field so onSaveInstanceState can read the selected period position after
     * onViewCreated has run.
     */
    private lateinit var tabLayout: TabLayout
    /**
     * Stays null when the no-ads preference is set and is reset to null in onDestroyView, so every
     * lifecycle call on it uses a safe call.
     */
    private var adView: AdView? = null

    companion object {
        const val TAG = "StatsFragment"
        private const val SAVED_STATE_KEY_SELECTED_TAB = "saved_state_key_selected_tab"
        /**
         * Period tab positions; they must match the order in which onViewCreated adds the five
         * tabs, or a tap would select the wrong period.
         */
        private const val TAB_DAY = 0
        private const val TAB_WEEK = 1
        private const val TAB_MONTH = 2
        private const val TAB_YEAR = 3
        private const val TAB_LAST_30 = 4
        /**
         * Chart sort tab positions, matching the add order of the three sort tabs.
         */
        private const val TAB_SORT_PUSHUPS = 0
        private const val TAB_SORT_DURATION = 1
        private const val TAB_SORT_WORKOUT = 2

        fun newInstance(): StatsFragment {
            return StatsFragment()
        }
    }

    /**
     * Returns true for the two handled item ids and false for anything else, including a null
     * item, so the toolbar can pass unhandled clicks on.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_today -> {
                viewModel.onTodaySelected()
                return true
            }
            R.id.action_share -> {
                // With nothing to share the click is still consumed (true), but no screen opens.
                val viewData = viewModel.shareViewData ?: return true
                // Resets the picture URI held by ShareStatsFragment before a new share screen
                // starts with the current data.
                ShareStatsFragment.clearPictureUri(requireContext())
                val intent =
                    Intent(requireContext(), ShareStatsActivity::class.java).apply {
                        putExtra(ShareStatsActivity.EXTRA_SHARE_DATA, viewData)
                    }
                startActivity(intent)
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
        // Lets the view model react each time the screen returns to the foreground, after the ad
        // has resumed.
        viewModel.onResume()
    }

    override fun onPause() {
        // The ad is paused before the base class pauses the fragment, the reverse order of
        // onResume.
        adView?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The ad is destroyed with the view, and the field is cleared so later pause or resume
        // calls skip it and no stale view is held.
        adView?.destroy()
        adView = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onViewCreated reads this position back as selectedTab; a fresh start has no bundle and
        // falls back to 0, the Day tab.
        outState.putInt(SAVED_STATE_KEY_SELECTED_TAB, tabLayout.selectedTabPosition)
    }

    /**
     * Builds the whole screen in this order: toolbar, view model, period tabs with the first
     * selection, navigation buttons, sort tabs, chart, totals list, LiveData observers, then the
     * ad. The view model must exist before the first tab selection sends a period to it.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolBar).apply {
            setTitle(R.string.action_stats)
            inflateMenu(R.menu.fragment_stats)
            setOnMenuItemClickListener(this@StatsFragment)
            setNavigationIcon(R.drawable.ic_arrow_back_24dp)
            setNavigationOnClickListener {
                // Goes through the back dispatcher so that any registered back callbacks run
                // before the screen is left.
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }

        val appProvider = AppProvider.getInstance()
        val statsRepository =
            appProvider.provideStatsRepository()
        val settingsRepository =
            appProvider.provideSettingsRepository()
        // ViewModelProvider keeps one StatsViewModel per fragment across recreation, so the
        // factory lambda only matters when none is stored yet.
        val viewModelFactory =
            ViewModelFactory(this) {
                StatsViewModel(statsRepository)
            }
        viewModel = ViewModelProvider(this, viewModelFactory).get(StatsViewModel::class.java)

        val measurementUnits =
            settingsRepository.measurementUnits
        // getInt also returns 0 for a missing key, so any path without a saved value starts on
        // Day.
        val selectedTab = savedInstanceState?.getInt(SAVED_STATE_KEY_SELECTED_TAB) ?: 0

        tabLayout = view.findViewById(R.id.tabLayout)
        tabLayout.apply {
            // Added in the order Day, Week, Month, Year, Last 30, which gives the positions 0 to 4
            // named by the TAB_* constants.
            newTab().also { tab ->
                tab.text = getString(R.string.activity_stats_tab_day)
                addTab(tab)
            }
            newTab().also { tab ->
                tab.text = getString(R.string.activity_stats_tab_week)
                addTab(tab)
            }
            newTab().also { tab ->
                tab.text = getString(R.string.activity_stats_tab_month)
                addTab(tab)
            }
            newTab().also { tab ->
                tab.text = getString(R.string.activity_stats_tab_year)
                addTab(tab)
            }
            newTab().also { tab ->
                tab.text = getString(R.string.activity_stats_last_thirty_days)
                addTab(tab)
            }
        }
        // On low density screens the tab strip gets extra start padding once laid out
        if (Utils.getScreenDensity(requireContext()) <= DisplayMetrics.DENSITY_HIGH) {
            val rootLayout = view.findViewById<View>(R.id.rootLayout)
            // If the root layout has already been measured and has no pending layout, the padding
            // is applied now; otherwise it waits for the next layout pass.
            if (rootLayout.isLaidOut && !rootLayout.isLayoutRequested) {
                val startPadding =
                    resources.getDimensionPixelSize(R.dimen.tab_layout_hdpi_padding_start)
                // Child 0 of the TabLayout is the view that holds the tabs, so its start padding
                // shifts the whole strip.
                ViewCompat.setPaddingRelative(tabLayout.getChildAt(0), startPadding, 0, 0, 0)
                // The shared listener is not registered yet at this point, so it is called
                // directly to send the first period to the view model.
                tabLayout.selectTab(tabLayout.getTabAt(selectedTab))
                onTabSelectedListener.onTabSelected(tabLayout.getTabAt(selectedTab))
            } else {
                rootLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removes itself first, so the padding and the first selection happen only
                        // on the first layout change, not on every later relayout.
                        v.removeOnLayoutChangeListener(this)
                        val dimenPadding =
                            resources.getDimensionPixelSize(R.dimen.tab_layout_hdpi_padding_start)
                        ViewCompat.setPaddingRelative(
                            tabLayout.getChildAt(0), dimenPadding, 0, 0, 0
                        )
                        tabLayout.selectTab(tabLayout.getTabAt(selectedTab))
                        onTabSelectedListener.onTabSelected(tabLayout.getTabAt(selectedTab))
                    }
                })
            }
        } else {
            // High density screens keep the default padding and select the saved tab at once.
            tabLayout.selectTab(tabLayout.getTabAt(selectedTab))
            onTabSelectedListener.onTabSelected(tabLayout.getTabAt(selectedTab))
        }
        // Registered only now, so later user taps reach the view model through this listener.
        tabLayout.addOnTabSelectedListener(onTabSelectedListener)

        val buttonPrev = view.findViewById<Button>(R.id.buttonPrev)
        buttonPrev.setOnClickListener {
            viewModel.onPrevClick()
        }
        val textViewDateTime = view.findViewById<TextView>(R.id.textViewDateTime)
        val buttonNext = view.findViewById<Button>(R.id.buttonNext)
        buttonNext.setOnClickListener {
            viewModel.onNextClick()
        }

        val cardViewCharts = view.findViewById<MaterialCardView>(R.id.cardViewCharts)
        val tabLayoutChartsSort: TabLayout = view.findViewById(R.id.tabLayoutChartsSort)
        // Sort tabs are added before their listener exists, so building them does not call the
        // view model; the sort choice is not saved in the instance state.
        val tabSortPushups = tabLayoutChartsSort.newTab().apply {
            text = getString(R.string.activity_stats_sort_by_push_ups)
        }
        tabLayoutChartsSort.addTab(tabSortPushups)
        val tabSortDuration = tabLayoutChartsSort.newTab().apply {
            text = getString(R.string.activity_stats_sort_by_duration)
        }
        tabLayoutChartsSort.addTab(tabSortDuration)
        val tabSortWorkout = tabLayoutChartsSort.newTab().apply {
            text = getString(R.string.activity_stats_sort_by_workouts)
        }
        tabLayoutChartsSort.addTab(tabSortWorkout)
        tabLayoutChartsSort.addOnTabSelectedListener(object : TabSelectedListener() {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    when (it.position) {
                        TAB_SORT_PUSHUPS -> {
                            viewModel.onChartByPushUpsSelected()
                        }
                        TAB_SORT_DURATION -> {
                            viewModel.onChartByDurationSelected()
                        }
                        TAB_SORT_WORKOUT -> {
                            viewModel.onChartByWorkoutsSelected()
                        }
                    }
                }
            }
        })

        val buttonViewChartFullScreen =
            view.findViewById<Button>(R.id.buttonViewChartFullScreen).apply {
                setOnClickListener {
                    // Both the chart value type and the date range must already have values; if
                    // either LiveData is still empty the click does nothing.
                    val chartValueType = viewModel.chartViewDataLiveData.value?.valueType
                    chartValueType ?: return@setOnClickListener
                    val dateRangeFilter = viewModel.screenViewDataLiveData.value?.dateRangeFilter
                    dateRangeFilter ?: return@setOnClickListener
                    BarChartActivity.start(requireContext(), dateRangeFilter, chartValueType)
                }
            }

        //Set up bar chart
        val barChart = view.findViewById<BarChart>(R.id.barChart)
        StatsUtils.setupBarChart(requireContext(), barChart, false, false)

        //Set up RecyclerView
        val itemsAdapter =
            StatsRecyclerAdapter(requireContext(), measurementUnits)
        // Only the no-stats item reacts to a tap, by leaving the screen; taps on other items are
        // ignored.
        itemsAdapter.onRecyclerItemClickListener = object :
            OnRecyclerItemClickListener<IStatsItemViewData> {
            override fun onRecyclerItemClick(item: IStatsItemViewData) {
                when (item) {
                    is NoStatsItemViewData -> {
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewTotals).apply {
            layoutManager = StatsLayoutManager(requireContext(), itemsAdapter)
            val itemDecoration = ProductsRecyclerItemDecoration(
                this@StatsFragment.resources.getDimensionPixelSize(R.dimen.fragment_stats_recycler_view_item_padding)
            )
            addItemDecoration(itemDecoration)
            adapter = itemsAdapter
        }

        // The chosen date is treated as current only when the wrapped content is true; false or
        // null (per getContentIfNotHandledOrReturnNull) shows Next and the Today item.
        viewModel.isCurrentDateLiveData.observe(viewLifecycleOwner) { isCurrentDate ->
            val screenViewData =
                viewModel.screenViewDataLiveData.value

            //We don't need to update visibility for last thirty days view type
            if (screenViewData?.viewType == StatsScreenViewData.ViewType.LAST_30) {
                // The screen data observer already hides both navigation buttons for Last 30, and
                // showing Next here would undo that.
                return@observe
            }

            if (isCurrentDate.getContentIfNotHandledOrReturnNull() == true) {
                buttonNext.visibility = View.INVISIBLE
                toolbar.menu?.findItem(R.id.action_today)?.isVisible = false
            } else {
                buttonNext.visibility = View.VISIBLE
                toolbar.menu?.findItem(R.id.action_today)?.isVisible = true
            }
        }
        // While loading, previous, next and Today are disabled, so no new period can be asked for
        // until the load ends.
        viewModel.isLoadingLiveData.observe(viewLifecycleOwner) { isLoading ->
            buttonNext.isEnabled = !isLoading
            buttonPrev.isEnabled = !isLoading
            toolbar.menu?.findItem(R.id.action_today)?.isEnabled = !isLoading
        }
        // Last 30 removes both navigation buttons (GONE); every other view type shows them, and
        // the current date observer may hide Next again.
        viewModel.screenViewDataLiveData.observe(viewLifecycleOwner) { screenViewData ->
            if (screenViewData.viewType == StatsScreenViewData.ViewType.LAST_30) {
                buttonPrev.visibility = View.GONE
                buttonNext.visibility = View.GONE
            } else {
                buttonPrev.visibility = View.VISIBLE
                buttonNext.visibility = View.VISIBLE
            }

            // Each view type writes the same label to the text view and the toolbar subtitle; Day
            // uses only the start time, Week and Last 30 format the from and to range, Month and
            // Year use AppUtils.
            when (screenViewData.viewType) {
                StatsScreenViewData.ViewType.DAY -> {
                    val dateTime = DateUtils.formatDateTime(
                        requireContext(), screenViewData.dateRangeFilter.dateTimeMillisFrom,
                        DateUtils.FORMAT_SHOW_DATE
                    )
                    textViewDateTime.text = dateTime
                    toolbar.subtitle = dateTime
                }
                StatsScreenViewData.ViewType.WEEK -> {
                    val dateRange = DateUtils.formatDateRange(
                        requireContext(),
                        screenViewData.dateRangeFilter.dateTimeMillisFrom,
                        screenViewData.dateRangeFilter.dateTimeMillisTo,
                        DateUtils.FORMAT_SHOW_DATE
                    )
                    textViewDateTime.text = dateRange
                    toolbar.subtitle = dateRange
                    // One x-axis label per day of the week; Month and Last 30 set no count and
                    // keep whatever count was set last.
                    barChart.xAxis.labelCount = 7
                }
                StatsScreenViewData.ViewType.MONTH -> {
                    val dateTime = AppUtils.formatMonthYear(
                        screenViewData.dateRangeFilter.dateTimeMillisFrom
                    )
                    textViewDateTime.text = dateTime
                    toolbar.subtitle = dateTime
                }
                StatsScreenViewData.ViewType.YEAR -> {
                    val dateTime = AppUtils.formatYear(
                        screenViewData.dateRangeFilter.dateTimeMillisFrom
                    )
                    textViewDateTime.text = dateTime
                    toolbar.subtitle = dateTime
                    // One x-axis label per month of the year.
                    barChart.xAxis.labelCount = 12
                }
                StatsScreenViewData.ViewType.LAST_30 -> {
                    val dateRange = DateUtils.formatDateRange(
                        requireContext(),
                        screenViewData.dateRangeFilter.dateTimeMillisFrom,
                        screenViewData.dateRangeFilter.dateTimeMillisTo,
                        DateUtils.FORMAT_SHOW_DATE
                    )
                    textViewDateTime.text = dateRange
                    toolbar.subtitle = dateRange
                }
            }
        }
        viewModel.totalsItemsLiveData.observe(viewLifecycleOwner) { totalsItemsViewData ->
            itemsAdapter.setData(totalsItemsViewData)
        }
        // Null or empty chart data hides the card; new data never shows it here, since only the
        // hasStats observer makes the card visible.
        viewModel.chartViewDataLiveData.observe(viewLifecycleOwner) { chartViewData ->
            if (chartViewData == null || chartViewData.isEmpty) {
                cardViewCharts.visibility = View.GONE
            } else {
                // The labels from toBarChartData go to ChartValueFormatter, which is then used for
                // both the x-axis labels and the value text on the bars.
                val (labels, entries) = chartViewData.toBarChartData()
                val dataSet = BarDataSet(entries, null).apply {
                    valueTextColor = StatsUtils.getColorFromAttr(
                        requireContext(),
                        R.attr.colorOnSurface
                    )
                    valueTextSize = 10f
                    color = StatsUtils.getBarChartDataSetColor(
                        requireContext(),
                        chartViewData.valueType
                    )
                }
                val valueFormatter =
                    ChartValueFormatter(chartViewData.valueType, labels)
                val data = BarData(dataSet)
                barChart.xAxis.valueFormatter = valueFormatter
                data.setValueFormatter(valueFormatter)
                //Data
                barChart.data = data
                // Redraws the chart so the new data replaces what was drawn before.
                barChart.invalidate()
            }
        }
        // A true content shows the share item and, except in the Day view, the chart card; for
        // example a Week with stats shows both. False or null content hides both.
        viewModel.hasStatsLiveData.observe(viewLifecycleOwner) { hasStats ->
            val hasStatsUnhandled = hasStats.getContentIfNotHandledOrReturnNull() ?: false
            //Share menu item
            toolbar.menu?.findItem(R.id.action_share)?.isVisible = hasStatsUnhandled
            if (hasStatsUnhandled
                && viewModel.screenViewDataLiveData.value?.viewType != StatsScreenViewData.ViewType.DAY
            ) {
                cardViewCharts.visibility = View.VISIBLE
            } else {
                cardViewCharts.visibility = View.GONE
            }
        }

        // The ad loads unless the preference says the no-ads product was bought; a missing
        // preference counts as not bought.
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val hasNoAdsProduct =
            prefs.getBoolean("pref_no_ads_purchased", false)
        if (!hasNoAdsProduct) {
            SyleVelAds.setupAdContainer(this, R.id.adViewContainer)
            adView = SyleVelAds.loadAdaptiveBanner(
                requireContext(),
                view.findViewById(R.id.adViewContainer),
                getString(R.string.admob_banner_id)
            )
        } else {
            // Without an ad the container is removed from layout and adView stays null, so the
            // lifecycle ad calls do nothing.
            view.findViewById<View>(R.id.adViewContainer).visibility = View.GONE
        }
    }

    /**
     * Created with the fragment, before onViewCreated, but it reads viewModel only when a tab is
     * selected; positions outside 0 to 4 fall through the when and do nothing.
     */
    private val onTabSelectedListener: TabSelectedListener =
        object : TabSelectedListener() {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                super.onTabSelected(tab)
                tab?.let {
                    when (it.position) {
                        TAB_DAY -> {
                            viewModel.onDaySelected()
                        }
                        TAB_WEEK -> {
                            viewModel.onWeekSelected()
                        }
                        TAB_MONTH -> {
                            viewModel.onMonthSelected()
                        }
                        TAB_YEAR -> {
                            viewModel.onYearSelected()
                        }
                        TAB_LAST_30 -> {
                            viewModel.onLast30DaysSelected()
                        }
                    }
                }
            }
        }
}
