/*
 * Shows one editable row per goal, with an on/off switch and a target field, and reports user
 * edits through onGoalActionListener. setData replaces the whole list. updateItem copies the
 * enabled state and target into the matching stored record and rebinds only that row. A target
 * edit is committed when the field loses focus. The shared editor-action listener clears focus on
 * Done or Enter, and a tap on the row container also clears it; the focus listener then compares
 * the text with the record's target. Reporting a change does not alter the stored record, so a row
 * reflects it only after updateItem or setData is called.
 */
package quanovex.biz.pushupcounter.goals.presentation.editor

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.sylevel.feedback.utils.FeedbackKeyboardUtils
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.db.types.GoalRecord

class GoalEditorRecyclerAdapter(
    private val context: Context
) : RecyclerView.Adapter<GoalEditorRecyclerAdapter.GoalEditorRecyclerItemViewHolder>() {

    /**
     * Adapter-owned copy of the rows. setData replaces its contents, while updateItem mutates its
     * elements in place, so listeners that captured an element see later updates.
     */
    private val goals = ArrayList<GoalRecord>()
    /**
     * One instance is shared by every row's target field. It only clears focus and hides the
     * keyboard, leaving the commit of the value to the focus listener.
     */
    private var imeActionListener = OnGoalTargetUpdatedActionListener()

    var onGoalActionListener: OnGoalActionListener? = null

    override fun getItemCount(): Int = goals.size

    @SuppressLint("NotifyDataSetChanged")
    fun setData(goals: List<GoalRecord>) {
        this.goals.clear()
        this.goals.addAll(goals)
        notifyDataSetChanged()
    }

    fun updateItem(goal: GoalRecord) {
        // Rows are matched by goal type id, so only the first record with that type is updated; a
        // type not in the list is ignored.
        val index = goals.indexOfFirst { it.type.id == goal.type.id }
        if (index == -1) return

        // Mutates the stored record instead of replacing it, because the row's switch lambda and
        // the EditText tag hold this same object.
        goals[index].apply {
            isEnabled = goal.isEnabled
            target = goal.target
        }
        notifyItemChanged(index)
    }

    override fun onBindViewHolder(holder: GoalEditorRecyclerItemViewHolder, position: Int) {
        val item = goals[position]

        holder.layoutGoalEditContainer.setOnClickListener {
            holder.editTextPushUpsCount.clearFocus()
            FeedbackKeyboardUtils.hideKeyboard(context, holder.itemView)
        }

        holder.textViewGoalTitle.setText(item.type.editorTitleResId)

        holder.switchEnabled.setOnCheckedChangeListener(null) // Remove listener before setting checked to avoid triggering events
        if (item.isEnabled) {
            holder.switchEnabled.isChecked = true
            holder.layoutGoalTarget.visibility = View.VISIBLE
        } else {
            holder.switchEnabled.isChecked = false
            holder.layoutGoalTarget.visibility = View.GONE
        }
        // Only reports the new state. The target section's visibility changes once the owner
        // pushes the change back through updateItem or setData.
        holder.switchEnabled.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                FeedbackKeyboardUtils.hideKeyboard(context, holder.itemView)
            }
            onGoalActionListener?.onGoalEnabled(item, isChecked)
        }

        // Remove previous listeners to avoid conflicts
        holder.editTextPushUpsCount.setOnEditorActionListener(null)
        holder.editTextPushUpsCount.onFocusChangeListener = null

        holder.editTextPushUpsCount.tag = item // Store the item in the EditText's tag for reference in the listener
        val targetText = item.target.toString()
        holder.editTextPushUpsCount.setText(targetText)
        // Places the cursor after the last digit; for example, a target of 25 leaves the cursor at
        // index 2.
        holder.editTextPushUpsCount.setSelection(targetText.length)

        holder.editTextPushUpsCount.setOnEditorActionListener(imeActionListener)
        holder.editTextPushUpsCount.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                return@OnFocusChangeListener

            // Reads the record from the tag rather than the captured item, so a recycled view
            // reports against the goal it was last bound to.
            val goalEditItem = v?.tag as? GoalRecord
                ?: return@OnFocusChangeListener

            // An empty field counts as 0; otherwise the text is parsed as a Long.
            val newValue = if ((v as EditText).text.toString().isEmpty())
                0L
            else
                (v).text.toString().toLong()

            // Comparing with the record's current target means that losing focus without an edit
            // sends no callback.
            if (goalEditItem.target != newValue) {
                // Value has changed, invoke listener
                onGoalActionListener?.onGoalTargetChanged(goalEditItem, newValue)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GoalEditorRecyclerItemViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_goal_edit, parent, false)
        return GoalEditorRecyclerItemViewHolder(view)
    }


    // | GOAL EDITOR RECYCLER ITEM VIEW HOLDER | /////////////////////////////////////////////////////

    inner class GoalEditorRecyclerItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val layoutGoalEditContainer: LinearLayout = itemView.findViewById(R.id.goalEditContainer)
        val textViewGoalTitle: TextView = itemView.findViewById(R.id.textViewGoalTitle)
        val switchEnabled: SwitchCompat = itemView.findViewById(R.id.switchEnabled)
        val layoutGoalTarget: LinearLayout = itemView.findViewById(R.id.layoutGoalTarget)
        val editTextPushUpsCount: EditText = itemView.findViewById(R.id.editTextPushUps)

    }

    // | ON GOAL ACTION LISTENER | ////////////////////////////////////////////////////////////////

    interface OnGoalActionListener {
        fun onGoalEnabled(goal: GoalRecord, isEnabled: Boolean)
        fun onGoalTargetChanged(goal: GoalRecord, target: Long)
    }

    // | ON GOAL TARGET UPDATED LISTENER | ////////////////////////////////////////////////////////////

    inner class OnGoalTargetUpdatedActionListener : TextView.OnEditorActionListener {

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                v?.clearFocus()
                FeedbackKeyboardUtils.hideKeyboard(context, v)
            }
            // Returning false lets the default IME handling still run after focus is cleared.
            return false
        }
    }
}
