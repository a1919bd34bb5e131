/*
 * Hosts the rating flow in one container, starting on RatingFragment. When the user picks a star
 * value, it swaps to FeedbackFragment for ratings at or below the threshold, or to
 * PositiveRatingFragment for ratings above it. It implements all three fragments' listener
 * interfaces, so every button ends here, sets its own result code and finishes. The
 * RatingProperties built in onCreate from the intent extras is shared by all three fragments, and
 * the last user rating is kept for the feedback screen to read. Callers start it through
 * startForResult, because the extra keys are private.
 */
package com.sylevel.feedback.ui.rating

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.sylevel.feedback.ui.feedback.FeedbackFragment
import com.sylevel.feedback.ui.feedback.data.FeedbackProperties
import com.sylevel.feedback.ui.rating.data.RatingProperties
import com.sylevel.feedbacklib.R

/**
 * Activity for display rating, feedback and positive rating
 */
class RatingActivity : AppCompatActivity(), RatingFragment.IRatingFragmentListener,
    FeedbackFragment.IFeedbackFragmentListener,
    PositiveRatingFragment.IPositiveRatingFragmentListener {

    /**
     * Assigned in onCreate only after the token check passes; the listener callbacks read it, so
     * they depend on onCreate having got that far.
     */
    private lateinit var ratingProperties: RatingProperties

    /**
     * The last rating chosen by the user; it stays 0 until the rating bar reports a change made by
     * the user.
     */
    private var currentRating: Float = 0f

    /**
     * Each fragment reference is either built fresh or found by tag after recreation; it is used
     * to attach this activity as listener and to swap screens.
     */
    private var ratingFragment: RatingFragment? = null

    private var feedbackFragment: FeedbackFragment? = null

    private var positiveRatingFragment: PositiveRatingFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rating)
        // Lets the window resize when the soft keyboard shows; the window then spans the screen
        // width but is only as tall as its content.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val appToken: String? = intent.getStringExtra(EXTRA_APP_TOKEN)
        // Without a token the activity closes before setting any result, so the caller receives
        // the platform's default cancelled result.
        if (appToken == null) {
            finish()
            return
        }
        // Missing float extras default to 0; with a threshold of 0, every user rating above 0 goes
        // to the positive screen.
        val initialRating = intent.getFloatExtra(EXTRA_INIT_RATING, 0f)
        val thresholdRating = intent.getFloatExtra(EXTRA_THRESHOLD_RATING, 0f)
        val showOnlyCancelButton = intent.getBooleanExtra(EXTRA_SHOW_ONLY_CANCEL_BUTTON, false)
        ratingProperties = RatingProperties.fromApplicationInfo(
            this,
            appToken,
            applicationInfo,
            initialRating,
            thresholdRating,
            showOnlyCancelButton
        )

        // The feedback and positive screens are added only when a rating picks one, so after
        // recreation the fragment manager may hold neither: a missing one is built again.
        val horizontalMargin = resources.getDimensionPixelSize(
            R.dimen.feedback_fragment_horizontal_margin
        )
        val verticalMargin = resources.getDimensionPixelSize(
            R.dimen.feedback_fragment_vertical_margin
        )
        // This literal tag must match the one used when the feedback fragment is added in
        // onRatingChanged, or the lookup finds nothing.
        // The feedback screen gets the same properties plus the vendor strings and the margin
        // resources, passed in vertical, horizontal, vertical, horizontal order.
        feedbackFragment =
            supportFragmentManager.findFragmentByTag("FeedbackFragment") as? FeedbackFragment
                ?: FeedbackFragment.newInstance(
                    FeedbackProperties.fromRatingProperties(
                        ratingProperties,
                        getString(R.string.app_vendor_name),
                        getString(R.string.app_privacy_policy_url),
                        true,
                        verticalMargin,
                        horizontalMargin,
                        verticalMargin,
                        horizontalMargin
                    )
                )
        positiveRatingFragment =
            supportFragmentManager.findFragmentByTag(PositiveRatingFragment.TAG) as? PositiveRatingFragment
                ?: PositiveRatingFragment.newInstance(ratingProperties)

        // The rating fragment is created only on the first launch; after recreation the fragment
        // manager has already restored it, and a new one here would duplicate it.
        if (savedInstanceState == null) {
            ratingFragment = RatingFragment.newInstance(ratingProperties)

            // Only the rating fragment is shown at first; the other two are kept ready to swap in
            // from onRatingChanged.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ratingFragment!!, RatingFragment.TAG)
                .commit()
        } else {
            // Use existent fragments
            ratingFragment =
                supportFragmentManager.findFragmentByTag(RatingFragment.TAG) as? RatingFragment
        }

        // Set listeners
        ratingFragment?.let {
            // Listeners are set again on every onCreate because the fragments keep them only in a
            // plain field, which a restored fragment starts without.
            it.fragmentListener = this
        }
        feedbackFragment?.let {
            it.fragmentListener = this
        }
        positiveRatingFragment?.let {
            it.fragmentListener = this
        }
    }

    /**
     * Back is treated like the rating screen's cancel button, so it finishes with
     * RESULT_BUTTON_CANCEL whichever screen is showing.
     */
    override fun onBackPressed() {
        onButtonRatingCancelClick()
    }

    override fun onButtonLaterClick() {
        setResult(RESULT_BUTTON_LATER)
        finish()
    }

    override fun onButtonNoThanksClick() {
        setResult(RESULT_BUTTON_NO_THANKS)
        finish()
    }

    override fun onRatingChanged(rating: Float, fromUser: Boolean) {
        // Rating bar changes that do not come from a user touch are ignored, so they never swap
        // the screen or change currentRating.
        if (!fromUser) {
            return
        }

        currentRating = rating

        // The threshold is inclusive: with a threshold of 3, a rating of 3 opens feedback and a
        // rating of 3.5 opens the positive screen.
        if (rating <= ratingProperties.thresholdRating) {
            // Rating bad
            // Show feedback fragment
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, 0)
                .replace(R.id.container, feedbackFragment!!, "FeedbackFragment")
                .commit()
        } else {
            // Rating good
            // Show positive rating
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, 0)
                .replace(R.id.container, positiveRatingFragment!!, PositiveRatingFragment.TAG)
                .commit()
        }
    }

    override fun onButtonRatingCancelClick() {
        setResult(RESULT_BUTTON_CANCEL)
        finish()
    }

    override fun onFeedbackSend() {
        setResult(RESULT_FEEDBACK_SEND)
        finish()
    }

    override fun onFeedbackCancelled() {
        setResult(RESULT_FEEDBACK_CANCEL)
        finish()
    }

    /**
     * Lets the feedback fragment read the rating that led to it, which is the same value that
     * onRatingChanged compared against the threshold.
     */
    override fun onGetFeedbackRating(): Float {
        return currentRating
    }

    override fun onButtonCancelClick() {
        setResult(RESULT_STORE_LISTING_CANCEL)
        finish()
    }

    /**
     * The store is opened before finishing; an empty package name skips opening the store, but the
     * result is still RESULT_STORE_LISTING_OPEN.
     */
    override fun onButtonRateNowClick() {
        openMarketApp(ratingProperties.appPackageName)

        setResult(RESULT_STORE_LISTING_OPEN)
        finish()
    }

    private fun openMarketApp(packageName: String?) {
        if (packageName.isNullOrEmpty()) {
            return
        }

        try {
            // Tries the market scheme first; if no app handles it, the activity-not-found branch
            // opens the same details page through an http link.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) { // if there is no Google Play on device
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    companion object {

        // Key to extract from intent to get app token
        private const val EXTRA_APP_TOKEN = "com.sylevel.feedback.app.token"

        // Key to extract from intent to get init rating
        private const val EXTRA_INIT_RATING = "com.sylevel.feedback.init.rating"

        // Key to extract from intent to get threshold rating
        private const val EXTRA_THRESHOLD_RATING = "com.sylevel.feedback.threshold.rating"

        // Key to extract from intent to know show only cancel button
        private const val EXTRA_SHOW_ONLY_CANCEL_BUTTON = "com.sylevel.feedback.show.cancel"

        // Result code if user press buttons
        const val RESULT_BUTTON_LATER = 10002

        /**
         * Each exit path has its own result code, which the caller reads in onActivityResult
         * together with its request code.
         */
        const val RESULT_BUTTON_NO_THANKS = 10003

        const val RESULT_BUTTON_CANCEL = 1004

        // Result code if feedback successfully sent
        const val RESULT_FEEDBACK_SEND = 10006

        const val RESULT_FEEDBACK_CANCEL = 10007

        // Result code if store listing is open
        const val RESULT_STORE_LISTING_OPEN = 10008

        const val RESULT_STORE_LISTING_CANCEL = 10009

        /**
         * Launch rating activity for result helper method
         *
         * @param activity Activity that starts the rating
         * @param requestCode request code that will be passed in [activity.onActivityResult]
         * @param appToken token of app
         * @param initialRating init rating step of rating bar
         * @param thresholdRating threshold to show positive or feedback fragment
         * @param showOnlyCancel true if only cancel button should be visible
         */
        @JvmStatic
        fun startForResult(
            activity: Activity,
            requestCode: Int,
            appToken: String,
            initialRating: Float,
            thresholdRating: Float,
            showOnlyCancel: Boolean
        ) {
            // The four values travel as intent extras under the private keys that onCreate reads
            // back, so this helper is the way to supply them.
            val intent = Intent(activity, RatingActivity::class.java)
            intent.putExtra(EXTRA_APP_TOKEN, appToken)
            intent.putExtra(EXTRA_INIT_RATING, initialRating)
            intent.putExtra(EXTRA_THRESHOLD_RATING, thresholdRating)
            intent.putExtra(EXTRA_SHOW_ONLY_CANCEL_BUTTON, showOnlyCancel)

            activity.startActivityForResult(intent, requestCode)
        }
    }
}
