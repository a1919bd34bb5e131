/*
 * Shows statistics as a RecyclerView list of label, total and no-data rows. setData replaces the
 * whole list and redraws it. getItemViewType reports each item's ItemType ordinal,
 * onCreateViewHolder turns that ordinal back into a layout and holder, and onBindViewHolder casts
 * the item to the matching view data class and fills the views. A tap on a row and a tap on the
 * no-data button both pass the bound item to onRecyclerItemClickListener, which may be null.
 * Hydration amounts are formatted with the measurement units given at construction.
 */
package quanovex.biz.pushupcounter.stats

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.core.recyclerview.OnRecyclerItemClickListener
import quanovex.biz.pushupcounter.settings.MeasurementUnits
import quanovex.biz.pushupcounter.stats.data.IStatsItemViewData
import quanovex.biz.pushupcounter.stats.data.NoStatsItemViewData
import quanovex.biz.pushupcounter.stats.data.StatsLabelItemViewData
import quanovex.biz.pushupcounter.stats.data.StatsScreenViewData
import quanovex.biz.pushupcounter.stats.data.StatsTotalItemViewData
import quanovex.biz.pushupcounter.utils.AppUtils

class StatsRecyclerAdapter(private val context: Context, private val measurementUnits: MeasurementUnits) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set from outside; while it is null, taps do nothing.
     */
    var onRecyclerItemClickListener: OnRecyclerItemClickListener<IStatsItemViewData>? =
        null

    private val layoutInflater: LayoutInflater
    /**
     * The adapter's own copy of the data; only setData changes it, so later changes to a caller's
     * list do not affect what is shown.
     */
    private val items: ArrayList<IStatsItemViewData>

    init {
        layoutInflater = LayoutInflater.from(context)
        items = ArrayList()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * StatsLayoutManager and onCreateViewHolder both read this ordinal back through ItemType, so
     * all three stay consistent only while they use the same enum.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].itemType
            .ordinal
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listener is set on every bind because holders are reused for other rows.
        holder.itemView.setOnClickListener {
            onRecyclerItemClickListener?.onRecyclerItemClick(
                items[position]
            )
        }
        if (holder is LabelViewHolder) {
            // The holder was created from this item's ItemType, so the cast holds as long as every
            // LABEL item is a StatsLabelItemViewData.
            val labelItemViewData = items[position] as StatsLabelItemViewData
            holder.textViewLabel.setText(labelItemViewData.textResId)
            return
        }

        if (holder is NoDataViewHolder) {
            val noStatsItemViewData = items[position] as NoStatsItemViewData
            // The when covers every view type, so adding a ViewType will not compile until a
            // format is added here. For example, a DAY view prints only the start date, while WEEK
            // and LAST_30 print the span from start to end.
            val dateString: String = when (noStatsItemViewData.viewType) {
                StatsScreenViewData.ViewType.DAY -> DateUtils.formatDateTime(
                    context,
                    noStatsItemViewData.dateRangeFilter.dateTimeMillisFrom,
                    DateUtils.FORMAT_SHOW_DATE
                )

                StatsScreenViewData.ViewType.WEEK -> DateUtils.formatDateRange(
                    context,
                    noStatsItemViewData.dateRangeFilter.dateTimeMillisFrom,
                    noStatsItemViewData.dateRangeFilter.dateTimeMillisTo,
                    DateUtils.FORMAT_SHOW_DATE
                )

                // Month and year text comes from AppUtils and uses only the start of the range.
                StatsScreenViewData.ViewType.MONTH -> AppUtils.formatMonthYear(noStatsItemViewData.dateRangeFilter.dateTimeMillisFrom)
                StatsScreenViewData.ViewType.YEAR -> AppUtils.formatYear(noStatsItemViewData.dateRangeFilter.dateTimeMillisFrom)
                StatsScreenViewData.ViewType.LAST_30 -> DateUtils.formatDateRange(
                    context,
                    noStatsItemViewData.dateRangeFilter.dateTimeMillisFrom,
                    noStatsItemViewData.dateRangeFilter.dateTimeMillisTo,
                    DateUtils.FORMAT_SHOW_DATE
                )
            }

            // The formatted period is inserted into the empty-state message.
            holder.textView.text = context.getString(R.string.activity_stats_empty, dateString)
            // The call-to-action sends the same item as a tap on the row, so the listener cannot
            // tell the two apart by its argument.
            holder.buttonCta.setOnClickListener {
                onRecyclerItemClickListener?.onRecyclerItemClick(
                    noStatsItemViewData
                )
            }
            return
        }

        if (holder is TotalItemViewHolder) {
            // Each total type picks an icon, a tint color and a title. Because value is untyped,
            // its runtime class must match the branch that reads it.
            val item = items[position] as StatsTotalItemViewData
            when (item.type) {
                StatsTotalItemViewData.Type.TOTAL_WORKOUTS -> {
                    holder.imageViewIcon.setImageResource(R.drawable.ic_counter_40dp)
                    holder.imageViewIcon.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.color_workouts,
                            null
                        )
                    )
                    holder.textViewTitle.setText(R.string.activity_stats_total)
                    // Workout and push-up counts are printed with toString, so any value type
                    // displays.
                    holder.textViewData.setText(item.value.toString())
                }

                StatsTotalItemViewData.Type.TOTAL_DURATION_SECONDS -> {
                    holder.imageViewIcon.setImageResource(R.drawable.ic_duration_40dp)
                    holder.imageViewIcon.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.color_duration,
                            null
                        )
                    )
                    holder.textViewTitle.setText(R.string.activity_stats_duration)
                    // This throws ClassCastException unless the value is a Long, which is then
                    // passed to formatDurationHHMMSS.
                    holder.textViewData.setText(AppUtils.formatDurationHHMMSS(item.value as Long))
                }

                StatsTotalItemViewData.Type.TOTAL_PUSH_UPS_COUNT -> {
                    holder.imageViewIcon.setImageResource(R.drawable.ic_push_ups_40dp)
                    holder.imageViewIcon.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.color_pushups,
                            null
                        )
                    )
                    holder.textViewTitle.text = context.getString(R.string.activity_stats_push_ups)
                    holder.textViewData.setText(item.value.toString())
                }

                StatsTotalItemViewData.Type.TOTAL_HYDRATION_MILLILITERS -> {
                    holder.imageViewIcon.setImageResource(R.drawable.ic_water_40dp)
                    holder.imageViewIcon.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.color_hydration,
                            null
                        )
                    )
                    holder.textViewTitle.text = context.getString(R.string.activity_stats_hydration)
                    // This requires a Float value. The formatted amount is followed by a space and
                    // the unit label string of the chosen measurement units.
                    holder.textViewData.text =
                        AppUtils.formatHydration(measurementUnits, (item.value as Float)) + " " + context.getString(
                            measurementUnits.liquidIndicator.indicatorResId
                        )
                    return
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // values()[viewType] throws if the number is not an ItemType ordinal, and the else branch
        // throws for any other ItemType that has no layout here.
        val itemType = IStatsItemViewData.ItemType.values()[viewType]
        when (itemType) {
            IStatsItemViewData.ItemType.LABEL -> {
                // The view is inflated with attachToRoot false because RecyclerView attaches the
                // view itself.
                val view = layoutInflater.inflate(R.layout.item_label, parent, false)
                return LabelViewHolder(view)
            }

            IStatsItemViewData.ItemType.TOTAL -> {
                val view = layoutInflater.inflate(R.layout.item_stats_total, parent, false)
                return TotalItemViewHolder(view)
            }

            IStatsItemViewData.ItemType.NO_DATA -> {
                val view = layoutInflater.inflate(R.layout.layout_nostats, parent, false)
                return NoDataViewHolder(view)
            }

            else -> throw Exception("Item data type not for this recycler adapter!")
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(items: List<IStatsItemViewData>) {
        // Clears and then adds, so passing an empty list leaves the adapter with no rows.
        this.items.clear()
        this.items.addAll(items)
        // Every row is redrawn because no per-item difference is computed.
        notifyDataSetChanged()
    }

    /**
     * Holds the empty-state text and its button; the layout must contain both ids.
     */
    inner class NoDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView
        val buttonCta: Button

        init {
            textView = itemView.findViewById(R.id.textView)
            buttonCta = itemView.findViewById(R.id.buttonCta)
        }
    }

    inner class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The root of item_label must itself be a TextView, or this cast throws.
         */
        val textViewLabel: TextView = itemView as TextView
    }

    /**
     * Looks up the icon, title and value views once, so binding needs no further lookups.
     */
    inner class TotalItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageViewIcon: ImageView
        val textViewTitle: TextView
        val textViewData: TextView

        init {
            imageViewIcon = itemView.findViewById(R.id.imageView)
            textViewTitle = itemView.findViewById(R.id.textViewItemTitle)
            textViewData = itemView.findViewById(R.id.textViewItemData)
        }
    }
}
