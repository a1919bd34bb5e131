/*
 * Binds the rows prepared by TrackingMethodFragment into a RecyclerView, showing each method's
 * icon, title, description and a check mark on the selected one. The adapter keeps its own copy of
 * the list and never changes the selection itself. A tap only reports the method through
 * onTrackingMethodSelectedCallback, and the owner is expected to store it and call setData again.
 */
package quanovex.biz.pushupcounter.settings.tracking

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod

class TrackingMethodRecyclerAdapter(
    context: Context
) : RecyclerView.Adapter<TrackingMethodRecyclerAdapter.TrackingMethodViewHolder>() {

    class TrackingMethodViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        val imageViewIcon: ImageView = itemView.findViewById(R.id.imageViewIcon)
        val textViewTitle: TextView = itemView.findViewById(R.id.textViewTitle)
        val textViewDescription: TextView = itemView.findViewById(R.id.textViewDescription)
        val checkedTextView: CheckedTextView = itemView.findViewById(R.id.checkedTextView)
    }

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Owned by the adapter. setData copies into it, so later changes to the caller's list are not
     * seen.
     */
    private val data: ArrayList<TrackingMethodViewData> = arrayListOf()

    var onTrackingMethodSelectedCallback: OnTrackingMethodSelectedCallback? = null

    interface OnTrackingMethodSelectedCallback {
        fun onTrackingMethodSelected(trackingMethod: TrackingMethod)
    }

    override fun getItemCount() = data.size

    /**
     * Clears and refills the copy, then redraws every row; an empty list shows no rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(trackingMethods: ArrayList<TrackingMethodViewData>) {
        data.clear()
        data.addAll(trackingMethods)

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TrackingMethodViewHolder, position: Int) {
        val trackingMethodViewData = data[position]
        val trackingMethod = trackingMethodViewData.trackingMethod

        holder.imageViewIcon.setImageResource(trackingMethod.imageResId)

        holder.textViewTitle.setText(trackingMethod.titleResId)

        holder.textViewDescription.setText(trackingMethod.descriptionResId)

        holder.checkedTextView.isChecked = trackingMethodViewData.isSelected

        // The listener is replaced on each bind and captures the method bound at this position, so
        // recycled rows report the right entry.
        holder.itemView.setOnClickListener {
            onTrackingMethodSelectedCallback?.onTrackingMethodSelected(trackingMethod)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackingMethodViewHolder {
        return TrackingMethodViewHolder(
            layoutInflater.inflate(
                R.layout.item_tracking_method,
                parent,
                false
            )
        )
    }
}
