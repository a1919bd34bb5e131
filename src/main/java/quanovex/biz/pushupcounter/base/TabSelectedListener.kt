/*
 * Implements every TabLayout tab callback as an empty open method, so subclasses override only the
 * events they need.
 */
package quanovex.biz.pushupcounter.base

import com.google.android.material.tabs.TabLayout

open class TabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }
}
