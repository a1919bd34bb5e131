/*
 * Displays each goal as a read-only row with its title, a formatted current/target text and a
 * progress bar. setData is the only way to change which rows are shown. It copies the given list
 * and redraws every row, so items later added to or removed from the caller's list are not shown
 * until setData is called again.
 */
package quanovex.biz.pushupcounter.goals.presentation.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.db.types.GoalRecord

class GoalsRecyclerAdapter(
    private val context: Context
) : RecyclerView.Adapter<GoalsRecyclerAdapter.GoalsRecyclerItemViewHolder>() {

    /**
     * Adapter-owned copy of the rows, filled only by setData.
     */
    private val goals = ArrayList<GoalRecord>()

    override fun getItemCount(): Int = goals.size

    @SuppressLint("NotifyDataSetChanged")
    fun setData(goals: List<GoalRecord>) {
        this.goals.clear()
        this.goals.addAll(goals)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: GoalsRecyclerItemViewHolder, position: Int) {
        val item = goals[position]

        holder.textViewGoalTitle.setText(item.type.titleResId)
        // The placeholder receives current first and target second; for example, current 30 and
        // target 50 are passed in that order.
        holder.textViewGoalProgress.text =
            context.getString(R.string.goals_progress_placeholder, item.current, item.target)

        if (item.current >= item.target){
            holder.textViewGoalProgress.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, 0, 0)
        } else {
            holder.textViewGoalProgress.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, 0, 0)
        }

        // The bar uses target as its maximum and current as its progress, both narrowed to Int.
        // For current 30 and target 50 the bar is 60% filled, and ProgressBar clamps a current
        // above target to a full bar.
        holder.progressBar.max = item.target.toInt()
        holder.progressBar.progress = item.current.toInt()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GoalsRecyclerItemViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_goal, parent, false)
        return GoalsRecyclerItemViewHolder(view)
    }


    // | GOAL RECYCLER ITEM VIEW HOLDER | //////////////////////////////////////////////////////////

    inner class GoalsRecyclerItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewGoalTitle: TextView = itemView.findViewById(R.id.textViewGoalTitle)
        val textViewGoalProgress: TextView = itemView.findViewById(R.id.textViewGoalProgress)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }
}
