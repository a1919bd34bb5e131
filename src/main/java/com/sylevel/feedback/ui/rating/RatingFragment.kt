/*
 * Shows the first screen of the rating flow: the app name and icon as a title, a rating bar, and a
 * set of buttons. The buttons are either a single cancel button or a remind-later and no-thanks
 * pair, chosen by showOnlyCancelButton from the RatingProperties in its arguments. Every rating
 * change and button press is passed unchanged to IRatingFragmentListener, which the host sets on
 * fragmentListener. Apart from that reference, the fragment keeps no state of its own.
 */
package com.sylevel.feedback.ui.rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sylevel.feedback.ui.rating.data.RatingProperties
import com.sylevel.feedbacklib.R

/**
 * [RatingFragment] fragment for display rating.
 */
class RatingFragment : Fragment() {

    /**
     * While this is null, rating changes and clicks are dropped; the host sets it again after each
     * recreation.
     */
    var fragmentListener: IRatingFragmentListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning here when the arguments lack the properties leaves the views at their layout
        // defaults with no listeners attached.
        val ratingProperties = arguments?.getParcelable<RatingProperties>(EXTRA_RATING_PROPERTIES)
            ?: return

        // Set up views
        val textViewTitle: TextView? = view.findViewById(R.id.textViewTitle)
        // The format string receives the app name, and the app icon id is drawn in the top slot
        // above the title.
        textViewTitle?.text = getString(R.string.fragment_rating_title, ratingProperties.appName)
        textViewTitle?.setCompoundDrawablesWithIntrinsicBounds(
            0,
            ratingProperties.appIcon,
            0,
            0
        )

        val ratingBar: RatingBar = view.findViewById(R.id.ratingBar)
        ratingBar.rating = ratingProperties.initialRating
        // The fromUser flag is passed on so the host can ignore changes made by code rather than
        // by touch.
        ratingBar.setOnRatingBarChangeListener { _, rating, fromUser ->
            fragmentListener?.onRatingChanged(rating, fromUser)
        }
        val buttonRemindLater: Button = view.findViewById(R.id.buttonRemindLater)
        buttonRemindLater.setOnClickListener {
            fragmentListener?.onButtonLaterClick()
        }
        val buttonNoThanks: Button = view.findViewById(R.id.buttonNoThanks)
        buttonNoThanks.setOnClickListener {
            fragmentListener?.onButtonNoThanksClick()
        }
        val buttonCancel = view.findViewById<Button>(R.id.buttonCancel)
        buttonCancel?.setOnClickListener {
            fragmentListener?.onButtonRatingCancelClick()
        }

        // Exactly one of the two button sets is visible: the cancel button alone, or the
        // remind-later and no-thanks pair.
        if (ratingProperties.showOnlyCancelButton) {
            buttonCancel.visibility = View.VISIBLE
            buttonRemindLater.visibility = View.GONE
            buttonNoThanks.visibility = View.GONE
        } else {
            buttonCancel.visibility = View.GONE
            buttonRemindLater.visibility = View.VISIBLE
            buttonNoThanks.visibility = View.VISIBLE
        }
    }

    /**
     * Listener that handle user interaction with fragment's views.
     */
    interface IRatingFragmentListener {

        /**
         * Callback call when rating bar value changed
         * @param rating new rating bar value
         * @param fromUser true if user changed value
         */
        fun onRatingChanged(rating: Float, fromUser: Boolean)

        /**
         * Callback call when remind later button press.
         */
        fun onButtonLaterClick()

        /**
         * Callback call when no thanks button press.
         */
        fun onButtonNoThanksClick()

        /**
         * Callback call when rating cancel button press.
         */
        fun onButtonRatingCancelClick()
    }

    companion object {

        const val TAG = "RatingFragment"

        private const val EXTRA_RATING_PROPERTIES = "com.sylevel.feedback.rating.properties"

        /**
         * Create [RatingFragment] instance.
         * @param ratingProperties information about application.
         */
        fun newInstance(ratingProperties: RatingProperties): RatingFragment {
            val fragment = RatingFragment()
            // A new fragment has no arguments yet, so a bundle is created here. The properties
            // stored in it are kept by the fragment manager when it recreates the fragment.
            if (fragment.arguments == null) {
                fragment.arguments = Bundle()
            }

            fragment.arguments?.putParcelable(EXTRA_RATING_PROPERTIES, ratingProperties)
            return fragment
        }
    }
}
