/*
 * Gives every stats list entry an ItemType naming which kind it is.
 */
package quanovex.biz.pushupcounter.stats.data

interface IStatsItemViewData {

  val itemType: ItemType

  enum class ItemType {
    LABEL, TOTAL, CHART, NO_DATA
  }
}
