/*
 * Hosts the statistics screen: the StatsFragment brings its own toolbar and handles back itself.
 */
package quanovex.biz.pushupcounter.stats

import android.os.Bundle
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.BaseActivity

class StatsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // On recreation the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentContainer, StatsFragment.newInstance(), StatsFragment.TAG)
                .commit()
        }
    }
}
