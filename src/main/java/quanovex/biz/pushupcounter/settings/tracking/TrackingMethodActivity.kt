/*
 * Hosts the tracking-method picker screen inside a toolbar layout and reports back how the user
 * left it. Callers build the launch intent with the companion, onCreate reads the two extras and
 * hands them to TrackingMethodFragment, and the fragment calls back through onStartWorkoutClick.
 * Leaving by back or by the Up arrow sets RESULT_CANCELED, while the start button sets RESULT_OK,
 * so a caller that launched the intent for a result can tell the two apart.
 */
package quanovex.biz.pushupcounter.settings.tracking

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.BaseActivity

class TrackingMethodActivity : BaseActivity(),
    TrackingMethodFragment.TrackingMethodFragmentCallback {

    companion object {

        private const val EXTRA_CTA_VISIBLE = "extra_cta_visible"
        private const val EXTRA_DESCRIPTION_RES_ID = "extra_description_res_id"

        /**
         * Returns the intent instead of starting it, so a caller can launch it for a result; both
         * extras are always written.
         */
        @JvmStatic
        fun getIntent(
            context: Context,
            ctaVisible: Boolean,
            @StringRes descriptionResId: Int
        ): Intent {
            return Intent(context, TrackingMethodActivity::class.java)
                .apply {
                    putExtra(EXTRA_CTA_VISIBLE, ctaVisible)
                    putExtra(EXTRA_DESCRIPTION_RES_ID, descriptionResId)
                }
        }

        /**
         * Starts the screen with no way to receive its result code.
         */
        @JvmStatic
        fun start(
            context: Context,
            ctaVisible: Boolean,
            @StringRes descriptionResId: Int
        ) {
            context.startActivity(getIntent(context, ctaVisible, descriptionResId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_container_appbar)

        val ctaVisible = intent.getBooleanExtra(EXTRA_CTA_VISIBLE, false)
        // Falls back to the short description when the extra is absent, for example with an intent
        // not built by getIntent.
        val descriptionResId = intent.getIntExtra(
            EXTRA_DESCRIPTION_RES_ID,
            R.string.pref_tracking_method_description_short
        )

        // The callback is enabled from the start, so every back press, including the Up arrow
        // routed below, finishes with RESULT_CANCELED.
        onBackPressedDispatcher.addCallback(
            /* onBackPressedCallback = */ object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        )

        val toolBar = findViewById<Toolbar>(R.id.toolBar)
        setSupportActionBar(toolBar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only a fresh start adds the fragment. After recreation the fragment manager restores it
        // on its own, so the code looks it up by TAG instead of replacing it, and the safe cast
        // yields null if none is found.
        val fragment = if (savedInstanceState == null) {
            TrackingMethodFragment.newInstance(ctaVisible, descriptionResId).also {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.contentContainer,
                        it,
                        TrackingMethodFragment.TAG
                    )
                    .commit()
            }
        } else {
            supportFragmentManager.findFragmentByTag(TrackingMethodFragment.TAG)
                    as? TrackingMethodFragment
        }

        // The callback field is not kept across recreation, so onCreate sets it again every time.
        fragment?.trackingMethodFragmentCallback = this
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()

            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onStartWorkoutClick() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
