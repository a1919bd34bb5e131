/*
 * Shows each Theme as a radio button, checked when it equals the stored theme, and forwards clicks
 * to onThemeSelectedListener.
 */
package quanovex.biz.pushupcounter.settings.theme

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import quanovex.biz.pushupcounter.R

class ThemeRecyclerAdapter(
        private val context: Context,
        private val items: Array<ThemeManager.Theme>
) : RecyclerView.Adapter<ThemeRecyclerAdapter.ThemeItemViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    var onThemeSelectedListener: OnThemeSelectedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeItemViewHolder {
        val view = layoutInflater.inflate(R.layout.item_theme, parent, false)
        return ThemeItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThemeItemViewHolder, position: Int) {
        val theme = items[position]
        holder.radioButton.text = context.getText(theme.nameResId)
        // Reads the saved theme on each bind. Tapping a button neither saves it nor unchecks the
        // others, so checks only change after the listener acts and the items are rebound.
        holder.radioButton.isChecked = ThemeManager.getAppTheme(context) == theme
        // With no listener set, clicks are ignored.
        holder.radioButton.setOnClickListener { onThemeSelectedListener?.onThemeSelected(theme) }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ThemeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item_theme layout's root must itself be a RadioButton, or this cast throws.
         */
        val radioButton: RadioButton = itemView as RadioButton
    }

    interface OnThemeSelectedListener {
        fun onThemeSelected(theme: ThemeManager.Theme)
    }
}
