/*
 * Holds the stats screen's mutable view type and date range, starting at DAY and
 * DateRangeFilter.today().
 */
package quanovex.biz.pushupcounter.stats.data

import quanovex.biz.pushupcounter.base.DateRangeFilter

class StatsScreenViewData {
  enum class ViewType {
    DAY, WEEK, MONTH, YEAR, LAST_30
  }

  var viewType: ViewType = ViewType.DAY
  var dateRangeFilter = DateRangeFilter.today()
}
