/*
 * Reads a ShareViewData parcel from the launching intent and shows it in a ShareStatsFragment
 * inside the activity's container; without that extra the activity closes at once.
 */
package quanovex.biz.pushupcounter.stats.share

import android.os.Build
import android.os.Bundle
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.BaseActivity
import quanovex.biz.pushupcounter.stats.share.data.ShareViewData

/**
 * Hosts the share stats screen for the workout passed in [EXTRA_SHARE_DATA].
 */
class ShareStatsActivity : BaseActivity() {

    companion object {
        const val EXTRA_SHARE_DATA = "extra_share_data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // Android 13 (TIRAMISU) and later take the class-typed getParcelableExtra overload, while
        // older releases use the reified generic form.
        val shareViewData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_SHARE_DATA, ShareViewData::class.java)
        } else {
           intent.getParcelableExtra<ShareViewData>(EXTRA_SHARE_DATA)
        }

        if (shareViewData == null) {
            finish()
            return
        }

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // here would stack a duplicate on top of it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.contentContainer,
                    ShareStatsFragment.newInstance(shareViewData),
                    ShareStatsFragment.TAG
                )
                .commit()
        }
    }
}
