/*
 * Holds one goal row: its period type, enabled flag, target, current count and the current value's
 * timestamp, defaulting to DAY, enabled and zeros.
 */
package quanovex.biz.pushupcounter.db.types

import androidx.annotation.StringRes

import quanovex.biz.pushupcounter.R
import quanovex.biz.vmsoftlib.db.types.BaseType

class GoalRecord : BaseType() {
    /**
     * Each id is the value stored in the goal table's type column and must stay unique, since
     * getById returns the first match.
     */
    enum class Type(val id: Int, @StringRes val titleResId: Int, @StringRes val editorTitleResId: Int) {
        DAY(0, R.string.goals_progress_today, R.string.goals_editor_today),
        WEEK(1, R.string.goals_progress_week, R.string.goals_editor_week),
        MONTH(2, R.string.goals_progress_month, R.string.goals_editor_month),
        YEAR(3, R.string.goals_progress_year, R.string.goals_editor_year)
        ;

        companion object {
            // Unknown ids fall back to DAY
            @JvmStatic
            fun getById(id: Int) = entries.find { it.id == id } ?: DAY
        }
    }

    var type = Type.DAY
    var isEnabled = true
    var target : Long = 0
    var current : Long = 0
    var currentValueTimestamp : Long = 0
}
