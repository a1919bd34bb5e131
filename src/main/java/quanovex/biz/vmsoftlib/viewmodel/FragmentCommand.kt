/*
 * Bundles a fragment transaction request; its defaults are add mode, the open transition and
 * adding to the back stack.
 */
package quanovex.biz.vmsoftlib.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

data class FragmentCommand(
        val fragment: Fragment,
        val mode: Mode = Mode.ADD,
        val transitionType: Int = FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
        val addToBackStack: Boolean = true
) {
    enum class Mode {
        ADD,
        REPLACE
    }
}
