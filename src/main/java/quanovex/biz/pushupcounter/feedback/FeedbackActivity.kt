/*
 * Hosts the feedback library's form as a full screen with a toolbar, and closes itself once the
 * form is sent or cancelled. onCreate builds the form's settings from app resources and attaches
 * the fragment under the tag "FeedbackFragment". The send menu action and recreation both use that
 * tag to find the fragment again. The toolbar's up arrow, the fragment's send callback and its
 * cancel callback all end in finish().
 */
package quanovex.biz.pushupcounter.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.sylevel.feedback.ui.feedback.FeedbackFragment
import com.sylevel.feedback.ui.feedback.data.FeedbackProperties

import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.BaseActivity

class FeedbackActivity : BaseActivity(), FeedbackFragment.IFeedbackFragmentListener {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, FeedbackActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_feedback)
        setSupportActionBar(findViewById(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On a fresh start the fragment is created and added. After recreation the fragment
        // manager has already restored it, so it is only looked up by tag; adding it again would
        // stack a second copy.
        var feedbackFragment : FeedbackFragment?
        if (savedInstanceState == null) {
            val feedbackToken = getString(R.string.feedback_token)

            val horizontalMargin = resources.getDimensionPixelSize(R.dimen.feedback_fragment_horizontal_margin)
            val verticalMargin = resources.getDimensionPixelSize(R.dimen.feedback_fragment_vertical_margin)

            // The two margin values read just above are each passed twice in the trailing
            // arguments.
            val feedbackProperties = FeedbackProperties.fromApplicationInfo(
                this,
                feedbackToken,
                applicationInfo,
                0f,
                getString(R.string.app_vendor_name),
                getString(R.string.app_privacy_policy_url),
                false,
                verticalMargin, horizontalMargin,
                verticalMargin, horizontalMargin
            )

            feedbackFragment = FeedbackFragment.newInstance(feedbackProperties)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.contentContainer, feedbackFragment, "FeedbackFragment")
            transaction.commit()
        } else {
            feedbackFragment = supportFragmentManager.findFragmentByTag("FeedbackFragment") as? FeedbackFragment
        }

        // Runs on both paths so the fragment, new or restored, reports send and cancel to this
        // activity instance. If the cast fails, the fragment is null and no listener is set.
        feedbackFragment?.fragmentListener = this
    }

    override fun onCreateOptionsMenu(menu : Menu): Boolean {
        menuInflater.inflate(R.menu.feedback_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            // Sending is handed to the fragment found by tag. The activity stays open here and
            // closes only when onFeedbackSend is called back.
            R.id.action_send -> {
                val fragment = supportFragmentManager.findFragmentByTag("FeedbackFragment")
                (fragment as? FeedbackFragment)?.sendFeedback()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onFeedbackSend() {
        finish()
    }

    override fun onFeedbackCancelled() {
        finish()
    }
}
